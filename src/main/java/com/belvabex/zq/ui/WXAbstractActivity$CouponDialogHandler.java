package com.belvabex.zq.ui;

import app.mpk.WeexApi;

/**
 * Claims go to WeexApi.receiveCoupon, and PageCallback handles the reply. Dismissing does nothing.
 */
final class WXAbstractActivity$CouponDialogHandler implements CouponDialog.CouponCallback {
    final WXAbstractActivity activity;

    WXAbstractActivity$CouponDialogHandler(WXAbstractActivity wXAbstractActivity) {
        this.activity = wXAbstractActivity;
    }

    @Override
    public final void onClaim(int id) {
        WeexApi.getInstance().receiveCoupon(id, new WXAbstractActivity$CouponDialogHandler$PageCallback(this));
    }

    @Override
    public final void onDismiss() {
    }
}
