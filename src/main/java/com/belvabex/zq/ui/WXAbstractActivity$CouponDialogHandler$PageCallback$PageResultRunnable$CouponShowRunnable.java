package com.belvabex.zq.ui;

import com.alibaba.fastjson.JSONObject;

/**
 * Updates the open coupon dialog. couponDialog was set in showCouponDialog before this callback
 * chain was created, and a missing couponvalue reads as 0.
 */
final class WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable$CouponShowRunnable implements Runnable {
    final JSONObject couponInfo;
    final WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable pageResult;

    WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable$CouponShowRunnable(WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable wXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable, JSONObject jSONObject) {
        this.pageResult = wXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable;
        this.couponInfo = jSONObject;
    }

    @Override
    public final void run() {
        this.pageResult.pageCallback.couponHandler.activity.couponDialog.slideBackTopAway();
        this.pageResult.pageCallback.couponHandler.activity.couponDialog.setCouponValue(this.couponInfo.getIntValue("couponvalue"));
    }
}
