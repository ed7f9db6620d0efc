/*
 * Robolectric tests for the VideoViewSurfaceView inside a VideoFrame. They check that render, eye
 * and control modes set on the frame reach the renderer, and that touch drags and the rotation
 * sensor feed the registered degree listener. They also check that starting while preparing and a
 * failed open are reported. Private fields are read and written by reflection, walking up the
 * class hierarchy. Every degree-listener call is recorded in order in heard.
 */
package bf.cloud.android.components.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.Surface;
import android.view.MotionEvent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import bf.cloud.android.base.BFVRConst.ControlMode;
import bf.cloud.android.base.BFVRConst.EyeNum;
import bf.cloud.android.base.BFVRConst.RenderMode;
import bf.cloud.android.playutils.CloudPlayTest;
import bf.cloud.android.playutils.DecodeMode;
import bf.cloud.android.playutils.VideoFrame;
import bf.cloud.render.SemiSphereRenderer;
import bf.cloud.render.SkyBoxRenderer;
import bf.cloud.render.VideoRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * The modes are set on the player's VideoFrame, which shows a VideoViewSurfaceView. Its GL thread
 * runs queued events but never gets a surface here, so the tests call the frame callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoViewSurfaceViewTest {
    /**
     * Each entry is one listener call: a copied 16-float matrix for a gyroscope change, or x, y, z
     * for a touch change.
     */
    private final List<float[]> heard = new ArrayList<>();
    /**
     * setUp adds this rotation-vector sensor to the shadow sensor manager, so code asking for that
     * sensor type gets it and test events can be sent to its listeners.
     */
    private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    private SensorManager sensorManager;
    private VideoFrame frame;
    private VideoViewSurfaceView view;
    private VideoRenderer renderer;

    private static Field field(Object o, String name) {
        // Starts at the runtime class and moves to each superclass, because fields such as
        // mVideoView may be declared higher up. setAccessible lets private fields be read and set.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    private static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(sensor);
        frame = new VideoFrame(context);
        // Every test starts in sphere mode, so the later switches to semi-sphere and sky box are
        // real mode changes.
        frame.setRenderMode(RenderMode.SPHERE);
        // The view and renderer are read once here. modesReachRenderer checks that mode changes
        // keep the same view, so these references stay valid.
        view = (VideoViewSurfaceView) get(frame, "mVideoView");
        renderer = (VideoRenderer) get(view, "mVideoRenderer");
        view.registDegreeChangedListener(new IVideoView.DegreeChangedListener() {
            public void onGyroscopeChanged(float[] m) {
                heard.add(m.clone());
            }

            public void onTouchChanged(float x, float y, float z) {
                heard.add(new float[]{x, y, z});
            }
        });
    }

    @Test
    public void modesReachRenderer() throws Exception {
        frame.setRenderMode(RenderMode.SEMI_SPHERE);
        frame.setEyesMode(EyeNum.DOUBLE);
        frame.setControlMode(ControlMode.GYROSCOPE);
        // Mode changes swap the renderer inside the view, not the view itself.
        assertSame(view, get(frame, "mVideoView"));
        // mRenderer holds the mode-specific renderer wrapped by the VideoRenderer.
        Object r = get(renderer, "mRenderer");
        assertTrue(r instanceof SemiSphereRenderer);
        assertEquals(EyeNum.DOUBLE, get(r, "eyeNum"));
        // Double-eye mode must have built a right-eye index buffer.
        assertNotNull(get(r, "rightIndexBuffer"));
        assertEquals(ControlMode.GYROSCOPE, get(r, "controlMode"));
        // Gyroscope control gives the renderer the view's own head tracker, and that tracker must
        // be registered with the sensor manager.
        assertSame(get(view, "mHeadTracker"), get(r, "gyroscopeSensor"));
        assertTrue(shadowOf(sensorManager).hasListener((SensorEventListener) get(r, "gyroscopeSensor")));

        // After switching to sky box, the new renderer must still carry the double-eye and
        // gyroscope settings.
        frame.setRenderMode(RenderMode.SKY_BOX);
        r = get(renderer, "mRenderer");
        assertTrue(r instanceof SkyBoxRenderer);
        assertEquals(EyeNum.DOUBLE, get(r, "eyeNum"));
        assertEquals(ControlMode.GYROSCOPE, get(r, "controlMode"));
        // a pinch (factor from the gesture's start) moves the camera; the end keeps it
        renderer.updateScale(2f);
        assertEquals(0f, get(r, "eyeZ"));
        renderer.finishScale(1.5f);
        renderer.updateScale(10f);
        assertEquals(-200f, get(r, "eyeZ"));
    }

    /**
     * Builds a single-pointer event at the current uptime and passes it through the frame's own
     * touch handling.
     */
    private void touch(int action, float x, float y) {
        frame.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void dragTurnsViewAfterFiveMoves() {
        // After the down, five one-pixel moves produce nothing. The expected values fit a turn of
        // 0.2 degree per pixel against the drag, measured from the down point: 50 px right gives
        // -10, shown as 350, and 20 px up gives 4. The next move, 10 px left, adds 2 to make 352.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        for (int i = 0; i < 5; i++) {
            touch(MotionEvent.ACTION_MOVE, 101 + i, 100);
        }
        assertTrue(heard.isEmpty());
        touch(MotionEvent.ACTION_MOVE, 150, 80);
        assertArrayEquals(new float[]{350, 4, 0}, heard.get(0), 1e-3f);
        touch(MotionEvent.ACTION_MOVE, 140, 80);
        assertArrayEquals(new float[]{352, 4, 0}, heard.get(1), 1e-3f);
    }

    @Test
    public void playsOnSphereTurnedByHeadTracker() throws Exception {
        // Every data source reports a 5000 ms duration and finishes preparing after a 10 ms delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 10));
        // Chooses the Android MediaPlayer decoder, so the shadow player configured above supplies
        // the media.
        frame.setDecodeMode(DecodeMode.MEDIAPLYAER);
        frame.setControlMode(ControlMode.GYROSCOPE);
        // the host's part: the surface a SurfaceView gets on a device
        field(view, "mSurface").set(view, new Surface(new SurfaceTexture(0)));
        view.setDataSource("http://media.vendor.example/vr.mp4");
        renderer.onDrawFrame(null); // no texture before start: nothing drawn
        assertTrue(heard.isEmpty());

        view.start(); // the GL thread makes the texture, then the main thread opens the player
        // until sleeps and advances the main looper, so the prepared callback runs and the
        // duration becomes 5000.
        CloudPlayTest.until(() -> view.getDuration() == 5000);
        assertEquals(5000, view.getDuration());
        // Gives the renderer an 800 by 400 viewport before the sensor event is drawn.
        renderer.onSurfaceChanged(null, 800, 400);
        // device held upright, facing east (a quarter turn right from north)
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{0.5f, -0.5f, -0.5f, 0.5f}).build());
        // The rotation reaches the listener only when a frame is drawn, and must equal a 90 degree
        // turn about the y axis.
        renderer.onDrawFrame(null);
        float[] expected = new float[16];
        Matrix.setRotateM(expected, 0, 90, 0, 1, 0);
        assertArrayEquals(expected, heard.get(0), 1e-5f);

        // Leaving gyroscope control must unregister the head tracker, so no sensor listeners
        // remain.
        frame.setControlMode(ControlMode.TOUCH);
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void aStartWhilePreparingThrowsAndAFailedOpenIsReported() throws Exception {
        // A 60 second preparation delay keeps the first player preparing for the rest of the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 60000));
        List<ShadowMediaPlayer> media = new ArrayList<>();
        // Records each MediaPlayer shadow the view creates, so the test can wait until the first
        // one exists.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media.add(shadow));
        List<Integer> errors = new ArrayList<>();
        view.registMediaPlayerErrorListener((mode, code) -> errors.add(code));
        field(view, "mSurface").set(view, new Surface(new SurfaceTexture(0)));
        view.setDataSource("http://media.vendor.example/vr.mp4");
        view.start();
        CloudPlayTest.until(() -> media.size() == 1);
        // A second start while the first player is still preparing must throw rather than open
        // another player.
        assertThrows(RuntimeException.class, view::start);
        // The stop ends the first attempt before the failing source is tried.
        view.stop();

        // The shadow throws IOException when this source is set, so the open fails. The view must
        // then pass exactly one error code to the registered listener.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://media.vendor.example/bad.mp4"), new IOException());
        view.setDataSource("http://media.vendor.example/bad.mp4");
        view.start();
        CloudPlayTest.until(() -> errors.size() == 1);
    }
}
