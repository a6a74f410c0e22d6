package com.belvabex.zq.ui;

import app.galvarix.GalvaRixManager;

import java.util.Map;

/**
 * Moves the coupon reply onto the UI thread, passing on only success and result; code and headers
 * are dropped.
 */
final class WXAbstractActivity$CouponDialogHandler$PageCallback implements GalvaRixManager.ResultCallback {
    final WXAbstractActivity$CouponDialogHandler couponHandler;

    WXAbstractActivity$CouponDialogHandler$PageCallback(WXAbstractActivity$CouponDialogHandler wXAbstractActivity$CouponDialogHandler) {
        this.couponHandler = wXAbstractActivity$CouponDialogHandler;
    }

    @Override
    public final void onResult(boolean success, int code, Object result, Map<String, String> headers) {
        this.couponHandler.activity.runOnUiThread(new WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable(this, success, result));
    }
}
