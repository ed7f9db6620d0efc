/*
 * Builds a renderer for each render mode and eye count through RendererFactory, runs onSetup, and
 * reads its private position, texture-coordinate and index buffers by reflection. mesh() checks
 * buffer sizes, that every index addresses a vertex and that u and v stay in range, then returns
 * the positions for geometry checks: a sphere of radius 400 for each eye setup, a semi-sphere that
 * gives each eye half the texture and a front-facing mesh, and a cube whose faces sit in a texture
 * grid.
 */
package bf.cloud.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import bf.cloud.android.base.BFVRConst.EyeNum;
import bf.cloud.android.base.BFVRConst.RenderMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RendererMeshTest {
    private static Object get(Object o, String name) throws Exception {
        // Walks up from the object's class until one declares the field; a name no class declares
        // ends in a NullPointerException once c becomes null.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    private static BaseRenderer renderer(RenderMode mode, EyeNum eyes) {
        BaseRenderer r = RendererFactory.createRenderer(mode);
        r.setEyeNum(eyes);
        r.onSetup();
        return r;
    }

    /** Checks counts, index range and u range (v always 0..1); gives the positions. */
    private static FloatBuffer mesh(BaseRenderer r, boolean right, int n, int count, float uMin, float uMax)
            throws Exception {
        // right picks the second eye's buffers.
        FloatBuffer pos = (FloatBuffer) get(r, right ? "rightPositionBuffer" : "positionBuffer");
        FloatBuffer tex = (FloatBuffer) get(r, right ? "rightTexCoordBuffer" : "texCoordBuffer");
        ShortBuffer idx = (ShortBuffer) get(r, right ? "rightIndexBuffer" : "indexBuffer");
        // n vertices need 3 floats of position and 2 of texture coordinate each; count is the
        // number of indices.
        assertEquals(3 * n, pos.capacity());
        assertEquals(2 * n, tex.capacity());
        assertEquals(count, idx.capacity());
        for (int i = 0; i < count; i++) {
            assertTrue(idx.get(i) >= 0 && idx.get(i) < n);
        }
        for (int i = 0; i < 2 * n; i += 2) {
            // The 1e-5 slack absorbs float rounding at the u bounds.
            assertTrue(tex.get(i) >= uMin - 1e-5f && tex.get(i) <= uMax + 1e-5f);
            assertTrue(tex.get(i + 1) >= 0 && tex.get(i + 1) <= 1);
        }
        return pos;
    }

    @Test
    public void sphereIsWholeTextureOnSameMeshForEachEye() throws Exception {
        for (EyeNum eyes : EyeNum.values()) {
            BaseRenderer r = renderer(RenderMode.SPHERE, eyes);
            // 2701 vertices (73 x 37) and 15120 indices (72 x 210) whatever the eye count, with u
            // over the whole texture.
            FloatBuffer pos = mesh(r, false, 73 * 37, 72 * 210, 0, 1);
            FloatBuffer tex = (FloatBuffer) get(r, "texCoordBuffer");
            for (int i = 0; i < 73 * 37; i++) {
                float x = pos.get(3 * i), y = pos.get(3 * i + 1), z = pos.get(3 * i + 2);
                // Every vertex lies 400 from the origin.
                assertEquals(400f, (float) Math.sqrt(x * x + y * y + z * z), 0.01f);
                if (tex.get(2 * i) == 0.5f && tex.get(2 * i + 1) == 0.5f) {
                    assertEquals(-400f, z, 0.01f); // the texture's centre is straight ahead
                }
            }
        }
        SphereMeshData.clear();
        float[] uv = SphereMeshData.getTexCoords(); // the default full sphere
        for (int i = 0; i < uv.length; i += 2) {
            assertTrue(uv[i] >= 0 && uv[i] <= 1);
        }
    }

    @Test
    public void semiSphereSplitsTextureBetweenEyes() throws Exception {
        mesh(renderer(RenderMode.SEMI_SPHERE, EyeNum.SINGLE), false, 73 * 37, 72 * 210, 0, 1);
        BaseRenderer r = renderer(RenderMode.SEMI_SPHERE, EyeNum.DOUBLE);
        // With two eyes each gets 1369 vertices (37 x 37) and 7560 indices (36 x 210): u runs 0 to
        // 0.5 on the left and 0.5 to 1 on the right.
        FloatBuffer left = mesh(r, false, 37 * 37, 36 * 210, 0, 0.5f);
        FloatBuffer right = mesh(r, true, 37 * 37, 36 * 210, 0.5f, 1);
        // Starting at 2 and stepping by 3 visits each z; every z must be at most 0.01, and the
        // sphere test puts straight ahead at negative z.
        for (int i = 2; i < 3 * 37 * 37; i += 3) {
            assertTrue(left.get(i) < 0.01f && right.get(i) < 0.01f); // both in front
        }
    }

    @Test
    public void skyBoxIsCubeWithFacesInGrid() throws Exception {
        BaseRenderer r = renderer(RenderMode.SKY_BOX, EyeNum.DOUBLE);
        // 24 vertices and 36 indices, that is four and six for each of six faces.
        FloatBuffer pos = mesh(r, false, 24, 36, 0, 1);
        for (int i = 0; i < 72; i++) {
            // All 72 coordinates (24 x 3) are exactly plus or minus 400.
            assertEquals(400f, Math.abs(pos.get(i)), 0f);
        }
        FloatBuffer tex = (FloatBuffer) get(r, "texCoordBuffer");
        // top-left of the front cell is up-left-ahead; of the up cell (below it) up-left-behind
        float[][] expect = {{4, 1 / 3f, 0, -400, 400, -400}, {16, 1 / 3f, 0.5f, -400, 400, 400}};
        for (float[] e : expect) {
            int v = (int) e[0];
            assertEquals(e[1], tex.get(2 * v), 1e-6f);
            assertEquals(e[2], tex.get(2 * v + 1), 1e-6f);
            for (int k = 0; k < 3; k++) {
                assertEquals(e[3 + k], pos.get(3 * v + k), 0f);
            }
        }
    }
}
