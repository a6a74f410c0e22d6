/*
 * Weex module that lets a script move between pages and change the hosting activity's title bar.
 * push parses a JSON string, starts a page activity that carries the current parameters and
 * instance id, and can finish the current page; pop finishes the current activity. push, pop and
 * setNavBarHidden answer with the SUCCESS_RESULT or FAILED_RESULT strings. Most other methods act
 * only when the context is the expected activity type and otherwise do nothing, and several also
 * return early when the appcompat class cannot be loaded.
 */
package app.weex.navigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvabex.zq.ui.WXAbstractActivity;
import com.belvabex.zq.ui.WXHostActivity;
import com.belvabex.zq.ui.WXPageActivity;

import app.mpk.IntentExtras;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.WXBridgeManager;
import org.apache.weex.common.WXModule;
import org.apache.weex.utils.WXLogUtils;

public class NavigatorModule extends WXModule  {

    /**
     * Extra key under which push passes the current instance id to the new page.
     */
    private static final String INSTANCE_ID_KEY = "instanceId";
    private static final String LOG_TAG = "Navigator";
    private static final String PAGE_KEY = "page";

    /**
     * Sent as the whole callback payload, not wrapped in a map.
     */
    public static final String SUCCESS_RESULT = "success";
    public static final String FAILED_RESULT = "failed";

    /**
     * Added as a category to each intent that push builds.
     */
    public static final String CATEGORY_GALVARIX = "com.belvabex.android.intent.category.GALVARIX";

    /**
     * Returns true only for mode 0 (show) or 1 (hide) when the activity has a support action bar;
     * other modes change nothing and return false. The cast still throws if the context is not an
     * AppCompatActivity, and setNavBarHidden catches that.
     */
    private static boolean setActionBarHidden(Context c, int mode) {
        boolean ok = false;

        boolean useAndroidx = true;
        try {
            Class.forName("androidx.appcompat.app.AppCompatActivity");
        } catch (ClassNotFoundException e) {
            useAndroidx = false;
        }

        ActionBar actionBar;

        if(useAndroidx) {
            AppCompatActivity activity = (AppCompatActivity)c;
            actionBar = activity.getSupportActionBar();
            if(actionBar != null) {
                switch(mode) {
                    case 0:
                        actionBar.show();
                        ok = true;
                        break;
                    case 1:
                        actionBar.hide();
                        ok = true;
                        break;
                    default:
                        break;
                }
            }
        }

        return ok;
    }

    @JSMethod(uiThread = true)
    public void push(String args, JSCallback callback) {

        // Null or empty args skip parsing and report FAILED_RESULT.
        if (!TextUtils.isEmpty(args)) {
            try {
                JSONObject params = JSON.parseObject(args);
                String url = params.getString(PAGE_KEY);
                // A missing or empty "page" opens nothing and reports FAILED_RESULT.
                if(TextUtils.isEmpty(url)) {
                    if(callback != null) {
                        callback.invoke(FAILED_RESULT);
                    }
                    return;
                }

                Intent intent;
                // The host activity is used when the page already runs inside one, or when this
                // instance's mp id equals the fixed id string; in every other case WXPageActivity
                // is opened.
                if(mWXSDKInstance.getContext() instanceof WXHostActivity ||
                        "MPAAABbIOm47QOm36thkOc".equals(mWXSDKInstance.getMpId())) {
                    intent = new Intent(mWXSDKInstance.getContext(), WXHostActivity.class);
                } else {
                    intent = new Intent(mWXSDKInstance.getContext(), WXPageActivity.class);
                }
                intent.addCategory(CATEGORY_GALVARIX);
                // Both the instance's mp params and the parsed push params are handed to
                // IntentExtras, which decides what the intent carries.
                IntentExtras.putExtras(intent, mWXSDKInstance.getMpParams(), params);
                // pass the current instance id
                intent.putExtra(INSTANCE_ID_KEY, mWXSDKInstance.getInstanceId());
                mWXSDKInstance.getContext().startActivity(intent);

                // getBooleanValue gives false when "finish" is absent. Finishing happens after
                // startActivity and casts the context to WXAbstractActivity.
                boolean finish = params.getBooleanValue("finish");
                if(finish) {
                    ((WXAbstractActivity)mWXSDKInstance.getContext()).finishDelayed();
                }

                // Any exception, such as a JSON parse error or a failed cast, is logged and
                // reported as FAILED_RESULT. If the failure happens in the finish step, the new
                // page has already started.
                if(callback != null) {
                    callback.invoke(SUCCESS_RESULT);
                }
            } catch (Exception e) {
                WXLogUtils.eTag(LOG_TAG, e);
                if(callback != null) {
                    callback.invoke(FAILED_RESULT);
                }
            }
        } else {
            if(callback != null) {
                callback.invoke(FAILED_RESULT);
            }
        }
    }

