/*
 * Checks the modules a rendered mini-program page can call from script: dialog lists, modal
 * dialogs and toasts, navigation and the title bar, address picking, SMS and phone calls. Each
 * test opens the index page through openIndex and calls a module method on the page's
 * WXSDKInstance. It then checks what the module shows or starts, and the answer it records in
 * replies, usually read back at once through last() or lastValue(). Robolectric's main looper
 * queues posted work, so the helpers idle it before reading dialog views and again after clicks.
 * Only then have dialogs been created and callbacks run.
 */
package com.belvabex.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.WXBridgeManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.galvarix.GalvaRixManager;
import app.galvarix.Pages;
import app.galvarix.R;
import app.galvarix.Replies;
import stubs.StubServers;

/** The dialog, modal, navigator, address, sms and call modules, called by a page opened from the start. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    /**
     * JUnit builds a new test instance for every test method, so each test starts with an empty
     * Replies. The call tests depend on this when they assert that values is still empty.
     */
    private final Replies replies = new Replies();

    /**
     * Started once for the class and never restarted, which holds only because no test here stops
     * a server.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * Blocks until the page has an instance with a bundle URL and its loading view is hidden, so
     * module calls always reach a live instance.
     */
    static WXPageActivity openIndex() {
        WXPageActivity page = PagesTest.openMp("MPAAABcDemoIndexMp0001");
        Pages.waitFor(() -> PagesTest.rendered(page));
        return page;
    }

    /**
     * Runs every task queued on the paused main looper, such as the fragment transaction that
     * shows a DialogFragment.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list dialog is a DialogFragment tagged "DialogHelper", whose view exists only after the
     * queued transaction has run. Row 0 of the returned group is the title and item n sits at row
     * n + 1.
     */
    private static ViewGroup listDialogRows(WXAbstractActivity page) {
        idle();
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("DialogHelper");
        return (ViewGroup) dialog.getView();
    }

    /**
     * Clicks inside the latest plain Dialog rather than a fragment, then idles so the click's
     * reply and dismissal have run before the test asserts.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void dialogCreateAnswersTheChosenItemACancelAndADialogWithoutItems() {
        WXPageActivity page = openIndex();
        WXSDKInstance instance = page.getWXSDKInstance();
        // The options use relaxed JSON, with unquoted keys and single quotes. Rows become 0 Share
        // (title), 1 Friends, 2 Moments and 3 Cancel; the type 1 item is the one that answers
        // cancel.
        String options = "{title:'Share', items:[{type:0,message:'Friends'},{type:0,message:'Moments'},{type:1,message:'Cancel'}]}";
        instance.callModuleMethod("dialog", "create", options, replies);
        ViewGroup rows = listDialogRows(page);
        assertEquals("Share", ((TextView) rows.getChildAt(0)).getText().toString());
        // Row 2 holds the second item, so the reply carries index 1 (row minus the title row) and
        // message Moments.
        rows.getChildAt(2).performClick();
        assertEquals("success", replies.last().get("result"));
        Map<?, ?> chosen = (Map<?, ?>) replies.last().get("data");
        assertEquals(1, chosen.get("index"));
        assertEquals("Moments", chosen.get("message"));

        instance.callModuleMethod("dialog", "create", options, replies);
        // A fresh dialog is needed because the first one closed on its click; row 3 is the type 1
        // item.
        listDialogRows(page).getChildAt(3).performClick();
        assertEquals("cancel", replies.last().get("result"));

        // Without items no dialog is shown, and the error answers synchronously, with no idle
        // needed.
        instance.callModuleMethod("dialog", "create", "{title:'Nothing'}", replies);
        assertEquals("error", replies.last().get("result"));
        assertEquals("no items", replies.last().get("data"));
    }

    @Test
    public void modalAlertConfirmPromptProgressAndToast() {
        WXPageActivity page = openIndex();
        WXSDKInstance instance = page.getWXSDKInstance();
        // An alert has only an OK button, so the cancel button is GONE, and its answer is a bare
        // value read through lastValue().
        instance.callModuleMethod("modal", "alert", "{message:'Saved'}", replies);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Saved", ((TextView) alert.findViewById(R.id.galvarixDialogMessage)).getText().toString());
        assertEquals(View.GONE, alert.findViewById(R.id.galvarixDialogCancelBtn).getVisibility());
        click(R.id.galvarixDialogOKBtn);
        assertEquals("success", replies.lastValue());

        // In a confirm the cancel button answers cancel, whatever okTitle is set to.
        instance.callModuleMethod("modal", "confirm", "{message:'Delete?',okTitle:'Delete'}", replies);
        click(R.id.galvarixDialogCancelBtn);
        assertEquals("cancel", replies.lastValue());

        // The prompt is prefilled from default; the reply carries the edited text, so Bob replaces
        // Ann.
        instance.callModuleMethod("modal", "prompt", "{message:'Name?',default:'Ann'}", replies);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.galvarixDialogEdit)).setText("Bob");
        click(R.id.galvarixDialogOKBtn);
        assertEquals("success", replies.last().get("result"));
        assertEquals("Bob", replies.last().get("data"));

        // Progress answers nothing on show; dismiss, called without options or callback, closes
        // it.
        instance.callModuleMethod("modal", "progress", "{message:'Loading'}", replies);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        instance.callModuleMethod("modal", "dismiss");
        assertFalse(progress.isShowing());

        // A dialog opened over another is the one dismiss closes; progress needs no options.
        instance.callModuleMethod("modal", "alert", "{message:'First'}", replies);
        // Progress opened over the still-showing alert, with null options.
        instance.callModuleMethod("modal", "progress", null, replies);
        Dialog second = ShadowDialog.getLatestDialog();
        // Lets the queued work of both calls run before dismiss, so dismiss sees the progress
        // dialog as the latest one.
        idle();
        instance.callModuleMethod("modal", "dismiss");
        assertFalse(second.isShowing());

        // Toast takes no callback; only the latest toast's text is checked, not the duration.
        instance.callModuleMethod("modal", "toast", "{message:'Done',duration:5}");
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigatorPushesWithParamsAndDrivesTheTitleBar() {
        WXPageActivity page = openIndex();
        // The params object is carried to the pushed page; push answers success before that page
        // renders.
        page.getWXSDKInstance().callModuleMethod("navigator", "push", "{page:'/detail.js',params:{id:7}}", replies);
        assertEquals("success", replies.lastValue());
        WXPageActivity next = Pages.started(page, WXPageActivity.class);
        assertEquals("/detail.js", next.params.getString("page"));
        // The pushed page gets no mpid of its own in the options, yet inherits the caller's.
        assertEquals("MPAAABcDemoIndexMp0001", next.params.getString("mpid"));
        // getPageParams needs the pushed page's own instance, which appears only after that page
        // starts its load.
        Pages.waitFor(() -> next.getWXSDKInstance() != null);
        next.getWXSDKInstance().callModuleMethod("navigator", "getPageParams", replies);
        // The reply is the params object itself, so {id:7} reads back as the integer 7.
        assertEquals(7, replies.last().get("id"));

        WXSDKInstance instance = page.getWXSDKInstance();
        instance.callModuleMethod("navigator", "getMpParams", replies);
        assertEquals("Demo Home", replies.last().get("mininame"));
        // getMpParams answers with the page info but leaves out the hash and address keys.
        assertFalse(replies.last().containsKey("hash"));
        assertFalse(replies.last().containsKey("address"));

        // setNavBarTitle takes a plain string rather than JSON options.
        instance.callModuleMethod("navigator", "setNavBarTitle", "Orders");
        assertEquals("Orders", page.getTitle().toString());
        // This call answers through a callback id instead of Replies. The bridge records each
        // callback as an array whose element 1 is the id and element 2 the result, so the newest
        // entry is read.
        instance.callModuleMethod("navigator", "setNavBarHidden", "{hidden:1}", "cb1");
        assertFalse(page.getSupportActionBar().isShowing());
        Object[] answer = WXBridgeManager.getInstance().callbacks.get(WXBridgeManager.getInstance().callbacks.size() - 1);
        assertEquals("cb1", answer[1]);
        assertEquals("success", answer[2]);
        // A hidden value of 2 is answered with failed.
        instance.callModuleMethod("navigator", "setNavBarHidden", "{hidden:2}", "cb2");
        assertEquals("failed", WXBridgeManager.getInstance().callbacks.get(WXBridgeManager.getInstance().callbacks.size() - 1)[2]);

        // Empty push options fail without starting a page.
        instance.callModuleMethod("navigator", "push", "", replies);
        assertEquals("failed", replies.lastValue());
        // pop with null options succeeds and finishes the calling page.
        instance.callModuleMethod("navigator", "pop", null, replies);
        assertEquals("success", replies.lastValue());
        assertTrue(page.isFinishing());
    }

    @Test
    public void addressPickAnswersWithWhatTheChooseAddressPageSets() {
        WXPageActivity page = openIndex();
        // pick starts the chooser for a result. peek leaves the request queued, so Pages.started
        // can still take it.
        page.getWXSDKInstance().callModuleMethod("address", "pick", "{title:'Ship to'}", replies);
        ShadowActivity.IntentForResult request = shadowOf(page).peekNextStartedActivityForResult();
        assertEquals(GalvaRixManager.REQUEST_PAGE, request.requestCode);
        WXHostActivity chooser = Pages.started(page, WXHostActivity.class);
        assertEquals("/chooseaddress.js", chooser.params.getString("page"));
        // The chooser is told through pageParams that it opened as a selector.
        assertTrue(chooser.pageParams.getBooleanValue("forSelector"));
        Pages.waitFor(() -> PagesTest.rendered(chooser));

        // The page's script adds a right menu, then sets its result and closes.
        WXSDKInstance chooserPage = chooser.getWXSDKInstance();
        chooserPage.callModuleMethod("navigator", "addRightMenu", "{type:'text',value:'New',tag:'new'}");
        // Right menu items go into the last child of navContainer; adding one item gives a count
        // of 1 and removing clears it.
        ViewGroup navbar = (ViewGroup) chooser.navContainer.getChildAt(chooser.navContainer.getChildCount() - 1);
        assertEquals(1, navbar.getChildCount());
        chooserPage.callModuleMethod("navigator", "removeRightMenu");
        assertEquals(0, navbar.getChildCount());
        // setResult only stores the result; pop finishes the chooser with it.
        chooserPage.callModuleMethod("navigator", "setResult", "{name:'Demo',detail:'1 Demo Road'}");
        chooserPage.callModuleMethod("navigator", "pop");
        assertTrue(chooser.isFinishing());

        // Robolectric does not pass results between activities, so the chooser's result code and
        // intent are handed to the caller by hand, which answers with ok true and the stored
        // object as data.
        shadowOf(page).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(true, replies.last().get("ok"));
        assertEquals("1 Demo Road", ((JSONObject) replies.last().get("data")).getString("detail"));

        // Closed without a result.
        page.getWXSDKInstance().callModuleMethod("address", "pick", "{}", replies);
        // get, unlike peek, consumes this second request. A cancelled result with no intent is
        // answered with statusCode 400 and failed.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(400, replies.last().get("statusCode"));
        assertEquals("failed", replies.last().get("message"));
    }

    @Test
    public void smsOpensTheMessagingAppForValidNumbersOnly() {
        WXPageActivity page = openIndex();
        WXSDKInstance instance = page.getWXSDKInstance();
        // Digits, '+', '-' and parentheses are accepted. The numbers are joined with ';' into one
        // smsto URI and the text goes in the sms_body extra.
        instance.callModuleMethod("sms", "invoke", new String[]{"10086", "+86-10-(1234)"}, "Hello", replies);
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals("10086;+86-10-(1234)", sms.getData().getSchemeSpecificPart());
        assertEquals("Hello", sms.getStringExtra("sms_body"));
        assertEquals("success", replies.last().get("result"));

        // One number with a space rejects the whole call, even though 10086 is valid, and nothing
        // is started.
        instance.callModuleMethod("sms", "invoke", new String[]{"10086", "555 1234"}, null, replies);
        assertEquals("illegal number", replies.last().get("message"));
        // An empty number list is answered with a different message from an invalid number.
        instance.callModuleMethod("sms", "invoke", new String[0], null, replies);
        assertEquals("non-number", replies.last().get("message"));
        // The first intent was consumed above, so this null shows that neither rejected call
        // started an activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void callAsksForThePermissionThenDialsAValidNumber() {
        Application app = RuntimeEnvironment.getApplication();
        WXPageActivity page = openIndex();
        WXSDKInstance instance = page.getWXSDKInstance();
        // Without CALL_PHONE granted, invoke only requests the permission, and the reply waits for
        // the result.
        instance.callModuleMethod("call", "invoke", "10086", replies);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertTrue(replies.values.isEmpty());

        // Robolectric does not deliver permission results itself. The grant is set and
        // onRequestPermissionsResult is called with the recorded request code, which makes the
        // module dial and answer success.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertEquals("success", replies.last().get("result"));
        // A service code keeps its '#'.
        instance.callModuleMethod("call", "invoke", "*100#", replies);
        // The permission is now granted, so the call is started at once, with no new request.
        assertEquals("*100#", shadowOf(page).getNextStartedActivity().getData().getSchemeSpecificPart());

        // An empty number is rejected before any intent is started.
        instance.callModuleMethod("call", "invoke", "", replies);
        assertEquals("illegal number", replies.last().get("message"));
    }

    @Test
    public void aCallDeniedForGoodOffersTheSettingsAndAPlainDenialAnswersAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        WXPageActivity page = openIndex();
        WXSDKInstance instance = page.getWXSDKInstance();
        // Denied permissions; Robolectric reports no rationale to show by default, which the code
        // treats as "don't ask again".
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        String[] perms = {Manifest.permission.CALL_PHONE};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // Denied with "don't ask again": no rationale is to be shown any more.
        instance.callModuleMethod("call", "invoke", "10086", replies);
        int code = shadowOf(page).getLastRequestedPermission().requestCode;
        // With no rationale to show, a denial opens the settings dialog and holds back the reply.
        page.onRequestPermissionsResult(code, perms, denied);
        assertTrue(replies.values.isEmpty());
        assertEquals(page.getString(R.string.galvarix_title_settings_dialog),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.galvarixDialogTitle)).getText().toString());
        // OK on the settings dialog opens this app's details screen and only then answers error.
        click(R.id.galvarixDialogOKBtn);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        assertEquals("error", replies.last().get("result"));

        // With a rationale to show, the same denial answers error at once, with no settings
        // dialog, so there are now two replies.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        page.onRequestPermissionsResult(code, perms, denied);
        assertEquals(2, replies.values.size());
        assertEquals("error", replies.last().get("result"));
    }
}
