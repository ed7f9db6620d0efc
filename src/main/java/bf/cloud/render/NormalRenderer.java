/*
 * Draws the video frame on a flat quad that fills the viewport, ignoring angles, eye mode and
 * control mode. The buffers are built once in the constructor; each draw creates the program if
 * needed, binds them, latches the frame, rebuilds a fixed camera and projection, and draws two
 * triangles.
 */
package bf.cloud.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import bf.cloud.android.utils.MatrixUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class NormalRenderer extends BaseRenderer {
    /**
     * With the eye at z = 1.00001 looking at the origin and a frustum of ±1 at a near plane of 1,
     * the quad from -1 to 1 at z = 0 just fills the view.
     */
    private final float depth = 1.0f;

    private final float[] vertexCoords = new float[]{
            -1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };

    /**
     * v runs opposite to y: the top vertices (y = 1) get v = 0, so texture row 0 is drawn at the
     * top.
     */
    private final float[] texCoords = new float[]{
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    /**
     * Triangles 0-1-2 and 0-2-3 cover the quad; the count of 6 is passed to GL via
     * indexBuffer.capacity().
     */
    private final short[] indices = new short[]{0, 1, 2, 0, 2, 3};

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    protected ShortBuffer indexBuffer;

    public NormalRenderer() {

        indexBuffer = createShortBuffer(indices);
        vertexBuffer = createFloatBuffer(vertexCoords);
        texCoordBuffer = createFloatBuffer(texCoords);
    }

    @Override
    public void draw() {
        if (programId == 0) {
            initProgram();
        }
        GLES20.glUseProgram(programId);
        GLES20.glViewport(0, 0, width, height);

        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        // updateTexImage must run on the GL thread; the lock on this makes it exclusive with any
        // other block synchronized on this renderer.
        synchronized (this) {
            surfaceTexture.updateTexImage();
        }

        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, depth + 0.00001F, 0, 0, 0, 0, 1, 0);
        Matrix.frustumM(projectionMatrix, 0, -depth, depth, -depth, depth, depth, 1000);
        MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);

        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
