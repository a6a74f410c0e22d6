/*
 * Lets JavaScript scan a code with a scanner activity and receive the scanned text through a
 * callback. scan stores the callback and starts the scanner with a title and a base64 flag.
 * onActivityResult answers only for REQUEST_SCAN: "success" with the text under "data", or
 * "cancel". destroy answers "cancel" to a callback still waiting when the module is torn down, so
 * every stored callback is invoked at most once.
 */
package app.scan;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.belvabex.zq.ui.WXAbstractActivity;
import com.belvabex.zq.ui.WXScanActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;

import app.galvarix.R;
import app.mpk.IntentExtras;

public class ScanModule extends WXSDKEngine.DestroyableModule {

    private static final int REQUEST_SCAN = 1;

    private static final String VALUE_SUCCESS = "success";
    private static final String VALUE_CANCEL = "cancel";
    private static final String KEY_RESULT = "result";
    private static final String KEY_DATA = "data";

    /**
     * Replaced by each scan call, so an earlier unanswered callback is dropped without a reply.
     */
    private JSCallback pendingCallback = null;

    @Override
    public void destroy() {
        // Clearing after the invoke keeps a later onActivityResult from answering the same
        // callback a second time.
        if (pendingCallback != null) {
            final Map<String, Object> map = new HashMap<>();
            map.put(KEY_RESULT, VALUE_CANCEL);
            pendingCallback.invoke(map);
            pendingCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the base class see the result first; only REQUEST_SCAN is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            final Map<String, Object> map = new HashMap<>();
            if (resultCode == Activity.RESULT_OK) {
                map.put(KEY_RESULT, VALUE_SUCCESS);
                // A RESULT_OK with no intent still reports "success", but with no "data" key.
                if (data != null) {
                    map.put(KEY_DATA, data.getStringExtra("result"));
                }
            } else {
                map.put(KEY_RESULT, VALUE_CANCEL);
            }

            if (pendingCallback != null) {
                pendingCallback.invoke(map);
                pendingCallback = null;
            }
        }
    }

    @JSMethod
    public void scan(JSONObject obj, JSCallback callback) {
        // Stored before the activity starts, so the result or destroy can reach it.
        this.pendingCallback = callback;

        final Intent intent = new Intent(mWXSDKInstance.getContext(), WXScanActivity.class);
        final JSONObject param = new JSONObject();
        param.put("title", mWXSDKInstance.getContext().getString(R.string.galvarix_scan));
        IntentExtras.putExtras(intent, mWXSDKInstance.getMpParams(), param);

        // getBooleanValue yields false when "base64" is absent, so the scanner gets an explicit
        // false.
        intent.putExtra("base64", obj.getBooleanValue("base64"));
        ((WXAbstractActivity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_SCAN);
    }

}
