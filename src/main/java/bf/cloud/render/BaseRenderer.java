/*
 * Holds the state every renderer shares: GL program handles, view angles, eye and control modes,
 * viewport size, and scratch 4x4 matrices, plus helpers that copy Java arrays into direct buffers
 * GL can read. The shown subclasses create the program lazily by calling initProgram on their
 * first draw, which must run on the thread owning the GL context. Each draw then latches the
 * newest frame from surfaceTexture and combines projection, view and model matrices into mvpMatrix
 * for the shader. Outside code drives the look through the setters, and surfaceTexture must be set
 * before the first draw.
 */
package bf.cloud.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.IVideoView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import vr.sensor.tracking.gyro.core.GyroscopeSensor;

public abstract class BaseRenderer {
    private static final String TAG = BaseRenderer.class.getSimpleName();

    protected float pitchOffset;

    protected SurfaceTexture surfaceTexture;

    /**
     * Zero means no program yet; the shown subclasses test it in draw, and since createProgram
     * also returns 0 on failure, a failed build is retried on the next frame.
     */
    protected int programId;
    protected int positionLocation;
    protected int texCoordLocation;
    protected int mvpMatrixLocation;
    protected float horizontalAngle;
    protected float verticalAngle;

    /**
     * The camera sits at z = eyeZ (200 by default) looking toward z = -500; in split mode each eye
     * is shifted 12 units left or right of centre.
     */
    protected final float nearCenterZ = -500.0F;
    protected final float eyeSpacing = 12f;
    protected float eyeZ = 200.0F;

    protected BFVRConst.EyeNum eyeNum;
    protected BFVRConst.RenderMode renderMode;
    protected BFVRConst.ControlMode controlMode;

    protected int width;
    protected int height;

    /**
     * When false in GYROSCOPE mode, the model matrix is copied from defaultMatrix instead of being
     * read from the sensor.
     */
    protected boolean gyroscopeEnabled = true;
    protected GyroscopeSensor gyroscopeSensor = null;

    protected IVideoView.DegreeChangedListener degreeListener = null;

    protected float[] tempMatrix;
    /**
     * Scratch matrices reused every frame with no locking, so all drawing must happen on one
     * thread.
     */
    protected float[] mvpMatrix = null;
    protected float[] modelMatrix;
    protected float[] viewMatrix;
    protected float[] projectionMatrix;

    /**
     * Holds the same array object as the constant, not a copy; it is only read in the shown code.
     */
    protected float[] defaultMatrix;

    public BaseRenderer() {
        eyeNum = BFVRConst.EyeNum.SINGLE;
        this.renderMode = BFYConst.DEFAULT_VIDEO_RENDER_MODE;
        this.controlMode = BFYConst.DEFAULT_FULL_SIGHT_CONTROL_MODE;
        modelMatrix = new float[16];
        defaultMatrix = BFYConst.DEFAULT_FULL_SIGHT_DATA_ARRAY;
        viewMatrix = new float[16];
        projectionMatrix = new float[16];
        mvpMatrix = new float[16];

        tempMatrix = new float[16];
    }

    /**
     * The attribute and uniform names must match those declared in ShaderUtil's shaders; enabling
     * both attribute arrays once here lets draw set only the pointers.
     */
    protected void initProgram() {
        programId = ShaderUtil.createProgram();
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "aTexCoor");
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
    }

    /**
     * SemiSphereRenderer builds its meshes in onSetup from eyeNum, so after changing it onSetup
     * must run again for the meshes to match.
     */
    void setEyeNum(BFVRConst.EyeNum eyeNum) {
        this.eyeNum = eyeNum;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public void bindSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public void setControlMode(final BFVRConst.ControlMode mode) {
        this.controlMode = mode;
    }

    public void setGyroscopeSensor(final GyroscopeSensor sensor) {
        this.gyroscopeSensor = sensor;
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * Horizontal is wrapped into [0, 360): -30 % 360 gives -30, then 330; 725 gives 5. Vertical is
     * clamped, so 120 becomes 90.
     */
    public void setRotation(float horizontalAngle, float verticalAngle) {
        float horAngle = horizontalAngle % 360;
        if (horAngle >= 360)
            horAngle -= 360;
        if (horAngle < 0)
            horAngle += 360;
        this.horizontalAngle = horAngle;
        this.verticalAngle = Math.max(Math.min(verticalAngle, 90), -90);
    }

    public float getHorizontalAngle() {
        return horizontalAngle;
    }

    public float getVerticalAngle() {
        return verticalAngle;
    }

    public float getPitchOffset() {
        return pitchOffset;
    }

    public void setEyeZ(float z) {
        this.eyeZ = z;
    }

    public void setGyroscopeEnabled(boolean enabled) {
        this.gyroscopeEnabled = enabled;
    }

    /**
     * Hook for building mesh data; empty here, and SemiSphereRenderer overrides it.
     */
    void onSetup() {
    }

    abstract void draw();

    /**
     * Uses 4 bytes per float in native byte order because GL reads the memory directly; position
     * is reset to 0 so GL starts at the first value, e.g. 12 floats take 48 bytes.
     */
    public FloatBuffer createFloatBuffer(float[] f) {
        ByteBuffer bb = ByteBuffer.allocateDirect(f.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(f);
        fb.position(0);
        return fb;
    }

    /**
     * Same as createFloatBuffer with 2 bytes per short.
     */
    public ShortBuffer createShortBuffer(short[] s) {
        ByteBuffer bb = ByteBuffer.allocateDirect(s.length * 2);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer sb = bb.asShortBuffer();
        sb.put(s);
        sb.position(0);
        return sb;
    }
}
