/*
 * Compares MatrixUtil's 4x4 multiply and X and Y rotations with android.opengl.Matrix on the same
 * inputs, each time writing MatrixUtil's result over one of its own inputs, so the checks pass
 * only if the helpers give the right result when output and input are the same array.
 */
package bf.cloud.android.utils;

import static org.junit.Assert.assertArrayEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixUtilTest {
    @Test
    public void matchesAndroidMatrixWithOutputAsInput() {
        float[] a = new float[16], b = new float[16], expected = new float[16];
        for (int i = 0; i < 16; i++) {
            // Fixed spread values: a runs from -0.5 to 0.5, b from 0 to 0.6.
            a[i] = (i * 7 % 11) / 10f - 0.5f;
            b[i] = (i * 3 % 7) / 10f;
        }
        Matrix.multiplyMM(expected, 0, a, 0, b, 0);
        MatrixUtil.m4Multiply(a, a, b);
        assertArrayEquals(expected, a, 1e-5f);
        Matrix.multiplyMM(expected, 0, a, 0, b, 0);
        MatrixUtil.m4Multiply(b, a, b);
        assertArrayEquals(expected, b, 1e-5f);

        Matrix.rotateM(expected, 0, b, 0, 30, 1, 0, 0);
        // Matrix.rotateM takes degrees, the MatrixUtil helpers radians.
        MatrixUtil.m4RotateX(b, b, (float) Math.toRadians(30));
        assertArrayEquals(expected, b, 1e-5f);
        Matrix.rotateM(expected, 0, b, 0, -75, 0, 1, 0);
        MatrixUtil.m4RotateY(b, b, (float) Math.toRadians(-75));
        assertArrayEquals(expected, b, 1e-5f);
    }
}
