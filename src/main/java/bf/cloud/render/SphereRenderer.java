package bf.cloud.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.utils.MatrixUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws a 360 degree video on the inside of a sphere. The whole texture covers the sphere with its
 * centre straight ahead (-z); split eyes draw the same mesh twice, side by side.
 */
public class SphereRenderer extends BaseRenderer {
    protected FloatBuffer positionBuffer;
    protected FloatBuffer texCoordBuffer;
    protected ShortBuffer indexBuffer;

    public SphereRenderer() {
        // onSetup runs from the constructor, before a subclass's instance fields are set, so
        // overrides may use only static state. SkyBoxRenderer's tables are static.
        onSetup();
    }

    /**
     * Longitude -180..180 gives u 0..1; turned by -90 degrees, u = 0.5 lands on -z.
     */
    @Override
    public void onSetup() {
        SphereMeshData.generate(-180.0f, 180.0f, -90.0f);
        setMesh(SphereMeshData.getVertices(), SphereMeshData.getTexCoords(), SphereMeshData.getIndices());
        SphereMeshData.clear();
    }

    protected void setMesh(float[] vertices, float[] texCoords, short[] indices) {
        indexBuffer = createShortBuffer(indices);
        positionBuffer = createFloatBuffer(vertices);
        texCoordBuffer = createFloatBuffer(texCoords);
    }

    @Override
    public void draw() {
        if (programId == 0) {
            // A programId of 0 means there is no program in the current GL context. VideoRenderer
            // resets it on a new surface, and it is rebuilt here on the GL thread.
            initProgram();
        }
        GLES20.glUseProgram(programId);

        synchronized (this) {
            // The newest video frame is latched into the external texture once, before either eye
            // is drawn.
            surfaceTexture.updateTexImage();
        }

        updateModelMatrix();
        if (eyeNum == BFVRConst.EyeNum.SINGLE) {
            // A single eye gets the full width and a 70 degree vertical field of view. Split eyes
            // each get half the width and 60 degrees, offset by ±eyeSpacing along x.
            drawEye(0, width, 0, 70.0f);
        } else {
            drawEye(0, width / 2, -eyeSpacing, 60.0f);
            drawEye(width / 2, width / 2, eyeSpacing, 60.0f);
        }
    }

    /**
     * TOUCH turns the model by the angles (pitch, then yaw); GYROSCOPE takes the sensor's matrix,
     * or the default one while head tracking is off, and tells the degree listener.
     */
    protected void updateModelMatrix() {
        Matrix.setIdentityM(modelMatrix, 0);
        if (controlMode == BFVRConst.ControlMode.TOUCH) {
            // The model is I * Rx * Ry, so a vertex is turned by yaw first, then by pitch.
            MatrixUtil.m4RotateX(modelMatrix, modelMatrix, (float) (verticalAngle * Math.PI / 180));
            MatrixUtil.m4RotateY(modelMatrix, modelMatrix, (float) (horizontalAngle * Math.PI / 180));
        } else if (controlMode == BFVRConst.ControlMode.GYROSCOPE) {
            if (gyroscopeEnabled && gyroscopeSensor != null) {
                gyroscopeSensor.getRotationMatrix(modelMatrix, 0);
            } else {
                // String literals are interned, so this lock is shared with every block that
                // synchronizes on "m4RotateBack".
                synchronized ("m4RotateBack") {
                    System.arraycopy(defaultMatrix, 0, modelMatrix, 0, 16);
                }
            }
            if (degreeListener != null) {
                // The listener gets modelMatrix itself on every frame, whether it holds the sensor
                // matrix or the default.
                degreeListener.onGyroscopeChanged(modelMatrix);
            }
        }
    }

    private void drawEye(int x, int w, float eyeX, float fovy) {
        GLES20.glViewport(x, 0, w, height);
        // The camera looks straight down -z from (eyeX, 0, eyeZ) with y up, so both eyes face the
        // same way.
        Matrix.setLookAtM(viewMatrix, 0, eyeX, 0, eyeZ, eyeX, 0, nearCenterZ, 0, 1, 0);
        // The aspect ratio uses this viewport's width, so a split eye gets (width / 2) / height.
        Matrix.perspectiveM(projectionMatrix, 0, fovy, (float) w / height, 0.1f, 1000);
        MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
        // The order is mvp = projection * view * model; swapping the factors changes the result.
        MatrixUtil.m4Multiply(mvpMatrix, mvpMatrix, modelMatrix);

        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        // Draws as many indices as the index buffer holds.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
