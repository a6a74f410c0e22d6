/*
 * Stand-in for the web-view adapter (short name n) a page hands Weex: it answers the web view's
 * requests (a) and is the page script's finish() bridge.
 */
package org.apache.weex.h;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface n {
    WebResourceResponse a(WebView view, String url);

    void finish();
}
