/*
 * Checks that a WXAdsView placed on the index page loads and renders the mini program named in its
 * start parameters, with the caller's themepar tinting its error text. A second view is then made
 * with the backend stopped and must still render and expose the mini program's name, which it can
 * only take from information kept by the first, successful fetch. show() builds and initialises a
 * view; rendered() is the condition the test polls for.
 */
package com.belvabex.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.galvarix.LauncherActivity;
import app.galvarix.Pages;
import stubs.StubServers;

/** The ads view on the index page of the running app, with the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class WXAdsViewTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * The test stops the backend, so StubServers.start runs again after each test to bring it back
     * for whatever runs next.
     */
    @After
    public void restartServers() throws Exception {
        StubServers.start();
    }

    static WXAdsView show(WXPageActivity screen, String mpid, JSONObject callerParams) {
        WXAdsView view = new WXAdsView(screen);
        // The view is 400 px tall and fills the screen's width.
        screen.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        JSONObject start = new JSONObject();
        start.put("mpid", mpid);
        view.init(start, 1, callerParams);
        return view;
    }

    static boolean rendered(WXAdsView view) {
        // Rendered means the instance exists, has a bundle URL, and the loading view has been made
        // INVISIBLE (a GONE loading view would not count).
        return view.getWXSDKInstance() != null && view.getWXSDKInstance().getBundleUrl() != null
                && view.loadView.getVisibility() == View.INVISIBLE;
    }

    @Test
    public void theViewRendersItsMiniProgramWithTheCallersThemeAndLaterFromItsCachedInfoWhenTheFetchFails() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        WXPageActivity screen = Pages.started(launcher, WXPageActivity.class);
        JSONObject callerParams = JSONObject.parseObject("{\"themepar\": {\"loaderTintColor\": \"#FF00AA00\"}}");
        WXAdsView view = show(screen, "MPAAABcDemoIndexMp0001", callerParams);
        Pages.waitFor(() -> rendered(view));
        assertTrue(view.getWXSDKInstance().getBundleUrl().endsWith("/MPAAABcDemoIndexMp0001/index.js"));
        // The error text takes themepar.loaderTintColor from the caller's params.
        assertEquals(0xFF00AA00, view.errorText.getCurrentTextColor());

        StubServers.stopBackend();
        WXAdsView offline = show(screen, "MPAAABcDemoIndexMp0001", null);
        Pages.waitFor(() -> rendered(offline));
        // With no fetch possible, mininame can only come from what the first view's fetch left
        // behind.
        assertEquals("Demo Home", offline.mpParams.getString("mininame"));
    }
}
