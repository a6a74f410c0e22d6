package com.belvabex.zq.ui;

import app.weex.http.DialogUtils;

/**
 * Carries the toast arguments so that showToastOnUiThread can show the toast on the UI thread.
 */
final class WXAbstractActivity$MessageRunnable implements Runnable {
    final WXAbstractActivity activity;
    final int type;
    final String position;
    final String message;

    WXAbstractActivity$MessageRunnable(WXAbstractActivity wXAbstractActivity, int type, String position, String message) {
        this.activity = wXAbstractActivity;
        this.type = type;
        this.position = position;
        this.message = message;
    }

    @Override
    public final void run() {
        DialogUtils.showToast(this.activity, this.type, this.position, this.message);
    }
}
