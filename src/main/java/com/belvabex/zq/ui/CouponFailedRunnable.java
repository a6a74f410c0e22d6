/*
 * Last link for a failed claim, run on the UI thread by CouponClaimResultRunnable.
 */
package com.belvabex.zq.ui;

/**
 * Calls showClaimFailed on the activity's coupon dialog, reached through the claim result, the claim
 * callback and the handler.
 */
final class CouponFailedRunnable implements Runnable {
    final CouponClaimResultRunnable claimResult;

    CouponFailedRunnable(CouponClaimResultRunnable claimResult) {
        this.claimResult = claimResult;
    }

    @Override
    public final void run() {
        // couponDialog must be non-null and its views created, or this call throws.
        this.claimResult.claimCallback.couponHandler.activity.couponDialog.showClaimFailed();
    }
}
