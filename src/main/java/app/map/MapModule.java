/*
 * Lets JavaScript pick a location on a map screen and get the chosen address and coordinates back
 * through a callback. pick stores the callback in pendingCallback, then either opens the map
 * picker at once or first asks for fine-location permission through EasyPermissions. The
 * permission answer comes back through onRequestPermissionsResult, which forwards it to
 * EasyPermissions; EasyPermissions then calls onPermissionsGranted or onPermissionsDenied, and
 * both can open the picker. onActivityResult turns the picker's result intent into a map with a
 * "result" key, invokes the stored callback once and clears it.
 */
package app.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;
import com.belvabex.zq.ui.WXAbstractActivity;
import com.belvabex.zq.ui.WXMapActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;

import app.galvarix.R;
import app.mpk.IntentExtras;
import app.weex.http.DialogUtils;

public class MapModule extends WXSDKEngine.DestroyableModule implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code given to startActivityForResult and matched in onActivityResult;
     * REQUEST_PERMISSION below is the one matched by the permission callbacks.
     */
    private static final int REQUEST_PICK_LOCATION = 1;
    private static final int LOCATION_PERMISSION_CODE = 7534;
    private static final int REQUEST_PERMISSION = 2;

    private static final String VALUE_SUCCESS = "success";
    private static final String VALUE_CANCEL = "cancel";
    private static final String VALUE_ERROR = "error";
    private static final String KEY_RESULT = "result";

    /**
     * Keys of the map sent to JavaScript. Each one has the same text as the result-intent extra it
     * is copied from.
     */
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_CITY = "city";
    public static final String KEY_DISTRICT = "district";
    public static final String KEY_TOWN = "town";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_LOCATION_TYPE = "locationType";

    /**
     * Holds only one callback at a time, so a second pick before a result arrives replaces the
     * first, and the first is never invoked.
     */
    private JSCallback pendingCallback = null;

    @Override
    public void destroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Map<String, Object> map = new HashMap<>();
        if (resultCode == Activity.RESULT_OK) {
            // A RESULT_OK carrying any other request code falls through here and leaves the map
            // and the callback untouched.
            if (requestCode == REQUEST_PICK_LOCATION) {
                map.put(KEY_PROVINCE, data.getStringExtra("province"));
                map.put(KEY_CITY, data.getStringExtra("city"));
                map.put(KEY_DISTRICT, data.getStringExtra("district"));
                map.put(KEY_TOWN, data.getStringExtra("town"));
                map.put(KEY_ADDRESS, data.getStringExtra("address"));
                // Coordinates missing from the intent are reported as 0.0, not left out.
                map.put(KEY_LAT, data.getDoubleExtra("lat", 0.0));
                map.put(KEY_LNG, data.getDoubleExtra("lng", 0.0));
                map.put(KEY_LOCATION_TYPE, data.getStringExtra("locationType"));

                // The address fields are collected before this check, but they are sent only while
                // a callback is pending.
                if (pendingCallback != null) {
                    map.put(KEY_RESULT, VALUE_SUCCESS);

                    pendingCallback.invoke(map);
                    pendingCallback = null;
                }
            }
        } else {
            // Any non-OK result cancels the pending callback, whatever the request code. The map
            // then holds only the "result" key.
            if (pendingCallback != null) {
                map.put(KEY_RESULT, VALUE_CANCEL);
                pendingCallback.invoke(map);
                pendingCallback = null;
            }
        }
    }

    @JSMethod
    public void pick(String obj, JSCallback callback) {
        // Stored before the permission check, because the picker may open later from a permission
        // callback or from the settings-dialog cancel path.
        this.pendingCallback = callback;
        String[] all_required_perms = {
            Manifest.permission.ACCESS_FINE_LOCATION
        };

        // If the permission is already held, no permission callback fires and the picker opens
        // directly.
        if (EasyPermissions.hasPermissions(mWXSDKInstance.getContext(), all_required_perms)) {
            startMapPicker();
        } else {
            // The context must be a WXAbstractActivity, or this cast fails. The rationale string
            // comes from resources. The answer returns under REQUEST_PERMISSION through
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions((WXAbstractActivity) mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getString(R.string.galvarix_map_pick_perms), REQUEST_PERMISSION, all_required_perms);
        }
    }

    private void startMapPicker() {
        // Called from pick, onPermissionsGranted and both denial branches. The request code it
        // uses is what lets onActivityResult accept the returned address.
        Intent intent = new Intent(mWXSDKInstance.getContext(), WXMapActivity.class);
        JSONObject param = new JSONObject();
        param.put("title", mWXSDKInstance.getContext().getString(R.string.galvarix_mappicker));
        // The host parameters and the title object are merged into the intent extras by
        // IntentExtras.
        IntentExtras.putExtras(intent, mWXSDKInstance.getMpParams(), param);
        ((WXAbstractActivity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_PICK_LOCATION);
    }

    /**
     * Denial still opens the picker. On a plain denial it opens at once. On a permanent denial it
     * opens only when the settings dialog ends through onCancel. onConfirm does nothing, leaving
     * the callback pending.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_PERMISSION) {
            if (EasyPermissions.somePermissionPermanentlyDenied((WXAbstractActivity) mWXSDKInstance.getContext(), perms)) {
                DialogUtils.showPermissionSettingsDialog(mWXSDKInstance.getContext(), new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm(boolean withInput, String inputText) {

                    }

                    @Override
                    public void onCancel(boolean withInput, String inputText) {
                        startMapPicker();
                    }
                });
            } else {
                startMapPicker();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Permission requests with other codes are ignored, so the picker opens only for the
        // request made by pick.
        if (requestCode == REQUEST_PERMISSION) {
            startMapPicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding, EasyPermissions would never call onPermissionsGranted or
        // onPermissionsDenied on this module.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
