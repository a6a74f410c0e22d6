/*
 * Shows a mini-program's about page. On a successful JSON response it copies the address,
 * cryptokey and hash fields into the shared params map, refreshes the title and hands params to
 * the Weex view in place of the raw result. Any other response passes through unchanged. Forward
 * navigation slides new screens in from the right, and finishing slides this page out to the
 * right.
 */
package com.belvabex.zq.ui;

import android.content.Intent;
import android.view.View;

import app.galvarix.sdk.R;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class WXMpAboutActivity extends WXAbstractActivity {
    @Override
    protected void handlePageResult(boolean isOK, int errorCode, Object result, Map<String, String> data) {
        // A response that arrives while there is no Weex view is dropped without notifying
        // anything.
        if (weexView == null) {
            return;
        }
        // A successful result that is not a JSONObject takes the else branch, so the view gets the
        // raw result and params is left untouched.
        if (isOK && result instanceof JSONObject) {
            JSONObject json = (JSONObject) result;

            copyNonEmptyField(json, params, "address");
            copyNonEmptyField(json, params, "cryptokey");
            copyNonEmptyField(json, params, "hash");

            applyTitle();
            // The view receives params rather than result, so any other field of the response is
            // visible to it only if params already holds it.
            weexView.handleResponse(isOK, errorCode, params, data);
        } else {
            weexView.handleResponse(isOK, errorCode, result, data);
        }
    }

    @Override
    protected View createRightButtons() {
        // Returning null leaves the toolbar without right-hand buttons.
        return null;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(
                R.anim.galvarix_slide_right_in,
                R.anim.galvarix_slide_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(
                R.anim.galvarix_slide_right_in,
                R.anim.galvarix_slide_left_out);
    }

    @Override
    public void finish() {
        super.finish();
        // This reverses the forward slide so the page leaves the way it came in.
        overridePendingTransition(
                R.anim.galvarix_slide_left_in,
                R.anim.galvarix_slide_right_out);
    }
}
