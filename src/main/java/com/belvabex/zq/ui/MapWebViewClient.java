/*
 * Keeps every link the map page follows inside the same WebView. Once a page finishes loading, it
 * dismisses the activity's loading dialog if that dialog is still showing.
 */
package com.belvabex.zq.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MapWebViewClient extends WebViewClient {
    final WXMapActivity activity;
    MapWebViewClient(WXMapActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }
}
