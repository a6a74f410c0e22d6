/*
 * Places a phone call from JS and asks for the CALL_PHONE runtime permission first when it is
 * missing. invoke stores the number and callback in fields. callPhone then reads them, either at
 * once or later from onPermissionsGranted. That happens after onRequestPermissionsResult hands the
 * system's answer to EasyPermissions, which dispatches to the granted or denied callback. Replies
 * are maps whose "result" is "success" or "error". Because number and callback are fields, a
 * second invoke while a request is pending replaces both.
 */
package app.contact;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import pub.devrel.easypermissions.EasyPermissions;
import com.belvabex.zq.ui.WXAbstractActivity;

import app.weex.sdk.R;
import app.weex.http.DialogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;

public class CallModule extends WXSDKEngine.DestroyableModule implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code that tags this module's permission request, and onPermissionsGranted acts only
     * on this code.
     */
    private static final int CALL_PERMISSION_REQUEST = 259;

    private JSCallback callback;
    private String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
    private String phoneNumber;

    /**
     * Sends {"result": "error"} with no message, used by the permission-denied paths.
     */
    private void reportError() {
        if (callback != null) {
            HashMap<String, Object> ret = new HashMap<>();
            ret.put("result", "error");
            callback.invoke(ret);
        }
    }

    /**
     * Accepts an optional leading '+' followed by one or more digits, '-', '#', '*', '.', '(' or
     * ')'. For example "+1(555)555-0100" passes, while "+1 555" fails on the space and "" fails
     * because at least one character is needed. A null argument throws. SmsModule reuses this
     * check.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        Pattern pattern = Pattern.compile("^\\+?[\\d\\-\\#\\*\\.\\(\\)]+$");
        return pattern.matcher(phoneNumber).matches();
    }

    @SuppressLint("MissingPermission")
    private void callPhone() {
        // isEmpty catches null first, which the regex match would otherwise throw on.
        if (TextUtils.isEmpty(phoneNumber) || !isValidPhoneNumber(phoneNumber)) {
            if (callback != null) {
                HashMap<String, Object> ret = new HashMap<>();
                ret.put("result", "error");
                ret.put("message", "illegal number");
                callback.invoke(ret);
            }
            return;
        }
        try {
            // ACTION_CALL dials at once and needs CALL_PHONE, which invoke checks before reaching
            // here. fromParts encodes '#', which a parsed uri would take as its fragment.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWXSDKInstance.getContext().startActivity(intent);
            // Success means only that the call activity was started, not that the call connected.
            if (callback != null) {
                HashMap<String, Object> ret = new HashMap<>();
                ret.put("result", "success");
                callback.invoke(ret);
            }
        } catch (Exception e) {
            if (callback != null) {
                HashMap<String, Object> ret = new HashMap<>();
                ret.put("result", "error");
                ret.put("message", e.getMessage());
                callback.invoke(ret);
            }
        }
    }

    @Override
    public void destroy() {
        // A still-held callback gets an error with message "unknown" when the module is destroyed.
        if (callback != null) {
            HashMap<String, Object> ret = new HashMap<>();
            ret.put("result", "error");
            ret.put("message", "unknown");
            callback.invoke(ret);
        }
    }

    @JSMethod(uiThread = true)
    public void invoke(String phoneNumber, JSCallback callback) {
        this.phoneNumber = phoneNumber;
        this.callback = callback;
        // Runs the call directly when every entry in permissions is already granted, and otherwise
        // asks first.
        if (EasyPermissions.hasPermissions(mWXSDKInstance.getContext(), permissions)) {
            callPhone();
        } else {
            // The context must be an AppCompatActivity or the cast throws. The string resource is
            // the rationale text EasyPermissions shows.
            EasyPermissions.requestPermissions((AppCompatActivity) mWXSDKInstance.getContext(),
                    mWXSDKInstance.getContext().getResources().getString(R.string.galvarix_call_perms),
                    CALL_PERMISSION_REQUEST, permissions);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // For a permanently denied permission, a settings dialog is shown. Confirming it reports
        // an error and cancelling sends nothing. Any other denial reports an error at once.
        if (requestCode == CALL_PERMISSION_REQUEST && EasyPermissions.somePermissionPermanentlyDenied((WXAbstractActivity) mWXSDKInstance.getContext(), perms)) {
            DialogUtils.showPermissionSettingsDialog(mWXSDKInstance.getContext(), new DialogUtils.DialogCallback() {
                @Override
                public void onConfirm(boolean withInput, String inputText) {
                    reportError();
                }

                @Override
                public void onCancel(boolean withInput, String inputText) {
                }
            });
        } else {
            reportError();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Checks again that all permissions are held before calling, not just those in the granted
        // list.
        if (requestCode == CALL_PERMISSION_REQUEST && EasyPermissions.hasPermissions(mWXSDKInstance.getContext(), permissions)) {
            callPhone();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system result to EasyPermissions, which calls the two callbacks above. The
        // parameter permissions shadows the field here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
