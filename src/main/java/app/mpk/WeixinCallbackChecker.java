/*
 * Checks whether the app declares a WeChat callback activity. It scans its own manifest activities
 * for a name containing ".wxapi.WXEntryActivity" and logs the outcome.
 */
package app.mpk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.apache.weex.utils.WXLogUtils;

/**
 * 检测微信回调
 */
public final class WeixinCallbackChecker {

    public static boolean hasWeixinCallback(Context context) throws PackageManager.NameNotFoundException {
        // GET_ACTIVITIES is needed for packageInfo.activities to be filled. NameNotFoundException
        // passes on to the caller.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        ActivityInfo[] activities = packageInfo.activities;
        for (ActivityInfo activityInfo : activities) {
            String name = activityInfo.name;
            if (name.contains(".wxapi.WXEntryActivity")) {
                WXLogUtils.d("galvarix", "check weixin callbak activity ok.");
                return true;
            }
        }
        WXLogUtils.e("galvarix", "check weixin callbak activity failed.");
        return false;
    }
}
