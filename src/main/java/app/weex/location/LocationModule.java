/*
 * Exposes device location and map navigation to Weex scripts. get and watch check the location
 * permissions first. When they are held, the request starts at once. Otherwise the callback, and
 * for watch the options, are saved in fields, and the EasyPermissions callbacks later resume from
 * those fields or report an error. requestLocation gives a listener to the shared LocationProvider
 * from WXSDKManager: a get request stops the provider after the first fix, while a watch request
 * keeps its callback for every update until clearWatch, a new watch or destroy stops it.
 * navigation shows a dialog of the installed map apps, and NavigationMapListener handles the row
 * the user picks.
 */
package app.weex.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.R;
import app.mpk.AppUtils;
import app.provider.LocationProvider;
import app.weex.http.DialogUtils;
import app.dialog.DialogHelper;

import com.alibaba.fastjson.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;
import com.belvabex.zq.ui.WXAbstractActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKManager;

public class LocationModule extends WXSDKEngine.DestroyableModule
        implements EasyPermissions.PermissionCallbacks {

    /**
     * onPermissionsGranted and onPermissionsDenied use these request codes to tell a one-shot
     * request from a watch request, so the two values must differ.
     */
    private static final int REQUEST_LOCATION_CODE = 257;
    private static final int REQUEST_WATCH_CODE = 258;
    /**
     * Keys read from the navigation options. getParam casts without checking, so lon and lat must
     * hold numbers and dname must hold a string.
     */
    private static final String LON_KEY = "lon";
    private static final String LAT_KEY = "lat";
    private static final String DNAME_KEY = "dname";

    /**
     * The cast is unchecked, so the stored value must already have the caller's type. For example,
     * an integer "lon": 30 arrives as an Integer and would fail as a Double, so coordinates are read
     * as a Number. A missing key yields the default, so a missing coordinate becomes 0.0.
     */
    private static <T> T getParam(Map<String, Object> params,
                                  String name, T defaultValue) {

        Object val = params.get(name);
        if (val == null) {
            return defaultValue;
        } else {
            return (T) val;
        }
    }

    /**
     * Options from the last watch call that had to wait for permission; onPermissionsGranted
     * passes them on once access is given.
     */
    private JSONObject watchParams;
    /**
     * get and watch both write this field when they must ask for permission, so a second request
     * made before the answer replaces the first request's callback.
     */
    private JSCallback pendingCallback;
    /**
     * hasPermissions is checked against the whole array, so both permissions must be held before
     * any request starts.
     */
    private String[] locationPermissions = {
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION",
    };

    /**
     * Builds the same map chooser as navigation from the same option keys; missing coordinates
     * become 0.0 and a missing name becomes an empty string.
     */
    private void showNavigationDialog(Context ctx, JSONObject options, JSCallback callback) {
        double lon = getParam(options, LON_KEY, (Number) 0.0).doubleValue();
        double lat = getParam(options, LAT_KEY, (Number) 0.0).doubleValue();
        String name = getParam(options, DNAME_KEY, "");

        DialogHelper.Builder builder =
                DialogHelper.builder((WXAbstractActivity)ctx);

        // Each installed map package adds one row of type 0. The row's label is the text
        // NavigationMapListener later matches, so these resource strings must stay the same in
        // both places.
        if(AppUtils.isInstalled(ctx, "com.autonavi.minimap")) {
            builder.addItem(0,
                    ctx.getResources().getString(
                            R.string.galvarix_map_amap));
        }

        if(AppUtils.isInstalled(ctx, "com.baidu.BaiduMap")) {
            builder.addItem(0,
                    ctx.getResources().getString(
                            R.string.galvarix_map_baidu));
        }

        if(AppUtils.isInstalled(ctx, "com.tencent.map")) {
            builder.addItem(0,
                    ctx.getResources().getString(
                            R.string.galvarix_map_tencent));
        }

        List<Map<String, Object>> items = builder.items;
        // A null item list counts as empty. With no map package installed, the callback gets
        // result "fail" with "app not installed" and no dialog is built.
        if((items != null ? items.size() : 0) == 0) {
            Map<String, Object> ret = new HashMap<String, Object>();
            ret.put("result", "fail");
            ret.put("message", "app not installed");
            callback.invoke(ret);
            return;
        }

        // The cancel row is added only after the count check, so it can never make an empty
        // chooser look non-empty.
        builder.addItem(1, ctx.getResources().getString(
            R.string.galvarix_cancel));

        // The dialog callback receives only a row index and label, so the listener carries the
        // destination itself.
        builder.callback = new NavigationMapListener(this, ctx, lat, lon, name);
        builder.build();
    }

    /**
     * Sends result "error" to the callback saved by get or watch; with no saved callback it does
     * nothing.
     */
    private void reportError() {
        if(pendingCallback != null) {
            Map<String, Object> ret = new HashMap<>();
            ret.put("result", "error");
            pendingCallback.invoke(ret);
        }
    }

    /**
     * Each caller (get, watch and onPermissionsGranted) checks the permissions before this runs.
     * isGet chooses between a single fix and continuous updates.
     */
    @SuppressLint("MissingPermission")
    private void requestLocation(JSONObject params, final JSCallback callback,
            final boolean isGet) {

        // When WXSDKManager.getInstance().getLocationProvider() yields null, the callback receives an error result and nothing is
        // started.
        LocationProvider provider = WXSDKManager.getInstance().getLocationProvider();
        if(provider == null) {
            if(callback != null) {
                final Map<String, Object> keyValue = new HashMap<>();
                keyValue.put("result", "error");
                callback.invoke(keyValue);
            }
            return;
        }

        // Each fix is turned into a map by locationToMap. In get mode invoke delivers the first
        // fix and ends the callback, then stopLocation stops the provider. In watch mode
        // invokeAndKeepAlive lets the same callback receive every later fix.
        final LocationProvider.LocationListener locationListenerImpl =
    new LocationProvider.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if(isGet) {
                    if(callback != null) {
                        callback.invoke(locationToMap(location));
                    }
                    stopLocation();
                } else {
                    if(callback != null) {
                        callback.invokeAndKeepAlive(locationToMap(location));
                    }
                }
            }

            @Override
            public void onError(int errCode, final String errMsg) {
                if (callback != null) {
                    final Map<String, Object> keyValue = new HashMap<>();
                    keyValue.put("result", "error");
                    callback.invoke(keyValue);
                }
            }
        };

        // params is null for get and holds the script's options for watch; the provider also
        // receives isGet and the listener.
        provider.start(mWXSDKInstance.getContext(), params, isGet, locationListenerImpl);
    }

    /**
     * Always sets result "ok" with the provider name, latitude, longitude, speed, accuracy and
     * bearing, using the units given in the comments below.
     */
    private static HashMap<String,Object> locationToMap(Location location) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "ok");
        // 定位方式
        map.put("provider", location.getProvider());
        // 纬度（度）
        map.put("latitude", location.getLatitude());
        // 经度（度）
        map.put("longitude", location.getLongitude());
        // 速度（米/秒）
        map.put("speed", location.getSpeed());
        // 精度（半径，单位：米）
        map.put("accuracy", location.getAccuracy());
        // 航向：设备前进的方向（北为起点，顺时针，单位：度）
        map.put("bearing", location.getBearing());
        // 航向精度：设备前进方向的精度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // getBearingAccuracyDegrees exists only from API 26, so on older devices this key is
            // left out rather than set to zero.
            map.put("bearingAccuracyDegrees",
                        location.getBearingAccuracyDegrees());
        }
        return map;
    }

    /**
     * Stops whatever the shared provider runs for this instance's context and does nothing without
     * a provider. It is called by the get listener, clearWatch, watch and destroy.
     */
    public final void stopLocation() {
        LocationProvider provider = WXSDKManager.getInstance().getLocationProvider();
        if(provider == null) {
            return;
        }
        provider.stop(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void clearWatch() {
        stopLocation();
    }

    @Override
    public void destroy() {
        // Any running request is stopped before the provider is released for this context.
        stopLocation();
        LocationProvider provider = WXSDKManager.getInstance().getLocationProvider();
        if(provider != null) {
            provider.release(mWXSDKInstance.getContext());
        }
    }

    @JSMethod(uiThread = true)
    public void get(JSCallback callback) {
        // Without permission the request resumes only in onPermissionsGranted with
        // REQUEST_LOCATION_CODE. The context is cast to AppCompatActivity, so this module must run
        // inside one.
        if(EasyPermissions.hasPermissions(mWXSDKInstance.getContext(),
                locationPermissions)) {
            requestLocation(null, callback, true);
        } else {
            pendingCallback = callback;
            EasyPermissions.requestPermissions(
                    (AppCompatActivity)mWXSDKInstance.getContext(),
                    mWXSDKInstance.getContext()
                            .getResources()
                            .getString(R.string.galvarix_geo_perms),
                    REQUEST_LOCATION_CODE,
                    locationPermissions);
        }
    }

    @JSMethod(uiThread = true)
    public void watch(JSONObject options, JSCallback callback) {
        // Stops any earlier request first, even when this watch then has to wait for permission.
        stopLocation();
        if(EasyPermissions.hasPermissions(mWXSDKInstance.getContext(),
                locationPermissions)) {
            requestLocation(options, callback, false);
        } else {
            watchParams = options;
            pendingCallback = callback;
            EasyPermissions.requestPermissions(
                    (AppCompatActivity)mWXSDKInstance.getContext(),
                    mWXSDKInstance.getContext()
                            .getResources()
                            .getString(R.string.galvarix_geo_perms),
                    REQUEST_WATCH_CODE,
                    locationPermissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // EasyPermissions sorts the result and calls back onPermissionsGranted or
        // onPermissionsDenied on this object.
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode,
            @NonNull List<String> perms) {

        // A partial grant reaches this method too. Rechecking the whole array means nothing starts
        // unless both permissions are now held.
        if(!EasyPermissions.hasPermissions(
                mWXSDKInstance.getContext(), locationPermissions)) {
            return;
        }

        // The request code picks the mode, and watchParams is used only for a watch request.
        if(requestCode == REQUEST_LOCATION_CODE) {
            requestLocation(null, pendingCallback, true);
        } else if(requestCode == REQUEST_WATCH_CODE) {
            requestLocation(watchParams, pendingCallback, false);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode,
            @NonNull List<String> perms) {
        // When a permission is permanently denied, the settings dialog is shown and only its
        // cancel button reports an error; confirm sends nothing from here. Any other denial, and
        // any other request code, reports the error right away.
        if(requestCode == REQUEST_LOCATION_CODE ||
                requestCode == REQUEST_WATCH_CODE) {
            if (EasyPermissions.somePermissionPermanentlyDenied(
                    (WXAbstractActivity)mWXSDKInstance.getContext(), perms)) {

                DialogUtils.showPermissionSettingsDialog(
                    mWXSDKInstance.getContext(),
                    new DialogUtils.DialogCallback() {
                        @Override
                        public void onCancel(boolean withInput, String inputText) {
                            reportError();
                        }
                        @Override
                        public void onConfirm(boolean withInput, String inputText) {
                        }
                    });
            } else {
                reportError();
            }
        } else {
            reportError();
        }
    }

    @JSMethod
    public void navigation(JSONObject options, final JSCallback callback) {
        final Context ctx = mWXSDKInstance.getContext();
        final double lon = getParam(options, LON_KEY, (Number) 0.0).doubleValue();
        final double lat = getParam(options, LAT_KEY, (Number) 0.0).doubleValue();
        final String name = getParam(options, DNAME_KEY, "");

        DialogHelper.Builder builder =
                DialogHelper.builder((WXAbstractActivity)ctx);

        // Rows are added in a fixed order of the three packages, each labeled with the resource
        // string the listener later matches.
        if(AppUtils.isInstalled(ctx, "com.autonavi.minimap")) {
            builder.addItem(0,
                    ctx.getResources().getString(
                            R.string.galvarix_map_amap));
        }

        if(AppUtils.isInstalled(ctx, "com.baidu.BaiduMap")) {
            builder.addItem(0,
                    ctx.getResources().getString(
                            R.string.galvarix_map_baidu));
        }

        if(AppUtils.isInstalled(ctx, "com.tencent.map")) {
            builder.addItem(0,
                    ctx.getResources().getString(
                            R.string.galvarix_map_tencent));
        }

        List<Map<String, Object>> items = builder.items;
        // If no map app is installed, the script gets the fail result and nothing is shown; once a
        // dialog is shown, this callback is not invoked again.
        if((items != null ? items.size() : 0) == 0) {
            Map<String, Object> ret = new HashMap<String, Object>();
            ret.put("result", "fail");
            ret.put("message", "app not installed");
            callback.invoke(ret);
            return;
        }

        builder.addItem(1, ctx.getResources().getString(
            R.string.galvarix_cancel));

        // The listener captures lat and lon in its own parameter order (latitude first) and starts
        // the chosen app when a row is clicked.
        builder.callback = new NavigationMapListener(this, ctx, lat, lon, name);
        builder.build();
    }
}
