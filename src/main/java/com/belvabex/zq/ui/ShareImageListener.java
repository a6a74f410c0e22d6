/*
 * Download callback for the share logo. It stores a successful bitmap in the activity's shareImage
 * and then calls doShare with the share type it was created with.
 */
package com.belvabex.zq.ui;

import android.graphics.Bitmap;

import java.util.Map;

import org.apache.weex.common.WXImageStrategy;

/**
 * Shares once the logo download ends. It acts only while no image is cached; a failed download
 * still shares, with a null image.
 */
final class ShareImageListener implements WXImageStrategy.ImageDownloadListener {
    final WXAbstractActivity activity;
    final int shareType;

    ShareImageListener(WXAbstractActivity activity, int shareType) {
        this.activity = activity;
        this.shareType = shareType;
    }

    @Override
    public final void onImageFinish(String url, Bitmap bitmap, boolean success, Map extra) {
        // A non-null shareImage means a bitmap is already stored; then later downloads neither
        // replace it nor share again.
        if (this.activity.shareImage == null) {
            if (success) {
                this.activity.shareImage = bitmap;
            }
            // Runs whether or not the download worked; on failure shareImage stays null.
            this.activity.doShare(this.shareType);
        }
    }
}
