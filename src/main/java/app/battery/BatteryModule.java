/*
 * Reports the battery level and whether the device is plugged in to a JS callback, read once per
 * status call.
 */
package app.battery;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.HashMap;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;

@SuppressWarnings("unused")
public class BatteryModule extends WXSDKEngine.DestroyableModule {

    @Override
    public void destroy() {
    }

    @JSMethod(uiThread = true)
    public void status(JSCallback callback) {
        if (callback == null) {
            return;
        }
        // Registering a null receiver only returns the sticky ACTION_BATTERY_CHANGED intent and
        // registers nothing, so destroy has nothing to unregister.
        Intent batteryStatus = mWXSDKInstance.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        HashMap<String, Object> result = new HashMap<>();
        // This is the raw EXTRA_LEVEL, not divided by EXTRA_SCALE, and it is 0 when the extra is
        // missing.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        result.put("level", level);
        // EXTRA_PLUGGED is 0 on battery and a positive plug type when plugged in. The -1 default
        // also reads as not plugged.
        boolean charging = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0;
        result.put("isPlugged", charging);
        callback.invoke(result);
    }

}
