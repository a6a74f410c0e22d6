package com.belvabex.zq.ui;

import com.alibaba.fastjson.JSONObject;

/**
 * Runs the coupon reply on the UI thread: a claimed coupon turns the dialog to its value, anything
 * else flips it to the failure.
 */
final class WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable implements Runnable {
    final WXAbstractActivity$CouponDialogHandler$PageCallback pageCallback;
    final boolean success;
    final Object result;

    WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable(WXAbstractActivity$CouponDialogHandler$PageCallback pageCallback, boolean success, Object result) {
        this.pageCallback = pageCallback;
        this.success = success;
        this.result = result;
    }

    @Override
    public final void run() {
        if (success && result instanceof JSONObject) {
            new WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable$CouponShowRunnable(this, (JSONObject) result).run();
        } else {
            new WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable$CouponDismissRunnable(this).run();
        }
    }
}
