/*
 * Derives a compass heading in degrees from the accelerometer and the magnetometer, and delivers
 * it to Weex JavaScript once through get or repeatedly through watch. Each get or watch stores the
 * callback and the mode, clears the cached readings and registers for both sensors.
 * onSensorChanged caches the latest array from each sensor and, once both are present, turns them
 * into a rotation matrix and then an azimuth. After that point a heading is computed on every
 * event from either sensor, so in watch mode the rate follows both sensors combined. A single
 * unregisterListener call in clearWatch or destroy stops both sensors.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.bridge.JSCallback;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;

public class CompassModule extends WXSDKEngine.DestroyableModule implements SensorEventListener {
    private SensorManager sensorManager = null;
    /**
     * Each holds the latest reading from its sensor and stays null until that sensor reports after
     * the most recent get or watch.
     */
    private float[] accelValues = null;
    private float[] magnetValues = null;
    private JSCallback callback = null;
    /**
     * When true, both sensors are unregistered after the first heading and the callback is used
     * once. When false, the callback is kept alive.
     */
    private boolean oneShot = false;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void registerSensors() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) mWXSDKInstance.getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null) {
            // Both sensors are needed. No heading is sent until each one has delivered at least
            // one reading for this get or watch: readings of an earlier one are dropped.
            accelValues = null;
            magnetValues = null;
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @JSMethod
    public void get(JSCallback callback) {
        oneShot = true;
        this.callback = callback;
        registerSensors();
    }

    @JSMethod
    public void watch(JSCallback callback) {
        oneShot = false;
        this.callback = callback;
        registerSensors();
    }

    @JSMethod
    public void clearWatch() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            oneShot = true;
            callback = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) magnetValues = event.values;
        else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) accelValues = event.values;
        if (magnetValues != null && accelValues != null) {
            // values receives azimuth, pitch and roll in radians from getOrientation. Only index
            // 0, the azimuth, is used.
            float[] values = new float[3];
            float[] r = new float[9];
            // r receives the 3x3 rotation matrix. The inclination output is not needed, so null is
            // passed. Readings that give no matrix (free fall, a disturbed field) give no heading.
            if (!SensorManager.getRotationMatrix(r, null, accelValues, magnetValues)) return;
            SensorManager.getOrientation(r, values);
            // Azimuth in degrees, normalized to [0, 360)
            values[0] = (float) Math.toDegrees(values[0]);
            // Example: an azimuth of -1.5708 rad gives -90 degrees, which becomes 270.
            if (values[0] < 0) values[0] += 360;
            // A one-shot request stops both sensors as soon as the first heading is computed,
            // before the callback is used.
            if (oneShot) sensorManager.unregisterListener(this);
            if (callback != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("result", "ok");
                map.put("heading", values[0]);
                if (oneShot) callback.invoke(map);
                else callback.invokeAndKeepAlive(map);
            }
        }
    }

    @Override
    public void destroy() {
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }
}
