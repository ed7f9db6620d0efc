package bf.cloud.render;

/**
 * Draws a cube-map video on the inside of a cube, 800 units a side. The texture is a 3x2 grid of
 * faces as seen from inside: top row left, front, right; bottom row back, up, down. Eyes and control
 * are handled as in SphereRenderer.
 */
public class SkyBoxRenderer extends SphereRenderer {
    private static final float HALF_SIZE = 400.0f;

    /**
     * Per face in grid order: the direction to its centre, then its right and up directions.
     */
    private static final float[][] FACES = {
            {-1, 0, 0, 0, 0, -1, 0, 1, 0},
            {0, 0, -1, 1, 0, 0, 0, 1, 0},
            {1, 0, 0, 0, 0, 1, 0, 1, 0},
            {0, 0, 1, -1, 0, 0, 0, 1, 0},
            {0, 1, 0, 1, 0, 0, 0, 0, 1},
            {0, -1, 0, 1, 0, 0, 0, 0, -1},
    };

    /**
     * Four corners a face (top-left, bottom-left, bottom-right, top-right), two triangles each.
     */
    @Override
    public void onSetup() {
        float[] vertices = new float[6 * 4 * 3];
        float[] texCoords = new float[6 * 4 * 2];
        short[] indices = new short[6 * 6];
        for (int f = 0; f < 6; f++) {
            float[] face = FACES[f];
            for (int k = 0; k < 4; k++) {
                // For k = 0..3, (s, t) is (0,0), (0,1), (1,1), (1,0): top-left, bottom-left,
                // bottom-right, top-right.
                int s = (k == 2 || k == 3) ? 1 : 0;
                int t = (k == 1 || k == 2) ? 1 : 0;
                for (int i = 0; i < 3; i++) {
                    // Corner = HALF_SIZE * (centre ± right ± up), with t = 1 (bottom) subtracting
                    // up. For the front face at k = 0: 400 * ((0,0,-1) - (1,0,0) + (0,1,0)) =
                    // (-400, 400, -400).
                    vertices[(f * 4 + k) * 3 + i] =
                            HALF_SIZE * (face[i] + (2 * s - 1) * face[3 + i] + (1 - 2 * t) * face[6 + i]);
                }
                // The grid column is f % 3 and the row is f / 3. Face 4 (up) spans u 1/3..2/3 and
                // v 1/2..1.
                texCoords[(f * 4 + k) * 2] = (f % 3 + s) / 3.0f;
                texCoords[(f * 4 + k) * 2 + 1] = (f / 3 + t) / 2.0f;
            }
            // Two triangles per face, both with the same winding: (0,1,2) and (0,2,3).
            short[] quad = {0, 1, 2, 0, 2, 3};
            for (int i = 0; i < 6; i++) {
                indices[f * 6 + i] = (short) (f * 4 + quad[i]);
            }
        }
        setMesh(vertices, texCoords, indices);
    }
}
