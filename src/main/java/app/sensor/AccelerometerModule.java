/*
 * Exposes the device accelerometer to Weex JavaScript as a single reading through get or as a
 * stream of readings through watch. Both methods store the callback and a mode flag and then
 * register the module as listener. On each event, onSensorChanged reads those two fields to build
 * an x, y, z map and to decide whether to stop listening and whether to keep the callback.
 * clearWatch and destroy unregister the listener.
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

public class AccelerometerModule extends WXSDKEngine.DestroyableModule implements SensorEventListener {
    private SensorManager sensorManager = null;
    private JSCallback callback = null;
    /**
     * When true, the first accelerometer event unregisters the listener and the callback is used
     * once. When false, every event goes to the kept-alive callback.
     */
    private boolean oneShot = false;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void registerSensors() {
        if (sensorManager == null) {
            // The system service is fetched on the first get or watch and reused after that. If it
            // is null, registration is skipped.
            sensorManager = (SensorManager) mWXSDKInstance.getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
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
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // For a get, listening stops here, before the callback is used below.
            if (oneShot) sensorManager.unregisterListener(this);
            if (callback != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("result", "ok");
                map.put("x", event.values[0]);
                map.put("y", event.values[1]);
                map.put("z", event.values[2]);
                // invoke releases the callback after one call, while invokeAndKeepAlive lets
                // JavaScript receive repeated calls on the same callback.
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
