package vr.sensor.tracking.gyro.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

/**
 * Stand-in for the outside VR gyroscope library (not served): the device's attitude, read from the
 * rotation-vector sensor through SensorManager, as the model matrix a renderer turns the scene by.
 * HeadTracker is this same device under its other name and starts/stops the reading.
 */
public class GyroscopeSensor implements SensorEventListener {
    protected final SensorManager sensorManager;
    private float[] rotationVector = null;

    protected GyroscopeSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Writes the 4x4 column-major matrix that turns the scene (y up, -z ahead) into the view of a
     * device held upright; the identity until a reading arrives.
     */
    public void getRotationMatrix(float[] matrix, int offset) {
        float[] r = new float[16];
        synchronized (this) {
            if (rotationVector == null) {
                Matrix.setIdentityM(matrix, offset);
                return;
            }
            SensorManager.getRotationMatrixFromVector(r, rotationVector);
        }
        // r is row-major device-to-world; read column-major it is world-to-device. The scene's y
        // axis is the world's up (z), hence the turn about x.
        Matrix.rotateM(r, 0, 90, 1, 0, 0);
        System.arraycopy(r, 0, matrix, offset, 16);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            rotationVector = event.values.clone();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
