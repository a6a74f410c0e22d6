/*
 * Stand-in for Weex's URIAdapter: rewrites an address a page uses (image, request ...) before it
 * is loaded. The app gives its own through InitConfig.
 */
package org.apache.weex.adapter;

import android.net.Uri;

import org.apache.weex.WXSDKInstance;

public interface URIAdapter {
    Uri rewrite(WXSDKInstance instance, String type, Uri uri);

    Uri rewrite(WXSDKInstance instance, String bizId, String type, Uri uri);
}
