/*
 * Handles the map-chooser dialog built by LocationModule. It stores the destination captured when
 * the dialog was built, and when a row is clicked it opens the matching map app with a route deep
 * link to that destination. Only onItemClick does anything; onMessage and onCancel are empty.
 */
package app.weex.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

import app.R;
import app.mpk.AppUtils;
import app.dialog.DialogHelper;

final class NavigationMapListener implements DialogHelper.Callback {
    final LocationModule locationModule;
    /**
     * All fields are final and set once, so every click uses the values from the moment the dialog
     * was built.
     */
    final Context context;
    final double latitude;
    final double longitude;
    final String name;

    /**
     * Takes latitude before longitude; LocationModule reads lon first but passes lat, lon in this
     * order.
     */
    NavigationMapListener(LocationModule locationModule, Context context,
            double latitude, double longitude, String name) {
        this.locationModule = locationModule;
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onItemClick(int which, String name) {
        // The rows list only the installed apps, so the chosen row's label picks the app: 0, 1
        // and 2 are the three packages in the order they are checked. Each branch checks
        // installation again before starting the app.
        which = Arrays.asList(context.getString(R.string.galvarix_map_amap),
                context.getString(R.string.galvarix_map_baidu),
                context.getString(R.string.galvarix_map_tencent)).indexOf(name);
        // The incoming index is overwritten by the label lookup. A label not in the list, such as
        // the cancel row, gives -1 and falls through the switch without opening anything.
        switch(which) {
            case 0:
                if(AppUtils.isInstalled(context, "com.autonavi.minimap")) {
                    // With latitude 39.9, longitude 116.4 and name X this gives
                    // "...&dlat=39.9&dlon=116.4&dname=X&dev=0&t=0". The name is encoded, as in each uri below.
                    String uri = new StringBuilder()
                        .append("amapuri://route/plan?sourceApplication=")
                        .append(AppUtils.getAppSource(context, context.getPackageName()))
                        .append("&dlat=")
                        .append(latitude)
                        .append("&dlon=")
                        .append(longitude)
                        .append("&dname=")
                        .append(Uri.encode(this.name))
                        .append("&dev=0")
                        .append("&t=0")
                        .toString();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // setPackage limits the intent to the checked app, so another app cannot
                    // handle the link.
                    intent.setPackage("com.autonavi.minimap");
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                }
                break;
            case 1:
                if(AppUtils.isInstalled(context, "com.baidu.BaiduMap")) {
                    // With latitude 39.9, longitude 116.4 and the name "A B", the link ends
                    // "destination=latlng:39.9,116.4|name:A%20B", since Uri.encode turns the space
                    // into %20.
                    String uri = new StringBuilder()
                            .append("baidumap://map/direction?mode=driving&coord_type=gcj02&destination=latlng:")
                            .append(latitude)
                            .append(",")
                            .append(longitude)
                            .append("|name:")
                            .append(Uri.encode(this.name))
                            .toString();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.baidu.BaiduMap");
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                }
                break;
            case 2:
                if(AppUtils.isInstalled(context, "com.tencent.map")) {
                    // The link ends "&to=<encoded name>&tocoord=39.9,116.4" for latitude 39.9 and
                    // longitude 116.4.
                    String uri = new StringBuilder()
                            .append("qqmap://map/routeplan?type=drive&policy=0&referer=")
                            .append(AppUtils.getAppSource(context, context.getPackageName()))
                            .append("&to=")
                            .append(Uri.encode(this.name))
                            .append("&tocoord=")
                            .append(latitude)
                            .append(",")
                            .append(longitude)
                            .toString();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.tencent.map");
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Cancelling sends nothing back, so the script's navigation callback gets no result in that
     * case.
     */
    @Override
    public void onCancel() {
    }
}
