/*
 * Stand-in for the image loader Weex is given: reads http(s) addresses with HttpURLConnection and
 * files or file:// addresses from disk, decodes them with BitmapFactory on a background thread,
 * and reports on the main thread.
 */
package org.apache.weex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;

public class DefaultImgLoaderAdapter implements IWXImgLoaderAdapter {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    static Bitmap load(String url) {
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return null;
        }
    }

    private void fetch(final String url, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = TextUtils.isEmpty(url) ? null : load(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(bitmap);
                    }
                });
            }
        });
    }

    @Override
    public void downloadImage(Context context, final String url, WXImageQuality quality, final WXImageStrategy strategy) {
        fetch(url, new Callback() {
            @Override
            public void done(Bitmap bitmap) {
                if (strategy != null && strategy.getImageDownloadListener() != null) {
                    strategy.getImageDownloadListener().onImageFinish(url, bitmap, bitmap != null, new HashMap());
                }
            }
        });
    }

    @Override
    public void setImage(Context context, final String url, final ImageView view, WXImageQuality quality, final WXImageStrategy strategy) {
        if (strategy != null && strategy.placeHolderResource != 0) {
            view.setImageResource(strategy.placeHolderResource);
        }
        fetch(url, new Callback() {
            @Override
            public void done(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
                if (strategy != null && strategy.getImageListener() != null) {
                    strategy.getImageListener().onImageFinish(url, view, bitmap != null, new HashMap());
                }
            }
        });
    }

    private interface Callback {
        void done(Bitmap bitmap);
    }
}
