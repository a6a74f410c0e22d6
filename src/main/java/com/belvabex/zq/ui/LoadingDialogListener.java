/*
 * Cancel listener for the map page's loading dialog. On cancel it finishes the whole map activity,
 * not only the dialog.
 */
package com.belvabex.zq.ui;

import android.content.DialogInterface;

/**
 * Backing out of the map page's loading dialog leaves the picker without a choice.
 */
final class LoadingDialogListener implements DialogInterface.OnCancelListener {
    final WXMapActivity activity;

    LoadingDialogListener(WXMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
