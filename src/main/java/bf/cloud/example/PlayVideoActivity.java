/*
 * Plays one video in the layout's VodPlayer, showing each player event and error with the player's
 * state in a text view, and ties pausing, resuming and teardown of the player to the activity
 * lifecycle.
 */
package bf.cloud.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import bf.cloud.android.playutils.VodPlayer;
import cn.net.tiku.shikaobang.chongqing.R;

/**
 * SDK 示例: 在布局里的 VodPlayer 中直接播放一个视频地址 (intent 的 "url", 没有时用默认地址).
 */
public class PlayVideoActivity extends Activity {
    private static final String DEFAULT_URL = "http://media.vendor.example:18002/demo/movie/sd.mp4";

    private VodPlayer mVodPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        String url = getIntent().getStringExtra("url");
        mVodPlayer = (VodPlayer) findViewById(R.id.vod_player);
        final TextView state = (TextView) findViewById(R.id.player_state);
        // Listeners go on before the source is set and playback starts, so the label can report
        // from the first event.
        mVodPlayer.registPlayEventListener(event -> state.setText("event " + event + ": " + mVodPlayer.getState()));
        mVodPlayer.registPlayErrorListener(error -> state.setText("error " + error + ": " + mVodPlayer.getState()));
        mVodPlayer.setIsSimplePlayer(true);
        // A missing "url" extra falls back to the built-in address.
        mVodPlayer.setDataSource(url != null ? url : DEFAULT_URL);
        mVodPlayer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVodPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVodPlayer.resume();
    }

    @Override
    protected void onDestroy() {
        // Playback stops and the player is released before the activity's own teardown runs.
        mVodPlayer.stop();
        mVodPlayer.release();
        super.onDestroy();
    }
}
