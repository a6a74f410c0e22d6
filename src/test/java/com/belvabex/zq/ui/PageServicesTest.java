/*
 * Checks the services around a rendered page: the option menu, favourites, shares, coupons and
 * usage reports, against the backend returned by StubServers.start. That backend records what the
 * app sent, keyed by "10001", and the tests read those records back. Servers restart before every
 * test, so a test that stops the backend does not affect the next one, and backend always points
 * at the current instance. The menu helpers open the popup option menu through the option icon,
 * find rows by their text and close it again, and other test classes reuse them.
 */
package com.belvabex.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.galvarix.GalvaRixManager;
import app.galvarix.Pages;
import app.galvarix.R;
import app.galvarix.core.share.ShareChannel;
import stubs.BackendServer;
import stubs.StubServers;

/** The option menu, favourites, shares, coupons and usage of pages opened from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PageServicesTest {
    /**
     * The index mini-program's id, used both for backend lookups and for the logo's file name.
     */
    private static final String INDEX = "MPAAABcDemoIndexMp0001";
    private BackendServer backend;

    @Before
    public void startServers() throws Exception {
        backend = StubServers.start();
    }

    /**
     * Dismisses the menu after reading it, so the next openMenu or tap starts from a closed menu.
     */
    static List<String> menu(WXAbstractActivity page) {
        List<String> labels = new ArrayList<>();
        ViewGroup rows = openMenu(page);
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        page.popupMenu.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return labels;
    }

    /**
     * The menu is a DialogFragment whose view exists only after the queued show has run, hence the
     * idle.
     */
    static ViewGroup openMenu(WXAbstractActivity page) {
        page.optionIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) page.popupMenu.getView();
    }

    /**
     * Matches rows by their resolved string, not their position. On a miss, the error lists the
     * current labels, and menu() reopens the menu to get them.
     */
    static void tap(WXAbstractActivity page, int label) {
        ViewGroup rows = openMenu(page);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(page.getString(label))) {
                rows.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(page.getString(label) + " not in " + menu(page));
    }

    /**
     * openMpAfterFetch fetches the page info before it starts the page, so the test polls until an
     * activity has been started. The intent is returned unbuilt, so callers can add extras first.
     */
    static Intent fetchedAndOpened(Activity caller, String mpid) {
        GalvaRixManager.getInstance().openMpAfterFetch(caller, mpid, null, null);
        Pages.waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null);
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void theIndexPageReportsItsUseAndLoadsItsShareSettings() {
        WXPageActivity index = PagesTest.indexFromStart();
        // Usage is reported asynchronously after the page opens; a record for an open page has no
        // endat yet.
        Pages.waitFor(() -> !backend.usageRecords("10001").isEmpty());
        JSONObject record = backend.usageRecords("10001").get(0);
        assertEquals(INDEX, record.getString("mpid"));
        assertNull(record.get("endat"));
        // The share settings enable the WeChat shares (the WeChat entry activity is declared).
        Pages.waitFor(() -> menu(index).contains(index.getString(R.string.galvarix_share_to_wechat)));
        assertTrue(menu(index).contains(index.getString(R.string.galvarix_share_to_wechat_moments)));
    }

    @Test
    public void favouriteIsAddedAndRemovedOnTheServerAndTheMenuLabelFollows() {
        WXPageActivity index = PagesTest.indexFromStart();
        // Row 0 is About, so the favourite toggle is always row 1, and its label says what a tap
        // will do.
        assertEquals(index.getString(R.string.galvarix_option_menu_addto_mp), menu(index).get(1));

        tap(index, R.string.galvarix_option_menu_addto_mp);
        // The server call is asynchronous, and its success toast marks when the backend and the
        // label have both been updated.
        Pages.waitFor(() -> index.getString(R.string.galvarix_add_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.favourites("10001").contains(INDEX));
        assertEquals(index.getString(R.string.galvarix_option_menu_removefrom_mp), menu(index).get(1));

        tap(index, R.string.galvarix_option_menu_removefrom_mp);
        Pages.waitFor(() -> index.getString(R.string.galvarix_delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(backend.favourites("10001").contains(INDEX));
        assertEquals(index.getString(R.string.galvarix_option_menu_addto_mp), menu(index).get(1));
    }

    @Test
    public void aFavouriteTheServerDoesNotTakeKeepsItsLabel() {
        WXPageActivity index = PagesTest.indexFromStart();
        // Stopped after the page rendered, so only the favourite call fails; the failure toast
        // appears and the label is not switched.
        StubServers.stopBackend();
        tap(index, R.string.galvarix_option_menu_addto_mp);
        Pages.waitFor(() -> index.getString(R.string.galvarix_add_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(index.getString(R.string.galvarix_option_menu_addto_mp), menu(index).get(1));
    }

    @Test
    public void sharesToWeChatFriendsAndMomentsCarryTheLinkAndTheLogo() throws Exception {
        // The logo the share downloads, as an object in the OSS stand-in.
        File logo = new File("target/oss/galvarix/logos/" + INDEX + ".png");
        logo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", logo);
        List<ShareChannel.Share> shares = WXSDKManager.getInstance().getShareChannel().shares;
        // The share list belongs to the WXSDKManager singleton and so outlives a single test, so
        // it is cleared first.
        shares.clear();

        WXPageActivity index = PagesTest.indexFromStart();
        Pages.waitFor(() -> menu(index).contains(index.getString(R.string.galvarix_share_to_wechat)));
        tap(index, R.string.galvarix_share_to_wechat);
        // The first share waits for its logo to download before it is recorded.
        Pages.waitFor(() -> shares.size() == 1);
        tap(index, R.string.galvarix_share_to_wechat_moments);
        assertEquals(2, shares.size());
        for (int i = 0; i < 2; i++) {
            ShareChannel.Share share = shares.get(i);
            // shareType follows the tap order: 0 for the first share row tapped and 1 for the
            // second.
            assertEquals(i, share.shareType);
            assertEquals("https://share.example/index", share.url);
            assertEquals("Demo Home", share.title);
            assertNotNull(share.image);
            assertEquals(8, share.image.getWidth());
        }
    }

    @Test
    public void inVerifyModeTheMenuRefreshesAndOpensTheConsoleAndCancelDoesNothing() {
        Activity caller = Pages.caller();
        // isVerifyMode is added before the activity is built, which gives a four-row menu and no
        // usage report.
        Intent intent = fetchedAndOpened(caller, INDEX).putExtra("isVerifyMode", true);
        WXPageActivity page = Robolectric.buildActivity(WXPageActivity.class, intent).setup().get();
        Pages.waitFor(() -> PagesTest.rendered(page));
        assertEquals(4, menu(page).size());

        WXSDKInstance first = page.getWXSDKInstance();
        tap(page, R.string.galvarix_refresh);
        // Refresh renders a new instance, so the wait needs both a render and an instance other
        // than first.
        Pages.waitFor(() -> PagesTest.rendered(page) && page.getWXSDKInstance() != first);

        tap(page, R.string.galvarix_jsconsole_open);
        assertTrue(page.jsLogContainer.isShown());
        // The console keeps the render log of the first instance from before the refresh; the log
        // text is the failure message.
        assertTrue(page.jsLogView.getText().toString(), page.jsLogView.getText().toString().contains("INFO: render " + first.getBundleUrl()));
        tap(page, R.string.galvarix_jsconsole_close);
        assertFalse(page.jsLogContainer.isShown());

        tap(page, R.string.galvarix_cancel);
        // Cancel only closes the menu; the instance stays the refreshed one, not first.
        assertFalse(page.popupMenu.isVisible());
        assertNotSame(first, page.getWXSDKInstance());
        // A page checked in verify mode reports no use.
        assertTrue(backend.usageRecords("10001").isEmpty());
    }

    /** The coupon shop, opened with its fetched info as another page would open it. */
    static WXPageActivity couponPage() {
        // Opened through the fetch path, like a page opened from another page, so the coupon
        // activity comes with the page info.
        Intent intent = fetchedAndOpened(Pages.caller(), "MPAAABcDemoCouponMp001");
        return Robolectric.buildActivity(WXPageActivity.class, intent).setup().get();
    }

    static ViewGroup couponDialog(WXAbstractActivity page) {
        // The coupon dialog is created asynchronously once the activity is known, so both the
        // fragment and its view are awaited.
        Pages.waitFor(() -> page.couponDialog != null && page.couponDialog.getView() != null);
        return (ViewGroup) page.couponDialog.getView();
    }

    @Test
    public void aPageWithACouponActivityOffersTheCouponAndAClaimShowsItsValue() {
        WXPageActivity page = couponPage();
        ViewGroup dialog = couponDialog(page);
        // Child 0 is the front, with the title and the claim button, and child 1 is the back that
        // shows the outcome.
        ViewGroup front = (ViewGroup) dialog.getChildAt(0);
        assertEquals("Welcome coupon", ((TextView) front.getChildAt(0)).getText().toString());
        front.getChildAt(1).performClick();
        TextView back = (TextView) dialog.getChildAt(1);
        Pages.waitFor(() -> back.isShown());
        // The claimed value 500 is formatted into the coupon_value string, and the backend records
        // coupon 1 as claimed.
        assertEquals(page.getString(R.string.galvarix_coupon_value, 500), back.getText().toString());
        assertFalse(front.isShown());
        assertTrue(backend.claimedCoupons("10001").contains(1));
    }

    @Test
    public void aClaimThatFailsTurnsTheDialogToTheFailure() {
        WXPageActivity page = couponPage();
        ViewGroup dialog = couponDialog(page);
        // Stopped only after the dialog is shown, so the offer loads but the claim fails.
        StubServers.stopBackend();
        ((ViewGroup) dialog.getChildAt(0)).getChildAt(1).performClick();
        TextView back = (TextView) dialog.getChildAt(1);
        Pages.waitFor(() -> back.isShown());
        assertEquals(page.getString(R.string.galvarix_coupon_failed), back.getText().toString());
    }
}
