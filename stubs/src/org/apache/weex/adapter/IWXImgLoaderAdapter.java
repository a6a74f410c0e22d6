/* Stand-in for Weex's IWXImgLoaderAdapter: loads an image (a) or loads it into a view (b). */
package org.apache.weex.adapter;

import android.content.Context;
import android.widget.ImageView;

import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;

public interface IWXImgLoaderAdapter {
    void a(Context context, String url, WXImageQuality quality, WXImageStrategy strategy);

    void b(Context context, String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy);
}
