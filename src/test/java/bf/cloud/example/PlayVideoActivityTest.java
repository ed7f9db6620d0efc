/*
 * Launches PlayVideoActivity with a url extra and follows the VodPlayer it shows: the stream
 * prepares while the view has no surface, playback starts once the surface arrives, and pause,
 * seek and resume reach the ShadowMediaPlayer before the video plays to its end. The media-info
 * provider records every source opened and gives each a 60000 ms duration with a 300 ms
 * preparation.
 */
package bf.cloud.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import bf.cloud.android.playutils.BasePlayer;
import bf.cloud.android.playutils.VodPlayer;
import cn.net.tiku.shikaobang.chongqing.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.CloudServer;

/** The example plays a video from a direct source in a VodPlayer, and the player controls it. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {
    private final List<Integer> events = new ArrayList<>();
    private final List<DataSource> sources = new ArrayList<>();
    private ShadowMediaPlayer media;

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsPausesSeeksAndEnds() {
        CloudServer.start();
        // Recording sources lets the test show the player opened only the intent's url, once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 300);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("url", "http://media.vendor.example:18002/demo/movie/hd.mp4");
        VodPlayer player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get()
                .findViewById(R.id.vod_player);
        // Runs the tasks posted during setup, which brings the player to PREPARED.
        idle(0);
        // the stream is open (4007); the video waits for its surface
        assertEquals(BasePlayer.STATE.PREPARED, player.getState());
        // Registered only now, so codes sent during preparation are not in events.
        player.registPlayEventListener(events::add);
        TextureView view = (TextureView) player.getChildAt(0);
        // Handing the view a surface is what lets the prepared stream start.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        idle(1000);
        assertEquals(Arrays.asList(DataSource.toDataSource("http://media.vendor.example:18002/demo/movie/hd.mp4")), sources);
        assertEquals(Arrays.asList(4003, 4004), events);
        assertEquals(BasePlayer.STATE.PLAYING, player.getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        assertEquals(60000, player.getDuration());

        player.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
        player.seekTo(50000);
        player.resume();
        idle(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        // idle(0) moves no time, so the position stays within 100 ms of the seek target.
        assertEquals(50000, player.getCurrentPosition(), 100);
        assertEquals(Arrays.asList(4003, 4004, 4010, 4009, 4011), events);

        // From 50000 ms, 11 s passes the 60000 ms duration, so playback completes, the last code
        // is 4000 and the player returns to IDLE.
        idle(11000);
        assertEquals(4000, (int) events.get(events.size() - 1));
        assertEquals(BasePlayer.STATE.IDLE, player.getState());
    }
}
