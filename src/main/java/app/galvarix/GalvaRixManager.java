/*
 * Keeps the app-wide state that pages and modules share, through one eagerly created singleton.
 * That state covers settings read from string resources, the signed-in user, the storage and OSS
 * helpers, and the index mini program's info. init() must run first: it fills the settings and
 * helpers and starts the info fetch tracked by initStatus. The signing methods turn request text
 * into an HMAC with the user or tourist key, and resolveUri maps page addresses. The open methods
 * build a start-info JSON, pick the activity, and pass both through startPage into an Intent.
 */
package app.galvarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.belvabex.zq.ui.WXGameActivity;
import com.belvabex.zq.ui.WXHostActivity;
import com.belvabex.zq.ui.WXPageActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.yiim.yicrypto.YiCrypto;
import net.yiim.yicrypto.YiCryptoException;
import net.yiim.yicrypto.YiCryptoKey;

import org.apache.weex.WXSDKInstance;

import app.mpk.IntentExtras;
import app.mpk.MpkManager;
import app.mpk.OssImageLoader;
import app.mpk.WeexApi;
import app.weex.WeexCallbacks;
import app.weex.http.DialogUtils;

/**
 * The centre of the app: holds the settings and the signed-in user, signs backend requests, and
 * keeps the host mini program's info.
 */
public final class GalvaRixManager {

    /**
     * Created when the class loads, so getInstance() never returns null, but its fields stay empty
     * until init().
     */
    private static final GalvaRixManager instance = new GalvaRixManager();

    /**
     * The system mini program, which holds the host's own pages.
     */
    private static final String SYS_MPID = "MPAAABbIOm47QOm36thkOc";

    /**
     * The request code of a page opened for a result.
     */
    public static final int REQUEST_PAGE = 257;

    /**
     * Pages of the host: the index mini program, and pages of the system mini program.
     */
    public enum WeexPage {
        /**
         * PAGE_INDEX has no path; openWeexPageFull sends it to the index mini program instead of
         * the system one.
         */
        PAGE_INDEX(null), PAGE_CHOOSEADDRESS("/chooseaddress.js");

        final String path;

        WeexPage(String path) {
            this.path = path;
        }
    }

    /**
     * Pages of the system mini program that modules open for a mini program.
     */
    public enum PageType {
        PAGE_CHECKOUT("/checkout.js"), PAGE_LEADER_BOARDS("/leaderboards.js");

        final String path;

        PageType(String path) {
            this.path = path;
        }
    }

    /**
     * Lists of mini programs the backend recommends, sent by name as the tag.
     */
    public enum MpListType {
        APP
    }

    /**
     * The result of a backend request.
     */
    public interface ResultCallback extends WeexCallbacks.ResultCallback {
    }

    private Context context;
    private String apiUrl;
    private String appId;
    private String indexMpId;
    private String touristKey;
    private String payTokenKey;
    private String userId;
    private String unionId;
    private String userKey;
    /**
     * -2 before init, 1 while the host mini program's info is fetched, 0 once ready.
     */
    private volatile int initStatus = -2;
    /**
     * volatile so that a write from the fetch callback is seen by readers on any thread.
     */
    private volatile JSONObject mpInfo;
    private MpkManager storage;
    private OssImageLoader ossHelper;

    private GalvaRixManager() {
    }

    public static GalvaRixManager getInstance() {
        return instance;
    }

