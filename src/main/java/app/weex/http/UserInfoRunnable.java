/*
 * Runs on the UI thread once UserInfoCallback posts it, passing the prepared user info and that
 * callback's instance, mode and DialogCallback to showLoginDialog.
 */
package app.weex.http;

import com.alibaba.fastjson.JSONObject;

class UserInfoRunnable implements Runnable {

    final UserInfoCallback userInfoCallback;

    final JSONObject userInfo;

    UserInfoRunnable(UserInfoCallback userInfoCallback, JSONObject userInfo) {
        this.userInfoCallback = userInfoCallback;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        DialogUtils.showLoginDialog(userInfoCallback.sdkInstance, userInfo, userInfoCallback.phoneMode, userInfoCallback.callback);
    }
}
