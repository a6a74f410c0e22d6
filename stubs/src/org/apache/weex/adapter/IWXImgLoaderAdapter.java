/* Stand-in for Weex's IWXImgLoaderAdapter: downloads an image (downloadImage) or loads it into a view (setImage). */
package org.apache.weex.adapter;

import android.content.Context;
import android.widget.ImageView;

import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;

public interface IWXImgLoaderAdapter {
    void downloadImage(Context context, String url, WXImageQuality quality, WXImageStrategy strategy);

    void setImage(Context context, String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy);
}
