/*
 * Opens the index mini program before each test and calls its Weex modules "location" and "map"
 * through the instance's callModuleMethod. A Replies object is passed as the callback and collects
 * every answer. Robolectric shadows supply the device side: simulated fixes, granted or denied
 * permissions, installed packages and activity results. call and fix idle the main looper after
 * each step, so queued work has run before replies are read.
 */
package com.belvabex.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvabex.zq.model.MapJavascriptInterface;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import app.galvarix.Pages;
import app.galvarix.R;
import app.galvarix.Replies;
import stubs.StubServers;

/** Location, navigation to map apps and the map picker, called by a page opened from the start. */
@RunWith(RobolectricTestRunner.class)
public class LocationMapTest {
    /**
     * Both location permissions are granted or denied together, which is why the denial results
     * below carry two entries.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private WXPageActivity page;
    /**
     * Records each callback answer in order; the tests read all, last() and keptAlive.
     */
    private final Replies replies = new Replies();

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * Each test gets a freshly opened page and waits until PagesTest reports it rendered, since
     * module calls go through its Weex instance.
     */
    @Before
    public void openPage() {
        page = PagesTest.openMp("MPAAABcDemoIndexMp0001");
        Pages.waitFor(() -> PagesTest.rendered(page));
    }

    /**
     * Runs everything queued on the main looper, so listeners and callbacks triggered by a call or
     * fix have fired before assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes the arguments in order to the named module method on the page's Weex instance, idles,
     * and returns whatever callModuleMethod returned.
     */
    private Object call(String module, String method, Object... args) {
        Object result = page.getWXSDKInstance().callModuleMethod(module, method, args);
        idle();
        return result;
    }

