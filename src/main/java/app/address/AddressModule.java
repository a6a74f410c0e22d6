/*
 * Opens an address-choosing page and relays its answer back to JavaScript. pick stores the
 * callback, marks the options with forSelector and opens the page. onActivityResult later answers
 * that stored callback for REQUEST_PAGE. Only one pending callback is held, so a second pick
 * before a result replaces the first.
 */
package app.address;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.HttpURLConnection;

import app.galvarix.GalvaRixManager;
import galvarix.module.GalvaRixModule;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;

public class AddressModule extends WXSDKEngine.DestroyableModule {

    private JSCallback callback = null;

    @Override
    public void destroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code REQUEST_PAGE is answered here. Other results go to super only.
        if (requestCode == GalvaRixManager.REQUEST_PAGE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A null data intent throws here and is caught, so it ends in the failure
                    // reply below, as does any parse exception.
                    JSONObject result = JSON.parseObject(data.getStringExtra("result"));
                    GalvaRixModule.sendResult(callback, true, HttpURLConnection.HTTP_OK, result, null);
                    return;
                } catch (Exception e) {
                    // do nothing
                }
            }
            // Reached on any non-OK result code or when reading the result fails, and replies 400
            // with "failed".
            GalvaRixModule.sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "failed", null);
        }
    }

    @JSMethod
    public void pick(JSONObject options, JSCallback callback) {
        this.callback = callback;
        // The options map is changed in place before it is passed on, and null options throw here
        // before any page opens.
        options.put("forSelector", true);
        GalvaRixManager.getInstance().openWeexPageFull((Activity) mWXSDKInstance.getContext(), GalvaRixManager.WeexPage.PAGE_CHOOSEADDRESS, null, options, true);
    }

}
