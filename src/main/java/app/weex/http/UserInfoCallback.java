/*
 * Handles the asynchronous user-info result requested by DialogUtils.fetchUserInfo and moves the
 * outcome to the UI thread. On success it edits the returned JSON in place: it fills a default
 * nickname from a string resource, rewrites the avatar through the Weex URI adapter and clamps
 * gender to 0–2. It then posts a UserInfoRunnable that shows the login sheet. Otherwise it shows a
 * failure toast.
 */
package app.weex.http;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.galvarix.GalvaRixManager;
import app.galvarix.core.R;
import app.mpk.IntentExtras;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;

final class UserInfoCallback implements GalvaRixManager.ResultCallback {

    /**
     * The fields are package-private so that UserInfoRunnable can read the instance, mode and
     * callback.
     */
    final Activity activity;

    final WXSDKInstance sdkInstance;

    final boolean phoneMode;

    final DialogUtils.DialogCallback callback;

    UserInfoCallback(Activity activity, WXSDKInstance sdkInstance, boolean phoneMode, DialogUtils.DialogCallback callback) {
        this.activity = activity;
        this.sdkInstance = sdkInstance;
        this.phoneMode = phoneMode;
        this.callback = callback;
    }

    @Override
    public final void onResult(boolean success, int statusCode, Object data, Map<String, String> headers) {
        // A payload that is not a JSONObject takes the failure path even when success is true.
        if (success && (data instanceof JSONObject)) {
            JSONObject userinfo = (JSONObject) data;
            // 昵称
            userinfo.put("nickname", IntentExtras.getStringOrDefault(userinfo, "nickname", activity.getResources().getString(R.string.galvarix_nickname_hint)));
            // 头像
            String avatar = IntentExtras.getStringOrDefault(userinfo, "avatar", null);
            if (!TextUtils.isEmpty(avatar)) {
                // Same scheme handling as the logo in showLoginDialog, so the login sheet can pass
                // the stored avatar straight to the image adapter.
                if (!avatar.startsWith("mposs://")) {
                    avatar = "mposs://" + avatar;
                }
                Uri avatarUri = WXSDKManager.getInstance().getURIAdapter().rewrite(null, null, "image", Uri.parse(avatar));
                userinfo.put("avatar", avatarUri.toString());
            }
            // 性别，超出 0~2 时按 2 处理
            int gender = IntentExtras.getInt(userinfo, "gender", 2);
            // Missing or out-of-range values become 2, e.g. 5 → 2 and -1 → 2, while 0, 1 and 2 are
            // kept.
            if (gender < 0 || gender > 2) {
                gender = 2;
            }
            userinfo.put("gender", gender);
            // 显示登录对话框
            activity.runOnUiThread(new UserInfoRunnable(this, userinfo));
        } else {
            // runOnUiThread runs the toast at once if already on the UI thread, and otherwise
            // posts it there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showToast(activity, Toast.LENGTH_SHORT, "bottom", activity.getResources().getString(R.string.galvarix_get_userinfo_failed));
                }
            });
        }
    }
}
