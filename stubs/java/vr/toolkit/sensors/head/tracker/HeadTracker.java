package vr.toolkit.sensors.head.tracker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import vr.sensor.tracking.gyro.core.GyroscopeSensor;

/**
 * Stand-in for the outside VR head-tracking library (not served): the same device as
 * GyroscopeSensor, listening to the rotation-vector sensor while tracking.
 */
public class HeadTracker extends GyroscopeSensor {
    private boolean tracking = false;

    private HeadTracker(Context context) {
        super(context);
    }

    public static HeadTracker create(Context context) {
        return new HeadTracker(context);
    }

    public synchronized void startTracking() {
        if (tracking || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        tracking = sensor != null
                && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public synchronized void stopTracking() {
        if (tracking) {
            sensorManager.unregisterListener(this);
            tracking = false;
        }
    }
}
