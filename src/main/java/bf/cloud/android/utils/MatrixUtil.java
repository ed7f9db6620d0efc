/*
 * Multiplies 4x4 column-major float matrices held in 16-element arrays; both rotations build a
 * rotation matrix and post-multiply a by it.
 */
package bf.cloud.android.utils;

/**
 * 4x4 矩阵运算，列主序(与 android.opengl.Matrix 相同)。输出数组可以与输入数组是同一个。
 */
public class MatrixUtil {
    /**
     * out = a * b
     */
    public static void m4Multiply(float[] out, float[] a, float[] b) {
        // Results go to a scratch array first, so out may be the same array as a or b.
        float[] r = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += a[k * 4 + row] * b[col * 4 + k];
                }
                r[col * 4 + row] = sum;
            }
        }
        System.arraycopy(r, 0, out, 0, 16);
    }

    /**
     * out = a * 绕 x 轴旋转 rad 弧度
     */
    public static void m4RotateX(float[] out, float[] a, float rad) {
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        // With rad = π/2, c = 0 and s = 1, so the y axis maps onto z.
        m4Multiply(out, a, new float[]{1, 0, 0, 0, 0, c, s, 0, 0, -s, c, 0, 0, 0, 0, 1});
    }

    /**
     * out = a * 绕 y 轴旋转 rad 弧度
     */
    public static void m4RotateY(float[] out, float[] a, float rad) {
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        m4Multiply(out, a, new float[]{c, 0, -s, 0, 0, 1, 0, 0, s, 0, c, 0, 0, 0, 0, 1});
    }
}