    /**
     * Reads the settings, then fetches the host (index) mini program's info. Pages wait while
     * the fetch runs; a failed fetch leaves no info, and pages still open from their own data.
     */
    public void init(Context context) {
        // Keeps the application context, which outlives any activity passed in.
        this.context = context.getApplicationContext();
        apiUrl = context.getString(R.string.galvarix_api_url);
        appId = context.getString(R.string.galvarix_app_id);
        indexMpId = context.getString(R.string.galvarix_index_mpid);
        touristKey = context.getString(R.string.galvarix_tourist_key);
        payTokenKey = context.getString(R.string.galvarix_pay_token_key);
        storage = new MpkManager(this.context);
        ossHelper = new OssImageLoader();
        ossHelper.init(this.context, context.getString(R.string.galvarix_oss_endpoint),
                context.getString(R.string.galvarix_oss_access_id),
                context.getString(R.string.galvarix_oss_access_key),
                context.getString(R.string.galvarix_oss_bucket));
        // Set before the request starts, so a quick callback that sets 0 is never overwritten by
        // this line.
        initStatus = 1;
        WeexApi.getInstance().getGalvarixInfo(indexMpId, new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object result, Map<String, String> headers) {
                if (success && result instanceof JSONObject) {
                    mpInfo = (JSONObject) result;
                }
                // Ready either way: after a failure mpInfo stays null and getLogo() returns null.
                initStatus = 0;
            }
        });
    }

    /**
     * Called by the host app's sign-in with the user it signed in.
     */
    public void signIn(String userId, String unionId, String userKey) {
        this.userId = userId;
        this.unionId = unionId;
        this.userKey = userKey;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUnionId() {
        return unionId;
    }

    /**
     * The host app's id, sent with every request as appid.
     */
    public String getThemeName() {
        return appId;
    }

    public int getInitStatus() {
        return initStatus;
    }

    public boolean isSignedIn() {
        // An empty or null user id counts as signed out; isLoggedIn() gives the same answer.
        return !TextUtils.isEmpty(userId);
    }

    public boolean isLoggedIn() {
        return isSignedIn();
    }

    public JSONObject getMpInfo() {
        return mpInfo;
    }

    public String getLogo() {
        return mpInfo == null ? null : mpInfo.getString("logo");
    }

    /**
     * Signs a request of the signed-in user: lowercase hex HMAC-SHA256 of the text with the user's
     * key.
     */
    public String signData(String text) {
        return hmac(userKey, text);
    }

    /**
     * Signs a request that needs no user, with the tourist key.
     */
    public String signTourist(String text) {
        return hmac(touristKey, text);
    }

    /**
     * Encrypts data for the backend: SM4/ECB/PKCS7 with the pay token key of the settings, as
     * Base64.
     */
    public String encryptData(byte[] data) throws YiCryptoException {
        YiCryptoKey key = new YiCryptoKey();
        // Needs init() first. The key bytes are the UTF-8 bytes of the setting, used as they are,
        // and NO_WRAP keeps the Base64 on one line.
        key.initSymmetricKey(payTokenKey.getBytes(StandardCharsets.UTF_8), null);
        return Base64.encodeToString(YiCrypto.getInstance("SM4/ECB/PKCS7Padding").initForCipher(true, key).doFinal(data), Base64.NO_WRAP);
    }

    /**
     * Each of the 32 MAC bytes becomes two lowercase hex digits, giving 64 characters. A negative
     * byte prints unsigned, so -1 gives "ff" and 10 gives "0a". Any failure, including a null
     * text, comes out as an IllegalStateException.
     */
    private static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public MpkManager getStorage() {
        return storage;
    }

    public OssImageLoader getOssHelper() {
        return ossHelper;
    }

    /**
     * The authority of the app's FileProvider.
     */
    public String getProviderAuthority() {
        // Needs init() first, since it reads the package name from the stored context.
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * Where a page's address points: mposs:// keys become signed OSS addresses, addresses without
     * a scheme lie beside the page's bundle, others stay as they are.
     */
    public Uri resolveUri(WXSDKInstance instance, String bizId, String type, Uri uri) {
        // A null address resolves to null.
        if (uri == null) {
            return null;
        }
        String address = uri.toString();
        if (address.startsWith("mposs://")) {
            return Uri.parse(ossHelper.buildImageUrl(address.substring("mposs://".length()), 0));
        }
        if (TextUtils.isEmpty(uri.getScheme()) && instance != null && instance.getBundleUrl() != null) {
            return Uri.fromFile(new File(new File(instance.getBundleUrl()).getParentFile(), address));
        }
        return uri;
    }

    public void openWeexPage(Activity activity, WeexPage page) {
        openWeexPageFull(activity, page, null, null, false);
    }

    /**
     * Opens a host page with the given params laid over its own; forResult opens it for a result
     * under REQUEST_PAGE.
     */
    public void openWeexPageFull(Activity activity, WeexPage page, JSONObject params, JSONObject pageParams, boolean forResult) {
        // The index page opens the index mini program in WXPageActivity with no page path; every
        // other host page goes through the system mini program at its path.
        if (page == WeexPage.PAGE_INDEX) {
            startPage(activity, new Intent(activity, WXPageActivity.class), startInfo(indexMpId, null, params), pageParams, forResult);
        } else {
            openHostPage(activity, startInfo(SYS_MPID, page.path, params), pageParams, forResult);
        }
    }

    public void openPage(Activity activity, PageType type, JSONObject params, JSONObject pageParams) {
        openHostPage(activity, startInfo(SYS_MPID, type.path, params), pageParams, false);
    }

    /**
     * params are added last, so their own mpid or page replace these: startInfo(SYS_MPID,
     * "/checkout.js", {page: "/x.js"}) opens /x.js.
     */
    private static JSONObject startInfo(String mpid, String page, JSONObject params) {
        JSONObject start = new JSONObject();
        start.put("mpid", mpid);
        if (page != null) {
            start.put("page", page);
        }
        if (params != null) {
            start.putAll(params);
        }
        return start;
    }

    /**
     * Opens a page of the system mini program, whose info the page fetches first.
     */
    public void openHostPage(Activity activity, JSONObject startInfo, JSONObject pageParams, boolean forResult) {
        Intent intent = new Intent(activity, WXHostActivity.class);
        // startPage also reads this flag, marking host pages as not index pages.
        intent.putExtra("loadMpInfo", true);
        startPage(activity, intent, startInfo, pageParams, forResult);
    }

    /**
     * Opens a mini program at its entry page, with the start info laid over its info. A game,
     * whose info carries the key its package's scripts are encrypted with, opens in the game page,
     * which decrypts them for its web view.
     */
    public void openMp(Activity activity, JSONObject mpInfo, JSONObject startInfo, JSONObject pageParams) {
        // Works on a clone, so the start info is laid over a copy and the caller's info is left as
        // it was.
        JSONObject start = (JSONObject) mpInfo.clone();
        if (startInfo != null) {
            start.putAll(startInfo);
        }
        // Checked after the merge, so the start info can itself supply or override cryptokey.
        Class<?> page = TextUtils.isEmpty(start.getString("cryptokey")) ? WXPageActivity.class : WXGameActivity.class;
        startPage(activity, new Intent(activity, page), start, pageParams, false);
    }

    /**
     * Fetches the mini program's info, then opens it; a failed fetch is told in a toast.
     */
    public void openMpAfterFetch(final Activity activity, String mpid, final JSONObject startInfo, final JSONObject pageParams) {
        WeexApi.getInstance().getGalvarixInfo(mpid, new ResultCallback() {
            @Override
            public void onResult(final boolean success, int code, final Object result, Map<String, String> headers) {
                // Starting an activity and showing a toast belong on the UI thread, whichever
                // thread delivers the result.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success && result instanceof JSONObject) {
                            openMp(activity, (JSONObject) result, startInfo, pageParams);
                        } else {
                            DialogUtils.showToast(activity, Toast.LENGTH_SHORT, "bottom", activity.getString(R.string.galvarix_open_mp_failed));
                        }
                    }
                });
            }
        });
    }

    private void startPage(Activity activity, Intent intent, JSONObject params, JSONObject pageParams, boolean forResult) {
        IntentExtras.attachParams(intent, params, null);
        if (pageParams != null) {
            intent.putExtra("pageParams", pageParams.toJSONString());
        }
        // Read after the caller's extras are set: only pages opened with loadMpInfo, the host
        // pages, get false, while the index page and mini programs opened by openMp get true.
        intent.putExtra("isIndexPage", !intent.getBooleanExtra("loadMpInfo", false));
        if (forResult) {
            activity.startActivityForResult(intent, REQUEST_PAGE);
        } else {
            activity.startActivity(intent);
        }
    }
}
