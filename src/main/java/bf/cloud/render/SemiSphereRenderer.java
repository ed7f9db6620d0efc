/*
 * Renders the video onto a sphere mesh seen from inside, either as one view over a full 360° mesh
 * or as two side-by-side viewports, each with its own half mesh. onSetup, also run from the
 * constructor, fills the shared static SphereMeshData and copies its output into direct buffers.
 * Each draw creates the program if needed, latches the frame and dispatches on eyeNum. The model
 * rotation comes from touch angles, the gyroscope, or defaultMatrix, and is combined with a lookAt
 * view and a perspective projection. In split mode a separately kept rotation is used instead of
 * the live one.
 */
package bf.cloud.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.utils.MatrixUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class SemiSphereRenderer extends BaseRenderer {
    private FloatBuffer positionBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;

    private FloatBuffer rightPositionBuffer;
    private FloatBuffer rightTexCoordBuffer;
    private ShortBuffer rightIndexBuffer;
    /**
     * Starts as identity and is updated only when the live model matrix passes the check in
     * drawSplitEyes.
     */
    private float[] savedRotation = new float[16];

    /**
     * SphereMeshData is static shared state, so generate and its getters must run in sequence with
     * no other user between them; clear() then resets it.
     */
    @Override
    public void onSetup() {
        if (eyeNum == BFVRConst.EyeNum.SINGLE) {
            SphereMeshData.generate(-180.0f, 180.0f, 0.0f);
            indexBuffer = createShortBuffer(SphereMeshData.getIndices());
            positionBuffer = createFloatBuffer(SphereMeshData.getVertices());
            texCoordBuffer = createFloatBuffer(SphereMeshData.getTexCoords());
        } else {
            SphereMeshData.generate(-180.0F, 0.0f, 0.0f);
            indexBuffer = createShortBuffer(SphereMeshData.getIndices());
            positionBuffer = createFloatBuffer(SphereMeshData.getVertices());
            texCoordBuffer = createFloatBuffer(SphereMeshData.getTexCoords());

            // Right mesh longitudes 0..180 plus 180 land on the same positions as the left mesh's
            // -180..0, but their u values run 0.5..1 instead of 0..0.5, so each eye shows a
            // different half of the frame on the same geometry.
            SphereMeshData.generate(0.0F, 180.0F, 180.0f);
            rightIndexBuffer = createShortBuffer(SphereMeshData.getIndices());
            rightPositionBuffer = createFloatBuffer(SphereMeshData.getVertices());
            rightTexCoordBuffer = createFloatBuffer(SphereMeshData.getTexCoords());
        }
        SphereMeshData.clear();
    }

    /**
     * eyeNum is still SINGLE here, so only the full mesh is built; without another onSetup after
     * setEyeNum, the right buffers stay null and only the left view is drawn.
     */
    public SemiSphereRenderer() {
        Matrix.setIdentityM(savedRotation, 0);
        onSetup();
    }

    @Override
    public void draw() {
        if (programId == 0) {
            initProgram();
        }
        GLES20.glUseProgram(programId);
        GLES20.glViewport(0, 0, width, height);

        synchronized (this) {
            surfaceTexture.updateTexImage();
        }

        if (eyeNum == BFVRConst.EyeNum.SINGLE) {
            drawSingleEye();
        } else {
            drawSplitEyes();
        }
    }

    public void drawSplitEyes() {
        // startX and startY always come out as 0; the width is integer-halved first, so 1081 gives
        // 540 for each viewport.
        final float startX = width * 0.0F / 2 / 2;
        final float startY = height * 0.0f / 2 / 2;
        final float viewportWidth = width / 2 * 1.0f;
        final float viewportHeight = height * 1.0f;
        GLES20.glViewport((int) startX, (int) startY, (int) viewportWidth, (int) viewportHeight);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);

        // Rotates about X by the vertical angle, then about Y by the horizontal angle, converting
        // degrees to radians.
        if (controlMode == BFVRConst.ControlMode.TOUCH) {
                /*根据触摸输入修改模型矩阵*/
            MatrixUtil.m4RotateX(modelMatrix, modelMatrix, (float) (verticalAngle * Math.PI / 180));
            MatrixUtil.m4RotateY(modelMatrix, modelMatrix, (float) (horizontalAngle * Math.PI / 180));
        } else if (controlMode == BFVRConst.ControlMode.GYROSCOPE) {
            if (gyroscopeEnabled) {
                gyroscopeSensor.getRotationMatrix(modelMatrix, 0);
            } else {
                // A string literal is interned, so this locks on one object shared with any code
                // in the process synchronizing on the same literal.
                synchronized ("m4RotateBack") {
                    if (modelMatrix.length == defaultMatrix.length) {
                        for (int i = 0; i < modelMatrix.length; i++) {
                            modelMatrix[i] = defaultMatrix[i];
                        }
                    }
                }
            }
            // The listener receives modelMatrix itself, which is overwritten on the next frame.
            if (degreeListener != null) {
                degreeListener.onGyroscopeChanged(modelMatrix);
            }
        }

        // Indices 0 and 5 are diagonal entries; for a pure X rotation [5] is its cosine, so above
        // about 55° the check fails, and for a pure Y rotation [0] > 0.8 fails above about 37°. On
        // failure the last accepted rotation is kept.
        if (this.modelMatrix[5] > 0.575755 && this.modelMatrix[0] > 0.8) {
            for (int i = 0; i < 16; i++) {
                savedRotation[i] = this.modelMatrix[i];
            }
        }

        // The eyes stand 12 units either side of centre and look parallel toward z = -500; the
        // aspect halves width by integer division first, so 1081 by 600 gives 540 / 600 = 0.9.
        Matrix.setLookAtM(viewMatrix, 0, -eyeSpacing, 0, eyeZ, -eyeSpacing, 0, nearCenterZ, 0, 1, 0);
        Matrix.perspectiveM(projectionMatrix, 0, 60.0f, (width / 2) / (float) (height), 0.1f, 1000);
        MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
        MatrixUtil.m4Multiply(mvpMatrix, mvpMatrix, savedRotation);

        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        // The right viewport starts at the integer half of the width.
        GLES20.glViewport(width / 2 + (int) startX, (int) startY, (int) viewportWidth, (int) viewportHeight);

        Matrix.setLookAtM(viewMatrix, 0, eyeSpacing, 0, eyeZ, eyeSpacing, 0, nearCenterZ, 0, 1, 0);
        Matrix.perspectiveM(projectionMatrix, 0, 60.0f, (width / 2) / (float) (height), 0.1f, 1000);
        MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
        MatrixUtil.m4Multiply(mvpMatrix, mvpMatrix, savedRotation);

        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        // The right mesh exists only if onSetup ran while eyeNum was not SINGLE.
        if (rightPositionBuffer != null && rightTexCoordBuffer != null) {
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, rightPositionBuffer);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, rightTexCoordBuffer);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, rightIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, rightIndexBuffer);
        }
    }

    public void drawSingleEye() {
        GLES20.glViewport(0, 0, width + 1, height);  /*视口比实际宽度多一个像素*/

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);

        if (controlMode == BFVRConst.ControlMode.TOUCH) {
                /*根据触摸输入修改模型矩阵*/
            MatrixUtil.m4RotateX(modelMatrix, modelMatrix, (float) (verticalAngle * Math.PI / 180));
            MatrixUtil.m4RotateY(modelMatrix, modelMatrix, (float) (horizontalAngle * Math.PI / 180));
        } else if (controlMode == BFVRConst.ControlMode.GYROSCOPE) {
            if (gyroscopeEnabled) {
                gyroscopeSensor.getRotationMatrix(modelMatrix, 0);
            } else {
                synchronized ("m4RotateBack") {
                    if (modelMatrix.length == defaultMatrix.length) {
                        for (int i = 0; i < modelMatrix.length; i++) {
                            modelMatrix[i] = defaultMatrix[i];
                        }
                    }
                }
            }
            if (degreeListener != null) {
                degreeListener.onGyroscopeChanged(modelMatrix);
            }
        }
        // One centred eye with a 70° field of view; unlike split mode, the live modelMatrix is
        // used with no check.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, eyeZ, 0, 0, nearCenterZ, 0, 1, 0);
        Matrix.perspectiveM(projectionMatrix, 0, 70.0f, (float) width / height, 0.1f, 1000);
        MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
        MatrixUtil.m4Multiply(mvpMatrix, mvpMatrix, this.modelMatrix);

        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
