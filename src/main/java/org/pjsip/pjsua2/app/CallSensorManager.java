package org.pjsip.pjsua2.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import im.utils.Log;

/**
 * Watches the proximity sensor during a call. While tracking is started and the director wants
 * proximity handling, covering the sensor (ear against the screen) reports true and uncovering
 * reports false; the director turns the screen off and on with that.
 */
public class CallSensorManager implements SensorEventListener {
    private static final String TAG = "VOIP-CallSensorManager";

    /**
     * The screen that reacts to the sensor.
     */
    public interface ProximityDirector {
        /** Whether proximity handling is wanted now (e.g. the screen is started). */
        boolean shouldActivateProximity();

        /** The sensor was covered (true) or uncovered (false). */
        void onProximityTrackingChanged(boolean enableProximity);
    }

    private final SensorManager sensorManager;
    private final Sensor proximitySensor;
    private final ProximityDirector director;
    private boolean tracking;
    private boolean listening;
    private boolean near;

    public CallSensorManager(Context context, ProximityDirector director) {
        this.director = director;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /** Starts tracking; the sensor is listened to while the director wants it. */
    public void startTracking() {
        tracking = true;
        updateProximitySensorMode();
    }

    /** Stops tracking and stops listening to the sensor. */
    public void stopTracking() {
        tracking = false;
        updateProximitySensorMode();
    }

    /**
     * Listens to the sensor when tracking and the director wants proximity handling, and stops
     * listening otherwise.
     */
    public void updateProximitySensorMode() {
        boolean wanted = tracking && director.shouldActivateProximity() && proximitySensor != null;
        if (wanted && !listening) {
            listening = sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            Log.i(TAG, "proximity listening: " + listening);
        } else if (!wanted && listening) {
            sensorManager.unregisterListener(this);
            listening = false;
            Log.i(TAG, "proximity not listened");
        }
    }

    /**
     * Drops the covered state. With flags 0 the director is told at once that the sensor is no
     * longer covered; any other flags keep it quiet (the caller releases on its own).
     */
    public void release(int flags) {
        boolean wasNear = near;
        near = false;
        if (wasNear && flags == 0) {
            director.onProximityTrackingChanged(false);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY || event.values.length == 0) {
            return;
        }
        // Covered when the distance is below the sensor's range; many sensors report only
        // 0 (near) or the maximum (far).
        boolean isNear = event.values[0] < Math.min(event.sensor.getMaximumRange(), 5f);
        if (isNear != near) {
            near = isNear;
            director.onProximityTrackingChanged(isNear);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
