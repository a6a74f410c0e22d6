/*
 * Calls the "galvarix" module by name on pages of two mini programs, INDEX and GAME, that are
 * opened through the app's start against the backend from StubServers. Each test checks what a
 * method answers into Replies, which activity it starts, and what the backend or the share and pay
 * channels recorded. open first waits for the host's info, because that info decides which mini
 * programs count as system ones. INDEX is treated as a system mini program and GAME is not: GAME
 * is refused payment and fetch calls. Answers name user 10001, who is signed in from the start.
 */
package com.belvabex.zq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import mp.weex.sdk.channel.AppPreOrderChannel;
import net.yiim.yicrypto.YiCrypto;
import net.yiim.yicrypto.YiCryptoKey;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.galvarix.GalvaRixManager;
import app.galvarix.Pages;
import app.galvarix.R;
import app.galvarix.Replies;
import app.galvarix.core.share.ShareChannel;
import stubs.BackendServer;
import stubs.StubServers;

/** GalvaRixModule, called by pages opened from the start, with the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class GalvaRixModuleTest {
    private static final String INDEX = "MPAAABcDemoIndexMp0001";
    private static final String GAME = "MPAAABcDemoGameMp0001";
    /**
     * Shared by all tests, so scores and favourites written by one test stay in the backend for
     * the rest.
     */
    private static BackendServer backend;
    /**
     * JUnit makes a new test instance per method, so each test's count of answers starts at zero.
     */
    private final Replies replies = new Replies();

    @BeforeClass
    public static void startServers() throws Exception {
        backend = StubServers.start();
    }

    /** A page of the given mini program, once the host's info (which names the system mini programs) is in. */
    private static WXPageActivity open(String mpid) {
        // An init status of 0 means the host's info is in. Opening a page earlier could treat
        // INDEX as an ordinary mini program.
        Pages.waitFor(() -> GalvaRixManager.getInstance().getInitStatus() == 0);
        WXPageActivity page = PagesTest.openMp(mpid);
        Pages.waitFor(() -> PagesTest.rendered(page));
        return page;
    }

    private void waitForReplies(int count) {
        // Counts only map answers, so a total passed in here must include every earlier map answer
        // of the test.
        Pages.waitFor(() -> replies.all.size() >= count);
    }

    private static Dialog waitForDialogWith(int viewId) {
        // The dialog appears after asynchronous work, so the latest dialog is polled until it is
        // showing and contains the wanted view.
        Pages.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static JSONObject startParams(Intent intent) {
        // The "params" extra holds a serializable map; wrapping it in a JSONObject gives typed
        // getters for the assertions.
        return new JSONObject((Map<String, Object>) intent.getSerializableExtra("params"));
    }

    @Test
    public void loginAsksTheUserOnceAndGetPhoneNumberCanBeCancelled() {
        WXSDKInstance page = open(INDEX).getWXSDKInstance();
        // The first login shows a dialog with the nickname, and pressing OK answers ok with user
        // 10001.
        page.callModuleMethod("galvarix", "login", replies);
        Dialog login = waitForDialogWith(R.id.galvarixDialogNickName);
        assertEquals("Demo User", ((TextView) login.findViewById(R.id.galvarixDialogNickName)).getText().toString());
        login.findViewById(R.id.galvarixDialogOKBtn).performClick();
        waitForReplies(1);
        assertEquals(true, replies.last().get("ok"));
        assertEquals("10001", ((JSONObject) replies.last().get("data")).getString("userid"));

        // Granted once, a second login answers without asking.
        page.callModuleMethod("galvarix", "login", replies);
        waitForReplies(2);
        assertEquals(true, replies.last().get("ok"));
        // isLogined is read without waiting, so it answers during the call itself.
        page.callModuleMethod("galvarix", "isLogined", replies);
        assertEquals("success", replies.last().get("result"));

        // The phone dialog shows the user's number, and Cancel answers ok false with "cancel".
        // That is the fourth map answer after two logins and isLogined.
        page.callModuleMethod("galvarix", "getPhoneNumber", "{}", replies);
        Dialog phone = waitForDialogWith(R.id.galvarixDialogPhoneNumber);
        assertEquals("13800010001", ((TextView) phone.findViewById(R.id.galvarixDialogPhoneNumber)).getText().toString());
        phone.findViewById(R.id.galvarixDialogCancelBtn).performClick();
        waitForReplies(4);
        assertEquals(false, replies.last().get("ok"));
        assertEquals("cancel", replies.last().get("message"));
    }

    @Test
    public void jumpsOpenMiniProgramsAndWeChatGetsMiniProgramsAndLinks() {
        WXPageActivity index = open(INDEX);
        WXSDKInstance page = index.getWXSDKInstance();
        // Jumping to GAME starts a WXPageActivity whose params carry the mpid and sysperm true.
        // The pageParams arrive as a JSON string holding level 2.
        page.callModuleMethod("galvarix", "jumpToMP", "{mpid:'" + GAME + "',logo:'logos/game.png',pageParams:{level:2}}");
        Intent game = shadowOf(index).getNextStartedActivity();
        assertEquals(WXPageActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(GAME, startParams(game).getString("mpid"));
        assertEquals(true, startParams(game).get("sysperm"));
        assertEquals(2, JSON.parseObject(game.getStringExtra("pageParams")).getIntValue("level"));
        // This mpid opens WXHostActivity instead of WXPageActivity.
        page.callModuleMethod("galvarix", "jumpToMP", "{mpid:'MPAAABbIOm47QOm36thkOc'}");
        assertEquals(WXHostActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        // jumpToMPById looks the mini program up before starting it, so the start is awaited; the
        // looked-up name "Demo Game" ends up in the params.
        page.callModuleMethod("galvarix", "jumpToMPById", "{mpid:'" + GAME + "'}");
        Pages.waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
        assertEquals("Demo Game", startParams(shadowOf(index).getNextStartedActivity()).getString("mininame"));

        ShareChannel weChat = WXSDKManager.getInstance().getShareChannel();
        // The launch records the index mini program's WeChat key as appId, together with the given
        // user name, path and extData. The type passed as 7 is recorded as 0.
        page.callModuleMethod("galvarix", "jumpToWXMP", "gh_demo", "pages/home", 7, "from=app", replies);
        waitForReplies(1);
        assertEquals("success", replies.last().get("data"));
        ShareChannel.Launch launch = weChat.launches.get(weChat.launches.size() - 1);
        assertEquals("wxdemoindexappkey", launch.appId);
        assertEquals("gh_demo", launch.userName);
        assertEquals("pages/home", launch.path);
        assertEquals(0, launch.type);
        assertEquals("from=app", launch.extData);
        // An empty user name is refused with "illegal params." and starts no launch.
        page.callModuleMethod("galvarix", "jumpToWXMP", "", null, 0, null, replies);
        assertEquals("illegal params.", replies.last().get("message"));

        // The index page registered WeChat with its share info.
        Pages.waitFor(() -> index.params.getString("wx_appkey") != null);
        JSONObject link = new JSONObject();
        link.put("title", "Demo");
        link.put("desc", "Try it");
        // The thumbnail is a file URI to a drawable in the project, so the share can load a real
        // image, which share.image confirms.
        link.put("thumbUrl", new File("res/drawable/galvarix_ic_noimage.png").getAbsoluteFile().toURI().toString());
        link.put("url", "https://share.example/index");
        link.put("scene", "moment");
        page.callModuleMethod("galvarix", "shareLinkToWX", link, replies);
        // The share is the third map answer, after the launch and the refused launch. The "moment"
        // scene is recorded as shareType 1.
        waitForReplies(3);
        assertEquals("share success", replies.last().get("data"));
        ShareChannel.Share share = weChat.shares.get(weChat.shares.size() - 1);
        assertEquals("https://share.example/index", share.url);
        assertEquals(1, share.shareType);
        assertTrue(share.image != null);
        link.remove("scene");
        // Without a scene the link is refused with "params illegal".
        page.callModuleMethod("galvarix", "shareLinkToWX", link, replies);
        assertEquals("params illegal", replies.last().get("message"));
    }

    @Test
    public void leaderboardsAreReadAndSetForThePagesMiniProgram() {
        WXPageActivity game = open(GAME);
        WXSDKInstance page = game.getWXSDKInstance();
        page.callModuleMethod("galvarix", "getMyLeaderBoard", "{}", replies);
        waitForReplies(1);
        // GAME has no score yet, so its own leaderboard entry answers 404.
        assertEquals(404, replies.last().get("statusCode"));

        // An mpid of its own is ignored outside the system mini programs.
        page.callModuleMethod("galvarix", "setLeaderBoard", "{mpid:'" + INDEX + "',score:100}", replies);
        waitForReplies(2);
        // The score is stored under GAME, not under the INDEX mpid the page passed, and lands at
        // rank 2.
        assertEquals(2, ((JSONObject) replies.last().get("data")).getIntValue("rank"));
        assertEquals(Integer.valueOf(100), backend.score(GAME, "10001"));

        // With orderbytype 2 and limit 2, the board reports 3 entries in total but lists only two,
        // 10003 ahead of 10001.
        page.callModuleMethod("galvarix", "getLeaderBoards", "{orderbytype:2,limit:2}", replies);
        waitForReplies(3);
        JSONObject board = (JSONObject) replies.last().get("data");
        assertEquals(3, board.getIntValue("total"));
        assertEquals(Arrays.asList("10003", "10001"), Arrays.asList(board.getJSONArray("list").getJSONObject(0).getString("userid"),
                board.getJSONArray("list").getJSONObject(1).getString("userid")));

        page.callModuleMethod("galvarix", "showLeaderBoards", "{}", replies);
        assertEquals("success", replies.last().get("result"));
        WXHostActivity shown = Pages.started(game, WXHostActivity.class);
        assertEquals("/leaderboards.js", shown.params.getString("page"));
        assertEquals(GAME, shown.pageParams.getString("mpid"));
        Pages.waitFor(() -> PagesTest.rendered(shown));
    }

    @Test
    public void payChannelsAnswerUnpaidAndPayTokensCarryTheOrder() throws Exception {
        WXPageActivity index = open(INDEX);
        WXSDKInstance page = index.getWXSDKInstance();
        String order = "{channel:'wx.appPreOrder',appPayRequest:{orderid:'A1',amount:600}}";
        page.callModuleMethod("galvarix", "startPay", order, replies);
        // The billing channel answers "unpaid" unless told otherwise.
        assertEquals("unpaid", replies.last().get("message"));
        AppPreOrderChannel billing = WXSDKManager.getInstance().S();
        billing.setAnswer("success");
        try {
            page.callModuleMethod("galvarix", "startPay", order, replies);
            assertEquals(true, replies.last().get("ok"));
        } finally {
            // Restoring "unpaid" in finally keeps a failed assertion from leaving "success" in
            // place for later tests.
            billing.setAnswer("unpaid");
        }
        // The unknown channel "cash" is refused.
        page.callModuleMethod("galvarix", "startPay", "{channel:'cash',appPayRequest:{}}", replies);
        assertEquals("illegal channel", replies.last().get("message"));

        page.callModuleMethod("galvarix", "pay", "{orderDesc:'Coins',totalAmount:'6.00'}", replies);
        assertEquals("illegal params.", replies.last().get("message"));
        page.callModuleMethod("galvarix", "pay", "{orderDesc:'Coins',totalAmount:'6.00',channelName:'Demo'}", replies);
        assertEquals("success", replies.last().get("result"));
        WXHostActivity checkout = Pages.started(index, WXHostActivity.class);
        assertEquals("/checkout.js", checkout.params.getString("page"));
        assertEquals(INDEX, checkout.pageParams.getString("mpid"));
        assertEquals(Arrays.asList("trade.precreate", "wx.appPreOrder", "uac.appOrder"), checkout.pageParams.getJSONArray("support_channel"));
        Pages.waitFor(() -> PagesTest.rendered(checkout));

        // The token is the Base64 of SM4/ECB/PKCS7 ciphertext under the UTF-8 bytes of the
        // galvarix_pay_token_key string. Decrypted, it splits on '&', and its first five fields
        // are the host app id, the account, the user's UNO, the order and the amount; later fields
        // are not checked.
        page.callModuleMethod("galvarix", "genPayToken", "acct1", "order9", 300, replies);
        YiCryptoKey key = new YiCryptoKey();
        key.initSymmetricKey(index.getString(R.string.galvarix_pay_token_key).getBytes(StandardCharsets.UTF_8), null);
        byte[] token = Base64.decode((String) replies.last().get("data"), Base64.NO_WRAP);
        String[] fields = new String(YiCrypto.getInstance("SM4/ECB/PKCS7Padding").initForCipher(false, key).doFinal(token), StandardCharsets.UTF_8).split("&");
        assertEquals(Arrays.asList("APAAABcDemoHostApp0001", "acct1", "UNO10001", "order9", "300"), Arrays.asList(fields).subList(0, 5));
        // An empty account is refused with "illegal params.".
        page.callModuleMethod("galvarix", "genPayToken", "", "order9", 300, replies);
        assertEquals("illegal params.", replies.last().get("message"));
    }

    @Test
    public void aMiniProgramOutsideTheSystemOnesMayNotPayOrFetch() {
        WXSDKInstance page = open(GAME).getWXSDKInstance();
        // GAME is refused all three calls with "no permission.", and no other map answer arrives.
        page.callModuleMethod("galvarix", "startPay", "{channel:'wx.appPreOrder',appPayRequest:{}}", replies);
        page.callModuleMethod("galvarix", "genPayToken", "acct1", "order9", 300, replies);
        page.callModuleMethod("galvarix", "httpGet", "/users/getuserinfo", "{}", replies);
        assertEquals(3, replies.all.size());
        for (Map<String, Object> reply : replies.all) {
            assertEquals("no permission.", reply.get("message"));
        }
    }

    @Test
    public void signedHttpCallsHonourThePagesFormatAndSharesOpenOtherApps() {
        WXPageActivity index = open(INDEX);
        WXSDKInstance page = index.getWXSDKInstance();
        // By default the data comes back as a parsed JSON object. With "text" as the format, the
        // same reply is a raw string that must be parsed.
        page.callModuleMethod("galvarix", "httpGet", "/users/getuserinfo", "{}", replies);
        waitForReplies(1);
        assertEquals("Demo User", ((JSONObject) replies.last().get("data")).getString("nickname"));
        page.callModuleMethod("galvarix", "httpGet", "/users/getuserinfo", "{}", replies, "text");
        waitForReplies(2);
        assertEquals(true, replies.last().get("ok"));
        assertEquals("Demo User", JSON.parseObject((String) replies.last().get("data")).getString("nickname"));

        page.callModuleMethod("galvarix", "httpPost", "/galvarix/setleaderboard", "{mpid:'" + INDEX + "',score:7}", replies);
        // A JSON post stores score 7 for INDEX, and a form post adds INDEX to the user's
        // favourites. Together they bring the map answers to four.
        page.callModuleMethod("galvarix", "httpPostFormData", "/users/footprint", "{mpid:'" + INDEX + "',type:1}", replies);
        waitForReplies(4);
        assertEquals(Integer.valueOf(7), backend.score(INDEX, "10001"));
        assertTrue(backend.favourites("10001").contains(INDEX));
        // Only the methods the module knows are allowed, so PUT is refused with "unknown http
        // type.".
        page.callModuleMethod("galvarix", "httpFetch", "PUT", "/users/getuserinfo", "{}", replies);
        assertEquals("unknown http type.", replies.last().get("message"));

        // The system share opens a chooser that wraps a send intent carrying the text, titled from
        // the galvarix_sys_share_title string.
        page.callModuleMethod("galvarix", "openSystemShare", "{text:'Look at this'}", replies);
        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(index.getString(R.string.galvarix_sys_share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));

        // The deep link is opened as an ACTION_VIEW intent whose data is the given URL unchanged.
        page.callModuleMethod("galvarix", "openAppByDeepLink", "{url:'demo://open?id=1'}", replies);
        Intent deepLink = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, deepLink.getAction());
        assertEquals("demo://open?id=1", deepLink.getDataString());
    }
}
