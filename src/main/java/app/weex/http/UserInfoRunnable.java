package app.weex.http;

import com.alibaba.fastjson.JSONObject;

/**
 * Shows the login dialog on the UI thread with the prepared user info and the options held by the
 * callback.
 */
class UserInfoRunnable implements Runnable {

    final UserInfoCallback outer;

    final JSONObject userInfo;

    UserInfoRunnable(UserInfoCallback outer, JSONObject userInfo) {
        this.outer = outer;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        DialogUtils.showLoginDialog(outer.sdkInstance, userInfo, outer.phoneMode, outer.callback);
    }
}
