/*
 * Parses position reports from the map page's script into PositionResult with fastjson and posts
 * them to the main thread. There the single registered listener receives them. listener is read
 * only inside the posted runnable. So the report goes to whichever listener is set when the
 * runnable runs, not when the report arrived.
 */
package com.belvabex.zq.model;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.Feature;

import org.apache.weex.utils.WXLogUtils;

/**
 * The map page's bridge, added to its WebView as "injectedObject". Whenever the map settles, the
 * page's script calls updatePosition with the PositionResult of the point under the map's centre
 * as JSON text, {"regeocode": {"addresscomponent": {"province", "city", "district", "township"},
 * "pois": [{"name", "address", "location": [lng, lat]}]}}; the listener hears it on the main
 * thread.
 */
public class MapJavascriptInterface {

    public interface OnUpdatePositionListener {
        void onUpdatePosition(PositionResult result);
    }

    /**
     * Bound to the main looper, so posted results run on the UI thread whatever thread posted
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnUpdatePositionListener listener;

    public void setOnUpdatePositionListener(OnUpdatePositionListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the page's script on the WebView's bridge thread. Text that is not a position is
     * logged and dropped.
     */
    @JavascriptInterface
    public void updatePosition(String json) {
        final PositionResult result;
        try {
            // SupportNonPublicField lets fastjson fill PositionResult's private fields, which have
            // no setters.
            result = JSON.parseObject(json, PositionResult.class, Feature.SupportNonPublicField);
        } catch (JSONException e) {
            // Only JSONException is caught; such a report is logged and nothing is posted.
            WXLogUtils.e("map position: " + e.getMessage());
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Null or empty text parses to a null result, which is ignored just like an unset
                // listener.
                if (listener != null && result != null) {
                    listener.onUpdatePosition(result);
                }
            }
        });
    }
}
