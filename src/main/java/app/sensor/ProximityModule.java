/*
 * Reports the proximity sensor reading to Weex JavaScript, either as one reading through get or as
 * a stream through watch. Both methods set the callback and the mode and then register for the
 * default proximity sensor. onSensorChanged wraps values[0] in a map with result "ok". For get, it
 * unregisters and invokes the callback once; for watch, it keeps the callback alive for further
 * readings. clearWatch drops the callback and stops readings, and destroy stops them when the
 * module is torn down.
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

public class ProximityModule extends WXSDKEngine.DestroyableModule implements SensorEventListener {
    private SensorManager sensorManager = null;
    private JSCallback callback = null;
    /**
     * Chooses between a single delivery that releases the callback and repeated deliveries that
     * keep it.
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
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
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
            // With the callback cleared, onSensorChanged sends nothing even if an event is still
            // delivered.
            callback = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (oneShot) sensorManager.unregisterListener(this);
            if (callback != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("result", "ok");
                // Under the Android sensor contract, values[0] is the distance in centimeters.
                map.put("value", event.values[0]);
                if (oneShot) {
                    callback.invoke(map);
                } else {
                    callback.invokeAndKeepAlive(map);
                }
            }
        }
    }

    @Override
    public void destroy() {
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }
}
