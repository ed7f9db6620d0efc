package bf.cloud.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.IVideoView;
import vr.toolkit.sensors.head.tracker.HeadTracker;

/**
 * The renderer of VideoViewSurfaceView. It owns the SurfaceTexture the player draws into (on an
 * external OES texture) and keeps one BaseRenderer for the render mode, handing it the settings.
 * A mode or eye change builds a new BaseRenderer, fully set up before it replaces the old one, so
 * the GL thread never draws a half-built mesh.
 */
public class VideoRenderer implements GLSurfaceView.Renderer {
    // 缩放为 1 时相机的 z；缩放时相机留在球和盒子里面
    private static final float EYE_Z = 200.0f;
    private static final float MIN_EYE_Z = -200.0f;
    private static final float MAX_EYE_Z = 350.0f;

    /**
     * Written under the lock by createRenderer and read without it on the GL thread, hence
     * volatile.
     */
    private volatile BaseRenderer mRenderer = null;
    /**
     * GL thread only. This is the last renderer drawn; its program is deleted once a different
     * renderer is seen.
     */
    private BaseRenderer mDrawnRenderer = null;
    private SurfaceTexture mSurfaceTexture = null;
    private int mTextureId = 0;
    private BFVRConst.RenderMode mRenderMode = BFYConst.DEFAULT_VIDEO_RENDER_MODE;
    private BFVRConst.EyeNum mEyeNum = BFYConst.DEFAULT_EYES_MODE;
    private BFVRConst.ControlMode mControlMode = BFYConst.DEFAULT_FULL_SIGHT_CONTROL_MODE;
    private HeadTracker mHeadTracker = null;
    private IVideoView.DegreeChangedListener mDegreeListener = null;
    private boolean mUsingHeadTrack = true;
    /**
     * The zoom committed by finishScale. During a pinch, updateScale changes only the renderer's
     * eyeZ.
     */
    private float mEyeZ = EYE_Z;
    private int mWidth, mHeight;

    public VideoRenderer() {
        createRenderer();
    }

    /**
     * Every stored setting is copied onto the new renderer before mRenderer is assigned. The
     * angles carry over from the old renderer, so the view does not jump.
     */
    private synchronized void createRenderer() {
        BaseRenderer renderer = RendererFactory.createRenderer(mRenderMode);
        renderer.setEyeNum(mEyeNum);
        renderer.onSetup();
        renderer.setSize(mWidth, mHeight);
        renderer.setControlMode(mControlMode);
        renderer.setGyroscopeSensor(mHeadTracker);
        renderer.setGyroscopeEnabled(mUsingHeadTrack);
        renderer.degreeListener = mDegreeListener;
        renderer.setEyeZ(mEyeZ);
        renderer.setSurfaceTexture(mSurfaceTexture);
        if (mRenderer != null) {
            renderer.setRotation(mRenderer.getHorizontalAngle(), mRenderer.getVerticalAngle());
        }
        mRenderer = renderer;
    }

    public void setRenderMode(BFVRConst.RenderMode mode) {
        // The same mode does nothing, which keeps the current renderer and its GL program.
        if (mode != mRenderMode) {
            mRenderMode = mode;
            createRenderer();
        }
    }

    public void setEyesMode(BFVRConst.EyeNum eyeNum) {
        if (eyeNum != mEyeNum) {
            mEyeNum = eyeNum;
            createRenderer();
        }
    }

    public synchronized void setControlMode(BFVRConst.ControlMode mode) {
        // The value is stored for future renderers and passed to the current one. Holding the same
        // lock as createRenderer means a concurrent rebuild cannot drop it.
        mControlMode = mode;
        mRenderer.setControlMode(mode);
    }

    public synchronized void setHeadTracker(HeadTracker headTracker) {
        mHeadTracker = headTracker;
        mRenderer.setGyroscopeSensor(headTracker);
    }

    public synchronized void setUsingHeadTrack(boolean usingHeadTrack) {
        mUsingHeadTrack = usingHeadTrack;
        mRenderer.setGyroscopeEnabled(usingHeadTrack);
    }

    public synchronized void setDegreeChangedListener(IVideoView.DegreeChangedListener listener) {
        mDegreeListener = listener;
        mRenderer.degreeListener = listener;
    }

    public synchronized void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mRenderer.setSize(width, height);
    }

    /**
     * Horizontal (yaw) and vertical (pitch) angles in degrees for TOUCH control; the renderer wraps
     * the yaw and clamps the pitch, and the degree listener hears the result.
     */
    public void setAngles(float angleX, float angleY) {
        mRenderer.setRotation(angleX, angleY);
        if (mDegreeListener != null) {
            // Reports the renderer's wrapped and clamped angles, not the raw arguments. The third
            // value is always 0.
            mDegreeListener.onTouchChanged(getAngleX(), getAngleY(), 0);
        }
    }

    public float getAngleX() {
        return mRenderer.getHorizontalAngle();
    }

    public float getAngleY() {
        return mRenderer.getVerticalAngle();
    }

    /**
     * The scale factor counts from the start of the pinch: above 1 moves the camera toward the far
     * wall (zoom in), below 1 back. finishScale keeps the result for the next pinch.
     */
    public void updateScale(float scaleFactor) {
        mRenderer.setEyeZ(zoomedEyeZ(scaleFactor));
    }

    public synchronized void finishScale(float scaleFactor) {
        mEyeZ = zoomedEyeZ(scaleFactor);
        mRenderer.setEyeZ(mEyeZ);
    }

    private float zoomedEyeZ(float scaleFactor) {
        // Starting from mEyeZ 200, a factor of 1.5 gives 200 - 0.5 * 200 = 100 (closer to the far
        // wall), and 0.5 gives 300. The result is clamped to -200..350.
        return Math.max(MIN_EYE_Z, Math.min(MAX_EYE_Z, mEyeZ - (scaleFactor - 1) * EYE_Z));
    }

    /**
     * GL thread: a new external texture and the SurfaceTexture on it (any earlier one is freed).
     */
    public void prepareSurfaceTexture() {
        // Any previous SurfaceTexture and texture are freed first, so calling this again leaks
        // neither.
        onPlayerReleased();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The swap happens under the lock that createRenderer holds while copying mSurfaceTexture
        // onto a new renderer.
        synchronized (this) {
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            mRenderer.setSurfaceTexture(mSurfaceTexture);
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * GL thread: the player is gone, so its SurfaceTexture and texture are freed.
     */
    public synchronized void onPlayerReleased() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
            // Without a surfaceTexture, onDrawFrame only clears the screen until a new one is
            // prepared.
            mRenderer.setSurfaceTexture(null);
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // 新的 GL 上下文：程序要重新建立
        mRenderer.programId = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Goes through the synchronized setter so the size is also kept for renderers created
        // later.
        setViewSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The volatile is read once, so the whole frame uses one renderer even if another thread
        // swaps it meanwhile.
        BaseRenderer renderer = mRenderer;
        if (renderer != mDrawnRenderer) {
            // A program belongs to the GL context, so the replaced renderer's program is deleted
            // here on the GL thread rather than in createRenderer.
            if (mDrawnRenderer != null && mDrawnRenderer.programId != 0) {
                GLES20.glDeleteProgram(mDrawnRenderer.programId);
            }
            mDrawnRenderer = renderer;
        }
        // 没有播放器时没有纹理，只清屏
        if (renderer.surfaceTexture != null) {
            // The renderer samples whatever external texture is bound, so the player's texture is
            // bound before each draw.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
            renderer.draw();
        }
    }
}
