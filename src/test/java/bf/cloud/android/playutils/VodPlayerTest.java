/*
 * Exercises VodPlayer under Robolectric: player() builds one with a decode mode, a source and
 * listeners that record event and error codes, then hands its TextureView a 640x360 surface. Tests
 * drive start, pause, seekTo, resume and stop, move the main looper's clock with idle, and compare
 * the recorded codes, the player state and each ShadowMediaPlayer's state. setUp gives every
 * native player a 60000 ms duration and a 300 ms preparation, and records each shadow as it is
 * created.
 */
package bf.cloud.android.playutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View.MeasureSpec;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;
import bf.cloud.android.components.mediaplayer.VideoViewTextureView;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.CloudServer;

/** VodPlayer's state rules and how decoder errors reach the app. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {
    private final List<Integer> events = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    /**
     * Shadows in creation order; its size counts the native players built so far, so a restart
     * shows up as a second entry and media.get(i) is the i-th one made.
     */
    private final List<ShadowMediaPlayer> media = new ArrayList<>();

    @Before
    public void setUp() {
        CloudServer.start();
        // MediaInfo takes the duration and then the preparation delay, so idle(1000) is long
        // enough to finish preparing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 300));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media.add(shadow));
    }

    private VodPlayer player(DecodeMode mode) {
        VodPlayer player = new VodPlayer(RuntimeEnvironment.getApplication());
        player.setIsSimplePlayer(true);
        player.setDecodeMode(mode);
        player.setDataSource("http://media.vendor.example:18002/demo/movie/sd.mp4");
        player.registPlayEventListener(events::add);
        player.registPlayErrorListener(errors::add);
        TextureView view = (TextureView) player.getChildAt(0);
        // Calls the view's listener by hand so the player sees a surface, as it would once a
        // device creates one.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        return player;
    }

    private void idle(int ms) {
        // Moves the looper clock forward by ms and runs each task that falls due; idle(0) runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startOnlyFromIdlePauseOnlyWhilePlayingSeekOnlyWhenPausedOrPlaying() {
        VodPlayer player = player(DecodeMode.HARD);
        // Before start, pause and seekTo must do nothing; after start, the second start and the
        // pause and seek during preparation must be ignored too, which the PREPARING state and the
        // four codes below confirm.
        player.pause();
        player.seekTo(1000);
        player.start();
        player.start();
        player.pause();
        player.seekTo(1000);
        assertEquals(BasePlayer.STATE.PREPARING, player.getState());
        idle(1000);
        assertEquals(Arrays.asList(4005, 4003, 4007, 4004), events);
        assertEquals(1, media.size());
        player.resume();
        player.pause();
        player.pause();
        player.seekTo(2000);
        player.stop();
        player.seekTo(3000);
        idle(0);
        // Exactly two codes follow the first four, so resume while playing, the repeated pause and
        // the seek after stop report nothing.
        assertEquals(Arrays.asList(4005, 4003, 4007, 4004, 4010, 4009), events);
        assertEquals(BasePlayer.STATE.IDLE, player.getState());
        assertEquals(ShadowMediaPlayer.State.END, media.get(0).getState());
    }

    @Test
    public void decoderErrorsStopAndReachTheAppByDecodeMode() {
        DecodeMode[] modes = {DecodeMode.HARD, DecodeMode.SOFT, DecodeMode.MEDIAPLYAER};
        for (int i = 0; i < modes.length; i++) {
            VodPlayer player = player(modes[i]);
            player.start();
            idle(1000);
            // Error (1, 0) from the player this pass built; each pass creates one, so index i
            // matches the mode.
            media.get(i).invokeErrorListener(1, 0);
            idle(0);
            assertEquals(BasePlayer.STATE.IDLE, player.getState());
        }
        // One app error per mode, in loop order, each mode with its own code.
        assertEquals(Arrays.asList(1012, 1013, 1016), errors);
    }

    @Test
    public void hardDecodeError2RestartsQuietly() {
        VodPlayer player = player(DecodeMode.HARD);
        player.start();
        idle(1000);
        // In HARD mode error 2 reports nothing to the app; a second native player is built and
        // started while the state stays PLAYING.
        media.get(0).invokeErrorListener(2, 0);
        idle(1000);
        assertEquals(Collections.emptyList(), errors);
        assertEquals(2, media.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, media.get(1).getState());
        assertEquals(BasePlayer.STATE.PLAYING, player.getState());
    }

    @Test
    public void renderModeSwitchGoesOnPlayingInTheNewView() throws Exception {
        VodPlayer player = player(DecodeMode.MEDIAPLYAER);
        player.start();
        idle(5000);
        long position = player.getCurrentPosition();
        player.setRenderMode(BFVRConst.RenderMode.SPHERE);
        VideoViewSurfaceView view = (VideoViewSurfaceView) player.getChildAt(0);
        // the host's part: the surface a SurfaceView gets on a device
        Field surface = VideoViewSurfaceView.class.getDeclaredField("mSurface");
        surface.setAccessible(true);
        surface.set(view, new Surface(new SurfaceTexture(0)));
        // Waits until a second native player exists and has reached the saved position; the first
        // must then be released and the second opened on the same source.
        CloudPlayTest.until(() -> media.size() == 2 && player.getCurrentPosition() >= position);
        assertEquals(ShadowMediaPlayer.State.END, media.get(0).getState());
        assertEquals(media.get(0).getDataSource(), media.get(1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, media.get(1).getState());
        assertTrue(player.getCurrentPosition() >= position);
        assertEquals(BasePlayer.STATE.PLAYING, player.getState());
    }

    @Test
    public void theNormalViewKeepsItsSizeInFillModeBeforeAVideoSize() {
        VodPlayer player = player(DecodeMode.MEDIAPLYAER);
        VideoViewTextureView view = (VideoViewTextureView) player.getChildAt(0);
        view.setVideoAspectRatio(-2); // fill mode, before the player tells the video's size
        // With exact 640x360 specs the view must keep that size while its aspect ratio is still
        // the fill value.
        view.measure(MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY));
        assertEquals(640, view.getMeasuredWidth());
        assertEquals(360, view.getMeasuredHeight());
    }
}
