/*
 * Robolectric end-to-end tests of cloud playback. VodPlayer, LivePlayer and the general VOD player
 * query local test servers, get a stream from a shadowed P2P center, play it through a shadowed
 * MediaPlayer and send stat reports. Each test binds a VideoService created here, starts on Wi-Fi,
 * and collects play events, error codes and created media players in shared lists. Helpers start a
 * player on a fresh surface texture, poll while advancing the main looper, and check that the
 * played URL is the task's local address serving the expected file.
 */
package bf.cloud.android.playutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import bf.cloud.android.modules.bfp2p.BfP2pCenter;
import bf.cloud.android.modules.p2p.BFStream;
import bf.cloud.android.modules.p2p.Video;
import stubs.CloudServer;
import stubs.ShadowBfP2pCenter;
import stubs.StatServer;

/** Cloud playback: the query, the definition, the P2P task and the stat reports. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlayTest {
    /**
     * The VOD tests use servicetype=1; the live tests build queries with servicetype=2.
     */
    static final String MOVIE = "servicetype=1&uid=demo&fid=movie";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collect the codes from every player a test starts, in arrival order.
     */
    final List<Integer> events = new ArrayList<>(), errors = new ArrayList<>();
    final List<ShadowMediaPlayer> media = new ArrayList<>();
    VideoService service;

    @Before
    public void setUp() {
        CloudServer.start();
        StatServer.start();
        network(ConnectivityManager.TYPE_WIFI);
        // Every media source reports a 600000 ms duration and prepares after 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 100));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media.add(shadow));
        Intent intent = new Intent(app, VideoService.class);
        // The service is created once per test, and its binder is returned for any bindService
        // with this intent, so every player binding to VideoService shares this instance.
        service = Robolectric.buildService(VideoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, VideoService.class), service.onBind(intent));
    }

    @After
    public void tearDown() {
        // Runs whatever is still queued on the main looper, so callbacks from one test do not
        // spill into the next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A negative type means no active network. Any other type becomes a connected network of that
     * type, such as TYPE_WIFI or TYPE_MOBILE.
     */
    void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    <P extends VideoFrame & BasePlayer> P start(P player, String source) {
        ((TextureView) player.getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // The TextureView's listener has just been called by hand with a new surface texture, as a
        // device would. Listeners are set before setDataSource and start, so no early code is
        // missed.
        player.registPlayEventListener(events::add);
        player.registPlayErrorListener(errors::add);
        player.setDataSource(source);
        player.start();
        return player;
    }

    /**
     * Up to 1000 rounds of a 10 ms sleep plus 50 ms of looper time, about 10 s of real time and 50
     * s of looper time. The final assert makes a timeout fail the test.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The stream the view plays is the task's local URL serving the media file's bytes. */
    void assertPlays(String file) throws Exception {
        // Takes the task's open port, and the next check makes sure it is the only one.
        String url = "http://127.0.0.1:" + ShadowBfP2pCenter.ports().iterator().next() + "/test.m3u8";
        assertEquals(1, ShadowBfP2pCenter.ports().size());
        // The most recently created MediaPlayer must have been given exactly that local URL.
        assertEquals(DataSource.toDataSource(url), media.get(media.size() - 1).getDataSource());
        // Reading the URL proves the task's local server returns the file's bytes unchanged.
        try (java.io.InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(CloudServer.FOLDER, file).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void vodPlaysTheLowestDefinitionThroughAVodTaskAndReports() throws Exception {
        VodPlayer player = start(new VodPlayer(app), MOVIE);
        until(() -> events.contains(4004));
        assertEquals(Arrays.asList(4005, 4012), events.subList(0, 2));
        assertTrue(events.contains(4007));
        // TASKS records each started task as text beginning with its kind, so the newest must be a
        // vod task.
        assertTrue(ShadowBfP2pCenter.TASKS.get(ShadowBfP2pCenter.TASKS.size() - 1).startsWith("vod "));
        assertPlays("demo/movie/sd.mp4");
        // With no definition set, the player picks sd, the first of sd, hd and fhd.
        assertEquals(Arrays.asList("sd", "hd", "fhd"), player.getAllDefinitions());
        assertEquals("sd", player.getCurrentDefinition());
        player.stop();
        // Stopping must close the task port and send the play report and then the feel report for
        // gcid movie and user demo.
        until(() -> ShadowBfP2pCenter.ports().isEmpty() && String.join("\n", StatServer.received())
                .matches("(?s).*/xplay\\.php\\?uid=.*gcid=movie&user=demo.*/xplayfeel\\.php\\?.*gcid=movie.*"));
    }

    @Test
    public void aBreakAfterASeekIsCounted() throws Exception {
        VodPlayer player = start(new VodPlayer(app), MOVIE);
        until(() -> events.contains(4004));
        player.seekTo(10000);
        ShadowMediaPlayer m = media.get(media.size() - 1);
        for (int i = 0; i < 2; i++) { // the seek's buffering, then a break
            m.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            m.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
        player.stop();
        // The feel report must count exactly one break and one seek, so the buffering caused by
        // the seek is not counted as a break.
        until(() -> StatServer.received().stream().anyMatch(r -> r.contains("/xplayfeel.php?")
                && r.contains("&breaktms=1&") && r.contains("&sektms=1&")));
    }

    @Test
    public void aPlayAfterStopP2pStartsTheEngineAgain() throws Exception {
        VodPlayer player = start(new VodPlayer(app), MOVIE);
        until(() -> events.contains(4004));
        player.stop();
        events.clear();
        // With the P2P engine stopped between plays, the next start must bring it back, shown by
        // reaching 4004 again.
        BfP2pCenter.getInstance().stopP2p();
        player = start(new VodPlayer(app), MOVIE);
        until(() -> events.contains(4004));
        player.stop();
    }

    @Test
    public void liveRunsALiveTask() throws Exception {
        LivePlayer player = new LivePlayer(app);
        // The live player is given hd, so the file expected from its task is demo/live/hd.flv.
        player.setDefinition("hd");
        start(player, "servicetype=2&uid=demo&fid=live");
        until(() -> events.contains(4004));
        assertTrue(ShadowBfP2pCenter.TASKS.get(ShadowBfP2pCenter.TASKS.size() - 1).startsWith("live "));
        assertPlays("demo/live/hd.flv");
        player.stop();
    }

    @Test
    public void aStreamWithNoFreePortIsATaskError() throws Exception {
        List<ServerSocket> taken = new ArrayList<>();
        // Tries ports 8080, 8081, 8083, 8086 and so on, with steps growing by one, for 50 ports up
        // to 9305. Each is held by a ServerSocket unless already in use, so no task can bind.
        for (int i = 0, port = 8080; i < 50; port += ++i) { // the ports a task tries
            try {
                taken.add(new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")));
            } catch (IOException inUse) {
                // taken already
            }
        }
        try {
            start(new VodPlayer(app), MOVIE);
            until(() -> errors.size() == 1);
            LivePlayer live = new LivePlayer(app);
            live.setDefinition("hd");
            start(live, "servicetype=2&uid=demo&fid=live");
            until(() -> errors.size() == 2);
            // Both players report 1010, and the live player is left in IDLE.
            assertEquals(Arrays.asList(1010, 1010), errors);
            assertEquals(BasePlayer.STATE.IDLE, live.getState());
        } finally {
            // The sockets are closed even when an assertion fails, so later tests get the ports
            // back.
            for (ServerSocket socket : taken) {
                socket.close();
            }
        }
    }

    @Test
    public void definitionIsTheNamedOneElseByModeAndAChangeRestartsAtThePosition() throws Exception {
        VodPlayer player = new VodPlayer(app);
        // 4k is not offered, so the mode decides, and HIGHER lands on fhd, the top of sd, hd and
        // fhd.
        player.setDefinition("4k", VideoManager.ExpectedDefinitionMode.HIGHER);
        start(player, MOVIE);
        until(() -> events.contains(4004));
        assertEquals("fhd", player.getCurrentDefinition());
        // Twenty seconds of looper time move the shadow player to at least 20000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        long position = player.getCurrentPosition();
        assertTrue(position >= 20000);
        player.setDefinition("hd");
        // The definition change creates a second MediaPlayer that resumes at or after the old
        // position.
        until(() -> media.size() == 2 && player.getCurrentPosition() >= position);
        assertEquals("hd", player.getCurrentDefinition());
        assertPlays("demo/movie/hd.mp4");
        player.start(0); // a start while playing ends the play before it
        // A third player is created and only one task port stays open, so the earlier task was
        // closed.
        until(() -> media.size() == 3 && ShadowBfP2pCenter.ports().size() == 1);
        assertPlays("demo/movie/hd.mp4");
        player.stop();
    }

    @Test
    public void anEventOfAnotherPlayersStreamLeavesThisPlayersVideo() throws Exception {
        VodPlayer first = start(new VodPlayer(app), MOVIE);
        VodPlayer second = start(new VodPlayer(app), MOVIE); // the service's play listener now
        // Only one port stays open and it still serves sd, so the stream the second player plays
        // is intact.
        until(() -> events.contains(4004) && ShadowBfP2pCenter.ports().size() == 1);
        assertPlays("demo/movie/sd.mp4");
        first.stop();
        second.stop();
    }

    @Test
    public void noNetworkAndMobileWithoutForceAreErrors() throws Exception {
        // No network gives error 1014, and mobile without the force flag gives 1015.
        network(-1);
        VodPlayer player = start(new VodPlayer(app), MOVIE);
        until(() -> errors.size() == 1);
        network(ConnectivityManager.TYPE_MOBILE);
        player.start();
        until(() -> errors.size() == 2);
        assertEquals(Arrays.asList(1014, 1015), errors);
        // With the force flag set, the mobile network no longer blocks play, and event 4007
        // arrives.
        player.setForceStartFlag(true);
        player.start();
        until(() -> events.contains(4007));
        player.stop();
        events.clear();

        // The general player fails once on mobile, making three errors in all, and plays once
        // forced.
        BFCloudGeneralPlayerVod general = new BFCloudGeneralPlayerVod(app);
        general.registPlayErrorListener(errors::add);
        general.registPlayEventListener(events::add);
        general.setDataSource(MOVIE, "");
        general.start();
        until(() -> errors.size() == 3);
        general.setForceStartFlag(true); // as the 1015 error asks
        general.start();
        until(() -> events.contains(4012));
        general.stop();
    }

    @Test
    public void queryErrorReachesTheErrorListenerAndTheReports() throws Exception {
        // The query for fid=missing fails with 1009.
        start(new VodPlayer(app), "servicetype=1&uid=demo&fid=missing");
        // The error listener gets 1009 once, and two stat reports for this gcid and user must
        // carry errcode=1009.
        until(() -> errors.size() == 1 && StatServer.received().stream()
                .filter(r -> r.contains("gcid=missing&user=demo") && r.contains("errcode=1009")).count() == 2);
        assertEquals(Arrays.asList(1009), errors);
    }

    @Test
    public void aVideoStoppedBeforeItsAnswerOpensNoStream() throws Exception {
        // TASKS is static and earlier tests add to it, so the count before this test is the
        // baseline.
        int tasks = ShadowBfP2pCenter.TASKS.size();
        VodPlayer player = start(new VodPlayer(app), MOVIE);
        // The stop lands while the first query is still outstanding, and the new start sends
        // another.
        shadowOf(Looper.getMainLooper()).idle();
        player.stop();
        player.start();
        until(() -> events.contains(4004));
        // The wait and idle give a late answer to the stopped query time to arrive; still only one
        // task must be added and one port open.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tasks + 1, ShadowBfP2pCenter.TASKS.size());
        assertEquals(1, ShadowBfP2pCenter.ports().size());
        player.stop();
    }

    @Test
    public void downloadsBecomeLocalVideosThatPlayFromTheirFiles() throws Exception {
        File cache = Files.createTempDirectory("cache").toFile();
        // Downloads go under this temp folder, using the same demo/movie/hd.mp4 path as on the
        // server.
        service.setDataCacheFilePath(cache.getPath());
        List<Integer> downloads = new ArrayList<>(), counts = new ArrayList<>();
        service.registDownloadListener(new VideoManager.DownloadListener() {
            // Errors are stored negated so they can be told apart from event codes in the same
            // list.
            public void onDownloadError(BFStream stream, int errorCode) { downloads.add(-errorCode); }
            public void onDownloadEvent(BFStream stream, int eventCode) { downloads.add(eventCode); }
        });
        service.registLocalVideoListener(list -> counts.add(list.size()));
        List<Video> prepared = new ArrayList<>();
        // The query runs asynchronously; the wait below lasts until the prepared callback delivers
        // this video.
        Video video = service.createVideo(MOVIE, "", new Video.VideoListener() {
            public void onVideoPrepared(Video v, int qfrom) { prepared.add(v); }
            public void onQueryError(Video v, int errcode) {}
        });
        until(() -> prepared.contains(video));
        // The start, stop-all and start-pending calls give the events 1, 0, 1, and 2 marks the
        // finished download.
        service.startDownload(service.getStream(video, "hd", VideoManager.StreamType.STREAM_FOR_DOWNLOAD, 1));
        service.stopAllDownloadingTask();
        service.startAllPendingDownloadTask();
        until(() -> downloads.contains(2));
        assertEquals(Arrays.asList(1, 0, 1, 2), downloads);
        File file = new File(cache, "demo/movie/hd.mp4");
        assertArrayEquals(Files.readAllBytes(new File(CloudServer.FOLDER, "demo/movie/hd.mp4").toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(1, service.getLocalVideoCount());
        assertEquals("movie", service.getLocalVideoList().get(0).getVideoName());

        // With no network, an hd player flagged for download must play the saved file: the first
        // MediaPlayer in this test gets the file path.
        network(-1);
        VodPlayer player = new VodPlayer(app);
        player.setIsDownload(true);
        player.setDefinition("hd");
        start(player, MOVIE);
        until(() -> events.contains(4007));
        assertEquals(DataSource.toDataSource(file.getPath()), media.get(0).getDataSource());
        player.stop();
        // Removing the video deletes its file. The local-video listener saw one video after the
        // download and none after the removal.
        service.removeLocalVideo("movie");
        assertEquals(Arrays.asList(1, 0), counts);
        assertFalse(file.exists());
    }
}
