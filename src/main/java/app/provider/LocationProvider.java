/*
 * Gets location fixes for each page context through Android's LocationManager. start picks a
 * provider and wraps the caller's listener in a platform listener. It then registers that listener
 * for updates on the main looper and records it so that stop can remove it. managers caches each
 * context's LocationManager, and running holds the one active platform listener per context. Both
 * maps keep the context until release. A one-shot get is requested the same way as a watch, with
 * zero interval and distance.
 */
package app.provider;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Location fixes for pages from Android's location service. Each page (its context) has at most
 * one request running, a one-shot get or a watch; a new start replaces it. A watch takes
 * "interval" (ms) and "distance" (m) between fixes from its options.
 */
public class LocationProvider {

    /**
     * Error codes passed to LocationListener.onError.
     */
    public static final int ERROR_NO_PROVIDER = 1;
    public static final int ERROR_NO_PERMISSION = 2;

    public interface LocationListener {
        void onLocationChanged(Location location);

        void onError(int errCode, String errMsg);
    }

    /**
     * Keys are the page contexts themselves, held until release.
     */
    private final Map<Context, LocationManager> managers = new HashMap<>();
    private final Map<Context, android.location.LocationListener> running = new HashMap<>();

    /**
     * Starts fixes for the page: GPS when it is on, else the network. A one-shot get has no
     * params. Errors go to the listener's onError.
     */
    public void start(Context context, JSONObject params, boolean isGet,
                                   final LocationListener listener) {
        // Stopping first keeps at most one running request per context, even when start is called
        // twice.
        stop(context);
        LocationManager manager = managers.get(context);
        if (manager == null) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            managers.put(context, manager);
        }
        String provider = null;
        // GPS is used whenever it is enabled; the network provider is only the fallback.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            // Nothing is recorded in running, so a later stop has nothing to remove.
            listener.onError(ERROR_NO_PROVIDER, "location is off");
            return;
        }
        android.location.LocationListener updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // A get, or missing params, gives 0 for both. Example: watch params
        // {"interval":5000,"distance":10} ask for fixes at least 5000 ms and 10 m apart. A missing
        // key reads as 0.
        long interval = isGet || params == null ? 0 : params.getLongValue("interval");
        float distance = isGet || params == null ? 0 : params.getFloatValue("distance");
        try {
            // The main looper is passed, so callbacks arrive on the main thread whatever thread
            // called start.
            manager.requestLocationUpdates(provider, interval, distance, updates, Looper.getMainLooper());
        } catch (SecurityException e) {
            // A denied location permission ends here, with nothing recorded in running.
            listener.onError(ERROR_NO_PERMISSION, e.getMessage());
            return;
        }
        // Recorded only after registration succeeded.
        running.put(context, updates);
    }

    /**
     * Stops the page's running request, if any.
     */
    public void stop(Context context) {
        // Removing from running first means a second stop finds nothing and does nothing.
        android.location.LocationListener updates = running.remove(context);
        LocationManager manager = managers.get(context);
        if (updates != null && manager != null) {
            manager.removeUpdates(updates);
        }
    }

    /**
     * Stops and forgets the page, which is going away.
     */
    public void release(Context context) {
        stop(context);
        // The manager is dropped only here; stop alone keeps it cached for the next start.
        managers.remove(context);
    }
}
