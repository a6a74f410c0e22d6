/*
 * Opens mini-program pages from the launcher or through GalvaRixManager and checks what the user
 * sees: the rendered index page, the maintenance and error views, a failed download, host-page
 * right menus and the About page. rendered and errorShown read the page's weexView state and serve
 * as wait conditions here and in the other test classes. Servers start before the class and again
 * after each test, because several tests stop them partway.
 */
package com.belvabex.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.galvarix.GalvaRixManager;
import app.galvarix.LauncherActivity;
import app.galvarix.Pages;
import app.galvarix.R;
import stubs.StubServers;

/** Mini-program pages opened from the app's start, with the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * Restarts whatever servers a test stopped, so the next test finds them running.
     */
    @After
    public void restartServers() throws Exception {
        StubServers.start();
    }

    /**
     * Rendered means the instance exists, has a bundle URL, and the loading view is INVISIBLE; a
     * GONE loading view does not count.
     */
    static boolean rendered(WXAbstractActivity page) {
        WXAbstractView view = page.weexView;
        return view.getWXSDKInstance() != null && view.getWXSDKInstance().getBundleUrl() != null
                && view.loadView.getVisibility() == View.INVISIBLE;
    }

    /**
     * Null while the error view is hidden, so it also serves as a "no error yet" wait condition.
     */
    static String errorShown(WXAbstractActivity page) {
        WXAbstractView view = page.weexView;
        return view.errorView.getVisibility() == View.VISIBLE ? view.errorText.getText().toString() : null;
    }

    /** The index page the launcher opens, rendered. */
    static WXPageActivity indexFromStart() {
        // Building and setting up the launcher starts the index page, which is then taken from the
        // launcher's started activities and awaited.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        WXPageActivity index = Pages.started(launcher, WXPageActivity.class);
        Pages.waitFor(() -> rendered(index));
        return index;
    }

    /**
     * Only the mpid is passed, so the manager has to find the rest of the page info itself.
     */
    static WXPageActivity openMp(String mpid) {
        Activity caller = Pages.caller();
        JSONObject info = new JSONObject();
        info.put("mpid", mpid);
        GalvaRixManager.getInstance().openMp(caller, info, null, null);
        return Pages.started(caller, WXPageActivity.class);
    }

    @Test
    public void startOpensTheIndexMiniProgramAndASecondOpenWorksOffline() {
        WXPageActivity index = indexFromStart();
        assertEquals("Demo Home", index.titleView.getText().toString());
        assertTrue(index.getWXSDKInstance().getBundleUrl().endsWith("/MPAAABcDemoIndexMp0001/index.js"));
        // The server's theme colours the toolbar; an entry page has no back button.
        assertEquals(0xFF2D6CDF, ((ColorDrawable) index.toolbar.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, index.titleView.getCurrentTextColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, index.getRequestedOrientation());
        assertFalse(((View) index.backIcon.getParent()).isShown());

        // Offline, the page info comes from the copy kept in Weex storage and the package from the
        // cache.
        StubServers.stopOss();
        StubServers.stopBackend();
        WXPageActivity again = openMp("MPAAABcDemoIndexMp0001");
        Pages.waitFor(() -> rendered(again));
    }

    @Test
    public void maintenanceFrozenAndOfflineRecordsShowTheirViews() {
        WXPageActivity maintained = openMp("MPAAABcDemoMaintMp0001");
        Pages.waitFor(() -> errorShown(maintained) != null);
        // Only the prefix is fixed; the text after it is part of the maintenance record.
        assertTrue(errorShown(maintained), errorShown(maintained).startsWith("Under maintenance"));
        WXPageActivity frozen = openMp("MPAAABcDemoFrozenMp001");
        Pages.waitFor(() -> errorShown(frozen) != null);
        assertEquals(frozen.getString(R.string.galvarix_maintain_frozen), errorShown(frozen));
        WXPageActivity offline = openMp("MPAAABcDemoOfflineMp01");
        Pages.waitFor(() -> errorShown(offline) != null);
        assertEquals(offline.getString(R.string.galvarix_maintain_offline), errorShown(offline));
    }

    @Test
    public void aFailedFetchShowsTheErrorViewAndItsRetryLoadsThePage() throws Exception {
        StubServers.stopBackend();
        WXPageActivity page = openMp("MPAAABcDemoIndexMp0001");
        Pages.waitFor(() -> errorShown(page) != null);
        // Retrying needs the backend back; a click on the error view loads the page again.
        StubServers.start();
        page.weexView.errorView.performClick();
        Pages.waitFor(() -> rendered(page));
    }

    @Test
    public void aFailedDownloadIsToldInAToast() {
        // The download failure shows only as this toast, whose text is hard-coded rather than a
        // resource.
        openMp("MPAAABcDemoMissingMp01");
        Pages.waitFor(() -> "download mpk failed.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rightMenuItemsSetByAHostPageFireOnRightMenuClicked() {
        Activity caller = Pages.caller();
        JSONObject start = new JSONObject();
        start.put("mpid", "MPAAABbIOm47QOm36thkOc");
        // Opens a host page instead of a mini-program page.
        GalvaRixManager.getInstance().openHostPage(caller, start, null, false);
        WXHostActivity host = Pages.started(caller, WXHostActivity.class);
        Pages.waitFor(() -> rendered(host));
        JSONObject item = new JSONObject();
        item.put("type", "text");
        item.put("value", "Edit");
        item.put("tag", "edit");
        // The item is added directly on the activity rather than through the navigator module. It
        // lands in navContainer's last child.
        host.addNavItem(item);
        ViewGroup navbar = (ViewGroup) host.navContainer.getChildAt(host.navContainer.getChildCount() - 1);
        TextView edit = (TextView) navbar.getChildAt(0);
        assertEquals("Edit", edit.getText().toString());
        edit.performClick();
        // The click sends a global onRightMenuClicked event whose data carries the item's tag.
        Object[] event = host.getWXSDKInstance().globalEvents.get(0);
        assertEquals("onRightMenuClicked", event[0]);
        assertEquals("edit", ((Map) event[1]).get("tag"));
    }

    @Test
    public void aboutInTheOptionMenuOpensTheAboutPage() {
        WXPageActivity page = openMp("MPAAABcDemoIndexMp0001");
        Pages.waitFor(() -> rendered(page));
        page.optionIcon.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("DialogHelper");
        ViewGroup rows = (ViewGroup) menu.getView();
        // The first menu row is About followed by the page title, and tapping it opens the about
        // page of that mini-program.
        assertEquals("About Demo Home", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        WXMpAboutActivity about = Pages.started(page, WXMpAboutActivity.class);
        Pages.waitFor(() -> rendered(about));
        assertTrue(about.getWXSDKInstance().getBundleUrl().endsWith("/about.js"));
    }
}
