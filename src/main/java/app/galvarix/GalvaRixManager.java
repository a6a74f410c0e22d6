package app.galvarix;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.mpk.WeexApi;
import app.weex.WeexCallbacks;

/**
 * The centre of the app: holds the settings and the signed-in user, signs backend requests, and
 * keeps the host mini program's info.
 */
public final class GalvaRixManager {

    private static final GalvaRixManager instance = new GalvaRixManager();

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
    private String userId;
    private String unionId;
    private String userKey;
    /**
     * -2 before init, 1 while the host mini program's info is fetched, 0 once ready.
     */
    private volatile int initStatus = -2;
    private volatile JSONObject mpInfo;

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
        this.context = context.getApplicationContext();
        apiUrl = context.getString(R.string.galvarix_api_url);
        appId = context.getString(R.string.galvarix_app_id);
        indexMpId = context.getString(R.string.galvarix_index_mpid);
        touristKey = context.getString(R.string.galvarix_tourist_key);
        initStatus = 1;
        WeexApi.getInstance().getGalvarixInfo(indexMpId, new ResultCallback() {
            @Override
            public void onResult2(boolean success, int code, Object result, Map<String, String> headers) {
                if (success && result instanceof JSONObject) {
                    mpInfo = (JSONObject) result;
                }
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
}
