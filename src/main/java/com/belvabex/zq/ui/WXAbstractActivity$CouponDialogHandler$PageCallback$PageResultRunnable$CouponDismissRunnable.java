package com.belvabex.zq.ui;

/**
 * Calls flip on the activity's coupon dialog, reached through the page result, the page callback
 * and the handler.
 */
final class WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable$CouponDismissRunnable implements Runnable {
    final WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable pageResult;

    WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable$CouponDismissRunnable(WXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable wXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable) {
        this.pageResult = wXAbstractActivity$CouponDialogHandler$PageCallback$PageResultRunnable;
    }

    @Override
    public final void run() {
        this.pageResult.pageCallback.couponHandler.activity.couponDialog.flip();
    }
}
