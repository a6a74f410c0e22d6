/*
 * The callback the coupon dialog reports to. A claim starts the coupon request with a new
 * CouponClaimCallback. That callback keeps this handler, and through it the activity, for the
 * reply chain.
 */
package com.belvabex.zq.ui;

import app.mpk.WeexApi;

/**
 * Claims go to WeexApi.receiveCoupon, and CouponClaimCallback handles the reply. Dismissing does nothing.
 */
final class CouponDialogHandler implements CouponDialog.CouponCallback {
    final WXAbstractActivity activity;

    CouponDialogHandler(WXAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClaim(int id) {
        // Each tap on claim sends a new request with its own reply chain.
        WeexApi.getInstance().receiveCoupon(id, new CouponClaimCallback(this));
    }

    @Override
    public final void onDismiss() {
    }
}
