/*
 * Answers the WebView's geolocation prompt without showing one, granting the origin exactly when
 * the fine location permission is held.
 */
package com.belvabex.zq.ui;

import android.Manifest;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Lets the map page find the device's position when the app holds the location permission that
 * the map module asked for before opening the picker.
 */
final class MapWebChromeClient extends WebChromeClient {
    final WXMapActivity activity;

    MapWebChromeClient(WXMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The last argument, false, means the answer is not remembered, so every prompt is checked
        // against the current permission again.
        callback.invoke(origin, EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION), false);
    }
}
