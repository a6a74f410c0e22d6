/*
 * Stand-in for the web-view adapter a page hands Weex: it answers the web view's
 * requests (shouldInterceptRequest) and is the page script's finish() bridge.
 */
package org.apache.weex.adapter;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface IWXWebViewAdapter {
    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    void finish();
}
