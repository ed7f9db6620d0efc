package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bf.cloud.android.playutils.VideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * The start (not a test): runs the app under Robolectric, which is its host, with the stand-in
 * servers running. It opens the launcher activity, or the one named by -Dactivity=<class> with the
 * string extras given as -Dextra.<name>=<value>, follows the activities it starts, and prints what
 * the screen shows.
 *
 * mvn -q test -Dtest=AppStart [-Dactivity=bf.cloud.example.PlayVideoActivity] [-Dextra.url=…] [-Dseconds=8]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        CloudServer.start();
        StatServer.start();
        ChatServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: a media description for each source it can open (others fail to open,
        // as on a device), and VideoService's binder.
        ShadowMediaPlayer.setMediaInfoProvider(source -> canOpen(source) ? new ShadowMediaPlayer.MediaInfo(60000, 300) : null);
        Intent service = new Intent(app, VideoService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, VideoService.class),
                Robolectric.buildService(VideoService.class).create().get().onBind(service));

        String name = System.getProperty("activity");
        Intent intent = name == null || name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) {
                intent.putExtra(key.substring("extra.".length()), System.getProperty(key));
            }
        }
        Activity activity = open(intent);
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 6);
        while (System.currentTimeMillis() < end) {
            // Each pass moves the main looper's clock on by 200 ms but sleeps only 50 ms of real
            // time, so posted work here is not paced by the wall clock as it is on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = open(next);
            }
        }
        System.out.println("== screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** A source opens when its server answers it (HTTP) or its file exists. */
    private static boolean canOpen(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String path = (String) field.get(source);
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                connection.setConnectTimeout(5000);
                int code = connection.getResponseCode();
                connection.disconnect();
                return code == HttpURLConnection.HTTP_OK;
            }
            return new File(path.startsWith("file://") ? path.substring("file://".length()) : path).isFile();
        } catch (Exception e) {
            return false;
        }
    }

    private static Activity open(Intent intent) throws Exception {
        System.out.println("== opening " + intent.getComponent().getClassName() + " " + intent.getExtras());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        giveSurfaces(activity.getWindow().getDecorView());
        return activity;
    }

    /** The host's part for a TextureView: it hands the view's listener a surface. */
    private static void giveSurfaces(View view) {
        // Every TextureView that has a listener is handed a new SurfaceTexture reported as 640 by
        // 360, whatever size the view was laid out at, unlike Android, which reports the view's
        // own width and height.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
