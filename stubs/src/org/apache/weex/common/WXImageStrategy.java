/* Stand-in for Weex's WXImageStrategy: how an image is loaded and who hears of it. */
package org.apache.weex.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;

public class WXImageStrategy {
    public int placeHolderResource;
    public String instanceId;
    private ImageDownloadListener imageDownloadListener;
    private ImageListener imageListener;

    public WXImageStrategy() {
    }

    public WXImageStrategy(String instanceId) {
        this.instanceId = instanceId;
    }

    public ImageDownloadListener getImageDownloadListener() {
        return imageDownloadListener;
    }

    public void setImageDownloadListener(ImageDownloadListener listener) {
        this.imageDownloadListener = listener;
    }

    public ImageListener getImageListener() {
        return imageListener;
    }

    public void setImageListener(ImageListener listener) {
        this.imageListener = listener;
    }

    public interface ImageDownloadListener {
        void onImageFinish(String url, Bitmap bitmap, boolean success, Map extra);
    }

    public interface ImageListener {
        void onImageFinish(String url, ImageView imageView, boolean result, Map extra);
    }
}
