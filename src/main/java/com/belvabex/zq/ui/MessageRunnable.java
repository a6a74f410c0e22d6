/*
 * Holds one toast's activity, duration, placement and text in final fields and passes them
 * unchanged to DialogUtils.showToast when the runnable is run.
 */
package com.belvabex.zq.ui;

import app.weex.http.DialogUtils;

/**
 * Carries the toast arguments so that showToastOnUiThread can show the toast on the UI thread.
 */
final class MessageRunnable implements Runnable {
    final WXAbstractActivity activity;
    final int duration;
    final String placement;
    final String message;

    MessageRunnable(WXAbstractActivity activity, int duration, String placement, String message) {
        this.activity = activity;
        this.duration = duration;
        this.placement = placement;
        this.message = message;
    }

    @Override
    public final void run() {
        // Duration and placement go through as given; DialogUtils decides what they mean.
        DialogUtils.showToast(this.activity, this.duration, this.placement, this.message);
    }
}
