/*
 * Last link for a successful claim: it turns the activity's coupon dialog to its back and writes
 * the claimed value from the reply.
 */
package com.belvabex.zq.ui;

import com.alibaba.fastjson.JSONObject;

/**
 * Updates the open coupon dialog. couponDialog was set in showCouponDialog before this callback
 * chain was created, and a missing couponvalue reads as 0.
 */
final class CouponShowRunnable implements Runnable {
    final JSONObject couponInfo;
    final CouponClaimResultRunnable claimResult;

    CouponShowRunnable(CouponClaimResultRunnable claimResult, JSONObject couponInfo) {
        this.claimResult = claimResult;
        this.couponInfo = couponInfo;
    }

    @Override
    public final void run() {
        this.claimResult.claimCallback.couponHandler.activity.couponDialog.showClaimedCoupon();
        // Example: reply {"couponvalue":20} puts 20 into the value text.
        this.claimResult.claimCallback.couponHandler.activity.couponDialog.setCouponValue(this.couponInfo.getIntValue("couponvalue"));
    }
}