    /**
     * Builds a GPS fix with the given coordinates and the current time. It delivers the fix to
     * listeners registered with the page's LocationManager shadow, then idles so the module's
     * answer is recorded.
     */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /**
     * A PackageInfo with only a package name is enough for the shadow PackageManager to report
     * that package as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void getAnswersOneFixAndWatchEveryFixUntilCleared() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        call("location", "get", replies);
        fix(30.5, 114.25);
        // get answers only once: this second fix at 31,115 adds nothing, so all holds one reply
        // carrying 30.5,114.25.
        fix(31, 115);
        assertEquals(1, replies.all.size());
        assertEquals("ok", replies.last().get("result"));
        assertEquals(30.5, replies.last().get("latitude"));
        assertEquals(114.25, replies.last().get("longitude"));

        Replies watch = new Replies();
        // With interval 0 every fix is reported, each answer kept alive. After clearWatch the fix
        // at 30.8 is ignored, leaving two answers whose last is 30.7.
        call("location", "watch", "{\"interval\":0}", watch);
        fix(30.6, 114.3);
        fix(30.7, 114.4);
        call("location", "clearWatch");
        fix(30.8, 114.5);
        assertEquals(2, watch.all.size());
        assertEquals(true, watch.keptAlive.get(1));
        assertEquals(30.7, watch.last().get("latitude"));
    }

    @Test
    public void getErrsWhenPermissionIsDeniedOrLocationIsOffAndAnswersOnceGranted() {
        // Nothing is granted yet, so get asks for permission. The recorded request is answered
        // with one denial per permission in LOCATION.
        call("location", "get", replies);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // Denied for good: the settings dialog is shown, and its cancel reports the error.
        ShadowDialog.getLatestDialog().findViewById(R.id.galvarixDialogCancelBtn).performClick();
        assertEquals("error", replies.last().get("result"));

        // A second get asks again. Granting in the shadow before answering 0,0
        // (PERMISSION_GRANTED) lets the module listen, and the next fix answers it.
        Replies granted = new Replies();
        call("location", "get", granted);
        asked = shadowOf(page).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        fix(30.5, 114.25);
        assertEquals(30.5, granted.last().get("latitude"));

        // With both the GPS and network providers off, get answers error straight away, although
        // permission is granted and no fix is sent.
        ShadowLocationManager location = shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        call("location", "get", granted);
        assertEquals("error", granted.last().get("result"));
    }

    @Test
    public void navigationOpensTheChosenInstalledAppWhenAnEarlierOneIsMissing() {
        // The destination uses unquoted keys and single quotes, a form the navigation method
        // accepts.
        String gate = "{lat: 39.9, lon: 116.4, dname: 'Gate'}";
        // With no map app installed, navigation answers this message and opens no chooser.
        call("location", "navigation", gate, replies);
        assertEquals("app not installed", replies.last().get("message"));

        install("com.baidu.BaiduMap");
        install("com.tencent.map");
        call("location", "navigation", gate, replies);
        // With two apps installed the chooser fragment, tagged DialogHelper, has three rows. Row 0
        // carries the label checked below and starts that app with a driving route URI built from
        // lat, lon and dname.
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("DialogHelper");
        ViewGroup rows = (ViewGroup) dialog.getView();
        assertEquals(3, rows.getChildCount());
        assertEquals(page.getString(R.string.galvarix_map_baidu), ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent route = shadowOf(page).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", route.getPackage());
        assertEquals("baidumap://map/direction?mode=driving&coord_type=gcj02&destination=latlng:39.9,116.4|name:Gate", route.getDataString());

        // Whole-number coordinates, and a name with '&', spaces and '#', reach the map app whole.
        call("location", "navigation", "{lat: 39, lon: 116, dname: 'East Gate & Park #2'}", replies);
        // A new chooser is found by the same tag. Row 1 opens the second installed app, whose URI
        // carries the name in to and the coordinates in tocoord.
        rows = (ViewGroup) ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("DialogHelper")).getView();
        rows.getChildAt(1).performClick();
        Uri tencent = shadowOf(page).getNextStartedActivity().getData();
        assertEquals("East Gate & Park #2", tencent.getQueryParameter("to"));
        // 39 and 116 come back as 39.0,116.0. The name decodes whole, so & and # were encoded
        // rather than splitting the query.
        assertEquals("39.0,116.0", tencent.getQueryParameter("tocoord"));
    }

    @Test
    public void mapPickReturnsTheAddressAndCoordinatesOfThePlaceTheBridgeDelivered() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The picker is started for a result, so its intent is peeked and kept for receiveResult
        // once the picker finishes.
        call("map", "pick", "{}", replies);
        Intent opened = shadowOf(page).peekNextStartedActivity();
        WXMapActivity picker = Pages.started(page, WXMapActivity.class);
        assertEquals(picker.getString(R.string.galvarix_mappicker), picker.getTitle().toString());

        WebView web = (WebView) ((ViewGroup) picker.findViewById(R.id.mWebViewContainer)).getChildAt(0);
        // The picker's WebView is the first child of mWebViewContainer and loads its map page from
        // 127.0.0.1.
        assertEquals("http://127.0.0.1/map.html", shadowOf(web).getLastLoadedUrl());
        // The page reaches the bridge, so it loads no plain-HTTP parts into an HTTPS page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The latest dialog here is the picker's loading dialog, which onPageFinished must
        // dismiss.
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/map.html");
        assertFalse(loading.isShowing());

        // The page reaches Java through the object registered as injectedObject. updatePosition
        // gets a reverse-geocode result whose places give location as [lng, lat], which is why
        // 114.37,30.56 comes back as lat 30.56 and lng 114.37.
        MapJavascriptInterface bridge = (MapJavascriptInterface) shadowOf(web).getJavascriptInterface("injectedObject");
        bridge.updatePosition("{\"regeocode\":{\"addresscomponent\":{\"province\":\"Hubei\",\"city\":\"Wuhan\","
                + "\"district\":\"Wuchang\",\"township\":\"Zhongnan\"},\"pois\":["
                + "{\"name\":\"Library\",\"address\":\"1 Bayi Rd\",\"location\":[114.36,30.54]},"
                + "{\"name\":\"Museum\",\"address\":\"2 Donghu Rd\",\"location\":[114.37,30.56]}]}}");
        idle();
        RecyclerView list = picker.findViewById(R.id.mRecyclerView);
        // The list has to be measured and laid out before view holders exist; position 1 is the
        // second place in the result.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Confirming the dialog that the click opened sets the picker's result and finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.galvarixDialogOKBtn).performClick();
        assertTrue(picker.isFinishing());

        // Robolectric does not deliver activity results itself, so the picker's code and intent
        // are handed back with the intent it was started by.
        shadowOf(page).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("success", replies.last().get("result"));
        assertEquals("2 Donghu Rd", replies.last().get("address"));
        assertEquals("Wuchang", replies.last().get("district"));
        assertEquals(30.56, replies.last().get("lat"));
        assertEquals(114.37, replies.last().get("lng"));

        // A later result under the same request code (a scan's or the gallery's) answers nothing.
        page.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", "text"));
        page.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(1, replies.all.size());
        // Neither stray result starts another activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
