/*
 * Second link of the chain, run on the UI thread, that chooses between showing the coupon and
 * showing the failure.
 */
package com.belvabex.zq.ui;

import com.alibaba.fastjson.JSONObject;

/**
 * Runs the coupon reply on the UI thread: a claimed coupon turns the dialog to its value, anything
 * else flips it to the failure.
 */
final class CouponClaimResultRunnable implements Runnable {
    final CouponClaimCallback claimCallback;
    final boolean success;
    final Object result;

    CouponClaimResultRunnable(CouponClaimCallback claimCallback, boolean success, Object result) {
        this.claimCallback = claimCallback;
        this.success = success;
        this.result = result;
    }

    @Override
    public final void run() {
        // success alone is not enough: a body that is not a JSON object, such as text or an array,
        // is also treated as a failure.
        if (success && result instanceof JSONObject) {
            // The next runnable is run directly, not posted, because this already runs on the UI
            // thread.
            new CouponShowRunnable(this, (JSONObject) result).run();
        } else {
            new CouponFailedRunnable(this).run();
        }
    }
}