    @JSMethod(uiThread = true)
    // constraints: the execution of method is UI thread.
    public void pop(String args, JSCallback callback) {
        // The callback runs before finish(), and args is not read. A context that is not an
        // Activity reports FAILED_RESULT.
        if(mWXSDKInstance.getContext() instanceof Activity) {
            if(callback != null) {
                callback.invoke(SUCCESS_RESULT);
            }
            ((Activity)mWXSDKInstance.getContext()).finish();
        } else {
            if(callback != null) {
                callback.invoke(FAILED_RESULT);
            }
        }
    }

    @JSMethod
    public void getPageParams(@NonNull JSCallback callback) {
        // A missing page-params object is sent as an empty JSON object, so the script always
        // receives an object.
        if(callback != null) {
            final JSONObject data =
                mWXSDKInstance.getPageParams() != null ? mWXSDKInstance.getPageParams() : new JSONObject();
            callback.invoke(data);
        }
    }

    @JSMethod
    public void getMpParams(@NonNull JSCallback callback) {
        if(callback != null) {
            // Falls back to an empty object; the four keys below are removed before the data is
            // passed to the callback.
            final JSONObject data = mWXSDKInstance.getMpParams() != null ?
                    mWXSDKInstance.getMpParams() : new JSONObject();
            // Remove sensitive data
            data.remove("secretkey");
            data.remove("cryptokey");
            data.remove("address");
            data.remove("hash");
            callback.invoke(data);
        }
    }

    @JSMethod
    public void setResult(JSONObject obj, JSCallback callback) {
        // Only a WXHostActivity gets a result: obj is serialized into the "result" extra with
        // RESULT_OK. The callback is never invoked.
        if(mWXSDKInstance.getContext() instanceof WXHostActivity) {
            WXHostActivity hostActivity = (WXHostActivity)mWXSDKInstance.getContext();

            Intent intent = new Intent();
            intent.putExtra("result", obj.toJSONString());
            hostActivity.setResult(Activity.RESULT_OK, intent);
        }
    }

    @JSMethod(uiThread = true)
    // constraints: the execution of method is UI thread.
    public void setNavBarTitle(String title) {

        // Without the appcompat class this returns with no change; otherwise only a
        // WXAbstractActivity gets the title.
        boolean hasAndroidx = true;
        try {
            Class.forName("androidx.appcompat.app.AppCompatActivity");
        } catch (ClassNotFoundException e) {
            hasAndroidx = false;
        }
        if(!hasAndroidx) {
            return;
        }

        if(mWXSDKInstance.getContext() instanceof WXAbstractActivity) {
            WXAbstractActivity activity =
                    (WXAbstractActivity)mWXSDKInstance.getContext();
            activity.setTitle(title);
        }
    }

