/*
 * Static helpers that build a route deep link for one of three map packages and open it with an
 * ACTION_VIEW intent bound to that package. Each navigate method checks first that its package is
 * installed and does nothing otherwise. The destination name is appended exactly as given, and the
 * coordinates are written as Java's default double text.
 */
package app.weex.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.mpk.AppUtils;

public final class MapAppLauncher {
    /**
     * These package names are used both for the install check and for Intent.setPackage, so the
     * view intent resolves only inside that app.
     */
    private static final String AMAP_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    private static final String TENCENT_PACKAGE = "com.tencent.map";

    private static boolean isAmapInstalled(Context context) {
        return AppUtils.isInstalled(context, AMAP_PACKAGE);
    }

    private static boolean isBaiduInstalled(Context context) {
        return AppUtils.isInstalled(context, BAIDU_PACKAGE);
    }

    private static boolean isTencentInstalled(Context context) {
        return AppUtils.isInstalled(context, TENCENT_PACKAGE);
    }

    private static void navigateWithAmap(Context context, double latitude,
            double longitude, String name) {
        if(isAmapInstalled(context)) {
            String uri = new StringBuilder()
                .append("amapuri://route/plan?sourceApplication=")
                .append(AppUtils.getAppSource(context, context.getPackageName()))
                .append("&dlat=")
                .append(latitude)
                .append("&dlon=")
                .append(longitude)
                .append("&dname=")
                .append(name)
                .append("&dev=0")
                .append("&t=0")
                .toString();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(AMAP_PACKAGE);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        }
    }

    private static void navigateWithBaidu(Context context, double latitude,
                                          double longitude, String name) {
        if(isBaiduInstalled(context)) {
            // The destination is written as "latlng:lat,lon|name:..." with coord_type gcj02. For
            // example, 31.2, 121.5 and A give "...destination=latlng:31.2,121.5|name:A".
            String uri = new StringBuilder()
                    .append("baidumap://map/direction?mode=driving&coord_type=gcj02&destination=latlng:")
                    .append(latitude)
                    .append(",")
                    .append(longitude)
                    .append("|name:")
                    .append(name)
                    .toString();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(BAIDU_PACKAGE);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        }
    }

    private static void navigateWithTencent(Context context, double latitude,
                                            double longitude, String name) {
        if(isTencentInstalled(context)) {
            // The name goes into "to" and the coordinates into "tocoord" as "lat,lon"; "referer"
            // carries the source value that AppUtils returns for this app's package.
            String uri = new StringBuilder()
                    .append("qqmap://map/routeplan?type=drive&policy=0&referer=")
                    .append(AppUtils.getAppSource(context, context.getPackageName()))
                    .append("&to=")
                    .append(name)
                    .append("&tocoord=")
                    .append(latitude)
                    .append(",")
                    .append(longitude)
                    .toString();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(TENCENT_PACKAGE);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        }
    }
}
