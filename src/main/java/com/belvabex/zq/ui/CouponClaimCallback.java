/*
 * First link of the coupon reply chain. The HTTP result arrives on the client's thread and is
 * posted to the activity's UI thread as a CouponClaimResultRunnable. That runnable keeps this
 * callback so later links can reach couponHandler.activity.
 */
package com.belvabex.zq.ui;

import app.galvarix.GalvaRixManager;

import java.util.Map;

/**
 * Moves the coupon reply onto the UI thread, passing on only success and result; code and headers
 * are dropped.
 */
final class CouponClaimCallback implements GalvaRixManager.ResultCallback {
    final CouponDialogHandler couponHandler;

    CouponClaimCallback(CouponDialogHandler couponHandler) {
        this.couponHandler = couponHandler;
    }

    @Override
    public final void onResult(boolean success, int code, Object result, Map<String, String> headers) {
        this.couponHandler.activity.runOnUiThread(new CouponClaimResultRunnable(this, success, result));
    }
}