    @JSMethod(uiThread = true)
    // constraints: the execution of method is UI thread.
    public void showNavBarIndicator() {

        // The indicator is the activity's loading view, shown through showLoading; same appcompat
        // and type checks as setNavBarTitle.
        boolean hasAndroidx = true;
        try {
            Class.forName("androidx.appcompat.app.AppCompatActivity");
        } catch (ClassNotFoundException e) {
            hasAndroidx = false;
        }
        if(!hasAndroidx) {
            return;
        }

        if(mWXSDKInstance.getContext() instanceof WXAbstractActivity) {
            WXAbstractActivity activity =
                    (WXAbstractActivity)mWXSDKInstance.getContext();
            activity.showLoading();
        }
    }

    @JSMethod(uiThread = true)
    // constraints: the execution of method is UI thread.
    public void hideNavBarIndicator() {

        // Hides the loading view through hideLoading under the same checks.
        boolean hasAndroidx = true;
        try {
            Class.forName("androidx.appcompat.app.AppCompatActivity");
        } catch (ClassNotFoundException e) {
            hasAndroidx = false;
        }
        if(!hasAndroidx) {
            return;
        }

        if(mWXSDKInstance.getContext() instanceof WXAbstractActivity) {
            WXAbstractActivity activity =
                    (WXAbstractActivity)mWXSDKInstance.getContext();
            activity.hideLoading();
        }
    }

    @JSMethod(uiThread = true)
    public void setBackButtonVisible(boolean visible) {
        // Unlike its neighbors, this method has no appcompat check; only the activity type is
        // tested.
        if(mWXSDKInstance.getContext() instanceof WXAbstractActivity) {
            WXAbstractActivity activity =
                    (WXAbstractActivity)mWXSDKInstance.getContext();
            if(visible) {
                activity.showBackButton();
            } else {
                activity.hideBackButton();
            }
        }
    }

    @JSMethod(uiThread = true)
    public void setupTitleBarTheme(JSONObject theme) {

        // Same appcompat guard; the theme object is passed as is to applyTheme.
        boolean hasAndroidx = true;
        try {
            Class.forName("androidx.appcompat.app.AppCompatActivity");
        } catch (ClassNotFoundException e) {
            hasAndroidx = false;
        }
        if(!hasAndroidx) {
            return;
        }

        if(mWXSDKInstance.getContext() instanceof WXAbstractActivity) {
            WXAbstractActivity activity =
                    (WXAbstractActivity)mWXSDKInstance.getContext();
            activity.applyTheme(theme, true);
        }
    }

    /**
     * callback here is a callback id string, not a JSCallback. The result is sent through
     * WXBridgeManager with this instance's id on every path, including failure.
     */
    @JSMethod
    public void setNavBarHidden(String args, String callback) {
        String result = FAILED_RESULT;
        try {
            JSONObject params = JSON.parseObject(args);
            // "hidden" must be present and numeric: 0 shows the bar, 1 hides it. Empty args, a
            // missing value or a host without an appcompat bar reach the catch below and report
            // FAILED_RESULT.
            int mode = params.getInteger("hidden");
            if(setActionBarHidden(mWXSDKInstance.getContext(), mode)) {
                result = SUCCESS_RESULT;
            }
        } catch (Exception e) {
            WXLogUtils.e(LOG_TAG, WXLogUtils.getStackTrace(e));
        }

        WXBridgeManager.getInstance().callback(
                mWXSDKInstance.getInstanceId(), callback, result);
    }

    @JSMethod
    public void addRightMenu(JSONObject url) {
        // The url object is given to the host activity as a navigation item; any other context
        // ignores the call.
        if(mWXSDKInstance.getContext() instanceof WXHostActivity) {
            WXHostActivity hostActivity =
                    (WXHostActivity)mWXSDKInstance.getContext();
            hostActivity.addNavItem(url);
        }
    }

    @JSMethod
    public void removeRightMenu() {
        // Clears all navigation items on the host activity; other contexts ignore the call.
        if(mWXSDKInstance.getContext() instanceof WXHostActivity) {
            WXHostActivity hostActivity =
                    (WXHostActivity)mWXSDKInstance.getContext();
            hostActivity.clearNavItems();
        }
    }
}
