/*
 * Builds a UV sphere of radius 400 in 5° steps as flat vertex, texture-coordinate and index lists
 * held in static fields. generate fills the lists, each getter copies one into a new primitive
 * array and builds the full sphere first if nothing is generated, and clear empties everything.
 * The static state has no locking, so only one caller may use it at a time. A full sphere has 37
 * latitude rows by 73 longitude columns, giving 2701 vertices and 15120 indices.
 */
package bf.cloud.render;

import java.util.ArrayList;

public class SphereMeshData {
    private static float currentLon = 0;
    private static float lonLimit = 0;
    private static float currentLat = 0;
    private static float latLimit = 0;
    private static float sinLat = 0, cosLat = 0;
    private static float sinLon = 0, cosLon = 0;
    private static float vertexX = 0, vertexY = 0, vertexZ = 0;
    private static ArrayList<Float> vertices = new ArrayList<Float>();
    private static ArrayList<Float> texCoords = new ArrayList<Float>();
    private static ArrayList<Short> indices = new ArrayList<Short>();
    private static float radius = 400.0f;
    private static float angleStep = 5.0f;
    private static boolean generated = false;

    public static void generateFullSphere() {
        generate(-180, 180, 0);
    }

    /**
     * Vertices are ordered latitude-outer, longitude-inner, from -90 to 90 and from start to end
     * longitude inclusive; steps of 5.0 are exact in float, so both limits are reached.
     */
    public static void generate(float startLongitude, float endLongitude, float rotateLongitude) {
        /*顶点和纹理坐标生成*/
        vertices.clear();
        texCoords.clear();
        currentLat = -90;
        latLimit = 90;
        while (currentLat <= latLimit) {
            currentLon = startLongitude;
            lonLimit = endLongitude;
            while (currentLon <= lonLimit) {
                sinLon = (float) Math.sin((currentLon + rotateLongitude) / 180 * Math.PI);
                cosLon = (float) Math.cos((currentLon + rotateLongitude) / 180 * Math.PI);
                sinLat = (float) Math.sin(currentLat / 180 * Math.PI);
                cosLat = (float) Math.cos(currentLat / 180 * Math.PI);
                // Components are stored as (Y, X, Z): the second is the height radius·sinLat, so
                // latitude 90 gives (0, 400, 0).
                vertexX = radius * sinLat;
                vertexY = radius * cosLat * cosLon;
                vertexZ = radius * cosLat * sinLon;
                vertices.add(vertexY);
                vertices.add(vertexX);
                vertices.add(vertexZ);
                // u uses the longitude before rotateLongitude, so -180 maps to 0 and 180 to 1; v
                // is 0.5 - lat/180, so latitude 90 gives 0 and -90 gives 1.
                texCoords.add((currentLon + 180) / 360);
                texCoords.add((currentLat / 90 * -1) / 2 + 0.5f);
                currentLon += angleStep;
            }
            currentLat += angleStep;
        }
        /*索引生成*/
        indices.clear();
        // long_total is the vertex count per row, e.g. 360 / 5 + 1 = 73, so the vertex at row r
        // and column c has index c + r·long_total; the largest, 2700, fits in a short.
        short lonSpan = (short) (endLongitude - startLongitude);
        short long_total = (short) (lonSpan / angleStep + 1);
        currentLon = 0;
        lonLimit = (lonSpan / angleStep);
        while (currentLon < lonLimit) {
            currentLat = 0;
            latLimit = (180 / angleStep);
            while (currentLat < latLimit) {
                // The first and last bands touch a pole, where a row's vertices all lie at one
                // point, so one triangle per cell is enough there; other bands need two.
                if (currentLat == 0) {
                    indices.add((short) (currentLon + currentLat * long_total));
                    indices.add((short) (currentLon + (currentLat + 1) * long_total + 1));
                    indices.add((short) (currentLon + (currentLat + 1) * long_total));
                } else if (currentLat == latLimit - 1) {
                    indices.add((short) (currentLon + currentLat * long_total));
                    indices.add((short) (currentLon + currentLat * long_total + 1));
                    indices.add((short) (currentLon + (currentLat + 1) * long_total + 1));
                } else {
                    indices.add((short) (currentLon + currentLat * long_total));
                    indices.add((short) (currentLon + currentLat * long_total + 1));
                    indices.add((short) (currentLon + (currentLat + 1) * long_total + 1));
                    indices.add((short) (currentLon + currentLat * long_total));
                    indices.add((short) (currentLon + (currentLat + 1) * long_total + 1));
                    indices.add((short) (currentLon + (currentLat + 1) * long_total));
                }
                currentLat += 1;
            }
            currentLon += 1;
        }
        // Lets the getters skip building the full sphere.
        generated = true;
    }

    public static float[] getVertices() {
        if (!generated) {
            generateFullSphere();
        }
        float[] result = new float[vertices.size()];
        for (int i = 0; i < vertices.size(); i++) {
            result[i] = vertices.get(i);
        }
        return result;
    }

    public static float[] getTexCoords() {
        if (!generated) {
            generateFullSphere();
        }
        float[] result = new float[texCoords.size()];
        for (int i = 0; i < texCoords.size(); i++) {
            result[i] = texCoords.get(i);
        }
        return result;
    }

    public static short[] getIndices() {
        if (!generated) {
            generateFullSphere();
        }
        short[] result = new short[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            result[i] = indices.get(i);
        }
        return result;
    }

    /**
     * After this, a getter called without generate first builds the full sphere.
     */
    public static void clear() {
        vertices.clear();
        texCoords.clear();
        indices.clear();
        generated = false;
    }
}
