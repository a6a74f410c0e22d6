/*
 * Singleton HTTP client for the app's backend: each endpoint method packs its arguments into a
 * fastjson JSONObject under the server's field names and passes it, with a path and the callback,
 * to the parent's get or postForm. The overridden sendRequest adds uno, appid and timestamp
 * headers and signs the request into the acctoken header. The signed text is the sorted non-empty
 * params plus path and timestamp, and the signer is chosen by whether the path is in touristPaths
 * or the tag is "tourist". touristPaths is filled once in the constructor and only read
 * afterwards.
 */
package app.mpk;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.yiim.yicrypto.YiCryptoException;

import org.apache.weex.utils.WXLogUtils;

import app.galvarix.GalvaRixManager;
import app.weex.http.WeexHttpClient;

/**
 * The single instance is built when the class loads. Its constructor reads the API base URL from
 * GalvaRixManager at that moment, so GalvaRixManager must already be able to supply it.
 */
public final class WeexApi extends WeexHttpClient {
    /**
     * Package-private, so code in app.mpk can read it directly; getInstance returns this same
     * object.
     */
    static WeexApi instance = new WeexApi();
    // Paths that are always signed with the tourist signature.
    private List<String> touristPaths = null;

    /**
     * Entries are matched with List.contains, so a request gets the tourist signature by path only
     * when the url passed to sendRequest equals an entry character for character.
     */
    private WeexApi() {
        super(GalvaRixManager.getInstance().getApiUrl());
        touristPaths = new ArrayList<>();
        touristPaths.add("/galvarix/getmpweexinfo");
        touristPaths.add("/users/openaccount");
        touristPaths.add("/galvarix/getrecommendlist");
        touristPaths.add("/galvarix/getsearchlist");
        touristPaths.add("/sms/send");
        touristPaths.add("/galvarix/gethotmpweex");
        touristPaths.add("/galvarix/r1");
        touristPaths.add("/galvarix/r2");
        touristPaths.add("/galvarix/r3");
        touristPaths.add("/galvarix/r4");
        touristPaths.add("/galvarix/r5");
        touristPaths.add("/area/getarealist");
        touristPaths.add("/galvarix/getshareinfo");
        touristPaths.add("/galvarix/gettagmpweexlist");
        touristPaths.add("/galvarix/gettaglist");
        touristPaths.add("/galvarix/getadslist");
    }

    /**
     * /users/getuserinfo is not in touristPaths, so unless the tag is "tourist" it is signed with
     * signData.
     */
    public void getUserInfo(GalvaRixManager.ResultCallback callback) {
        get("/users/getuserinfo", null, callback);
    }

    /**
     * location is left out when null, while limit and offset are always sent, 0 included.
     */
    public void getAdsList(Integer location, int limit, int offset, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        if (location != null)
            param.put("location", location);
        param.put("limit", limit);
        param.put("offset", offset);
        get("/galvarix/getadslist", param, callback);
    }

    /**
     * Arguments are renamed for the server: search_type becomes searchtype and orderby_type
     * becomes orderbytype.
     */
    private void getLeaderboard(String mpid, int search_type, int orderby_type,
                                int offset, int limit, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("mpid", mpid);
        param.put("searchtype", search_type);
        param.put("orderbytype", orderby_type);
        param.put("offset", offset);
        param.put("limit", limit);
        get("/galvarix/getleaderboard", param, callback);
    }

    /**
     * Only non-empty strings and a non-null gender go into the form, so null or an empty string
     * leaves that field out of the request.
     */
    private void setUserInfo(String realName, Integer gender, String idType, String idNo,
                             String nickname, String avatar, String bankNo, GalvaRixManager.ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(realName))
            jsonObject.put("realname", realName);
        if (gender != null)
            jsonObject.put("gender", gender);
        if (!TextUtils.isEmpty(idType))
            jsonObject.put("idtype", idType);
        if (!TextUtils.isEmpty(idNo))
            jsonObject.put("idno", idNo);
        if (!TextUtils.isEmpty(nickname))
            jsonObject.put("nickname", nickname);
        if (!TextUtils.isEmpty(avatar))
            jsonObject.put("avatar", avatar);
        if (!TextUtils.isEmpty(bankNo))
            jsonObject.put("bankno", bankNo);
        postForm("/users/setuserinfo", jsonObject, callback);
    }

    private void resetPayPassword(String smscode, String newpaypwd, GalvaRixManager.ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("smscode", smscode);
        jsonObject.put("newpaypwd", newpaypwd);
        postForm("/users/resetpaypwd", jsonObject, callback);
    }

    private void setNewPhone(String phoneno, String smscode, String token, GalvaRixManager.ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phoneno", phoneno);
        jsonObject.put("smscode", smscode);
        jsonObject.put("token", token);
        postForm("/users/setnewphone", jsonObject, callback);
    }

    /**
     * platformuid and phoneno are put even when null or empty, unlike the optional profile fields,
     * which follow the same rules as setUserInfo. /users/openaccount is in touristPaths, so this
     * call always uses the tourist signature.
     */
    private void openAccount(String platformid, String phoneno, String realName, Integer gender,
                             String idType, String idNo, String nickname, String avatar,
                             String bankNo, GalvaRixManager.ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("platformuid", platformid);
        jsonObject.put("phoneno", phoneno);
        if (!TextUtils.isEmpty(realName))
            jsonObject.put("realname", realName);
        if (gender != null)
            jsonObject.put("gender", gender);
        if (!TextUtils.isEmpty(idType))
            jsonObject.put("idtype", idType);
        if (!TextUtils.isEmpty(idNo))
            jsonObject.put("idno", idNo);
        if (!TextUtils.isEmpty(nickname))
            jsonObject.put("nickname", nickname);
        if (!TextUtils.isEmpty(avatar))
            jsonObject.put("avatar", avatar);
        if (!TextUtils.isEmpty(bankNo))
            jsonObject.put("bankno", bankNo);
        postForm("/users/openaccount", jsonObject, callback);
    }

    public static WeexApi getInstance() {
        return instance;
    }

    /**
     * Unlike searchGalvarix, this path is not in touristPaths, so it is signed with signData
     * unless the tag is "tourist".
     */
    private void getOwnGalvarixList(int offset, int limit, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("offset", offset);
        param.put("limit", limit);
        get("/users/getownmpweexlist", param, callback);
    }

    /**
     * The keyword goes under the key mininame.
     */
    private void searchGalvarix(String kw, int offset, int limit, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("mininame", kw);
        param.put("offset", offset);
        param.put("limit", limit);
        get("/galvarix/getsearchlist", param, callback);
    }

    /**
     * /sms/send is a tourist path, so this request is signed with signTourist.
     */
    private void sendSms(String phone, int type, GalvaRixManager.ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phoneno", phone);
        jsonObject.put("type", type);
        postForm("/sms/send", jsonObject, callback);
    }

    private void getAccessLog(int offset, int limit, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("offset", offset);
        param.put("limit", limit);
        get("/users/getaccesslog", param, callback);
    }

    private void setLeaderboardScore(String mpid, int score, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("mpid", mpid);
        param.put("score", score);
        postForm("/galvarix/setleaderboard", param, callback);
    }

    private void updatePhone(String smscode, GalvaRixManager.ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("smscode", smscode);
        postForm("/users/updatephone", jsonObject, callback);
    }

    private void checkPayPassword(String paypwd, GalvaRixManager.ResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("paypwd", paypwd);
        postForm("/users/checkpaypwd", jsonObject, callback);
    }

    /**
     * Passes 0 for both allow and force, and going through allowLogin also applies its
     * debug-package mpid mapping.
     */
    private void allowLoginDefault(String mpid, GalvaRixManager.ResultCallback callback) {
        allowLogin(mpid, 0, 0, callback);
    }

    private void getMyLeaderboard(String mpid, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("mpid", mpid);
        get("/galvarix/myleaderboard", param, callback);
    }

    public final void getAreaList(int type, int fcode, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("type", type);
        param.put("fcode", fcode);
        get("/area/getarealist", param, callback);
    }

    /**
     * tag is left out when null or empty, while ismerge is always sent.
     */
    public final void getRecommendList(int offset, int limit, String tag, int isMerge, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("offset", offset);
        param.put("limit", limit);
        if (!TextUtils.isEmpty(tag))
            param.put("tag", tag);
        param.put("ismerge", isMerge);
        get("/galvarix/getrecommendlist", param, callback);
    }

    /**
     * checkCoupon and receiveCoupon send the same single field to different paths.
     */
    public final void checkCoupon(int activityid, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("activityid", activityid);
        postForm("/coupon/checkcoupon", param, callback);
    }

    /**
     * allow goes under the key type and force under allowtype, not under their own names.
     */
    public final void allowLogin(String mpid, int allow, int force, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        // The debug package is mapped to a fixed mpid.
        if ("com.belvabex.zq.online.debug".equals(mpid))
            mpid = "MPAAABbdzoiyVwAVWB_Qm4";

        param.put("mpid", mpid);
        param.put("type", allow);
        param.put("allowtype", force);
        postForm("/users/allowlogin", param, callback);
    }

    public final void addFootprint(String mpid, int type, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("mpid", mpid);
        param.put("type", type);
        postForm("/users/footprint", param, callback);
    }

    /**
     * extra is sent as a serialized JSON string, one form value rather than a nested object; a
     * null extra or an empty uniquesequence is left out.
     */
    public final void reportUsage(String mpid, int type, String uniquesequence, JSONObject extra, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("mpid", mpid);
        param.put("type", type);

        if (!TextUtils.isEmpty(uniquesequence))
            param.put("uniquesequence", uniquesequence);
        if (extra != null)
            param.put("extra", extra.toJSONString());

        postForm("/users/usage", param, callback);
    }

    public final void getGalvarixInfo(String mpid, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("mpid", mpid);
        get("/galvarix/getmpweexinfo", param, callback);
    }

    public final void receiveCoupon(int activityid, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("activityid", activityid);
        postForm("/coupon/receive", param, callback);
    }

    public final void getShareInfo(String mpid, GalvaRixManager.ResultCallback callback) {
        JSONObject param = new JSONObject();
        param.put("mpid", mpid);
        get("/galvarix/getshareinfo", param, callback);
    }

    @Override
    public final void sendRequest(final String url, final Map<String, String> headers,
                                  final HashMap<String, String> params, final String tag)
            throws UnsupportedEncodingException, YiCryptoException {
        // Adds uno, appid and timestamp to headers and writes the signature into headers as
        // acctoken, so headers must be mutable. Only params, the path and the timestamp feed
        // the signature. uno and appid are signed only if params also carries them.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // Headers are set before the signature is built but are not part of it, and any earlier
        // uno, appid or timestamp entries are replaced.
        headers.put("uno", GalvaRixManager.getInstance().getUnionId());
        headers.put("appid", GalvaRixManager.getInstance().getThemeName());
        headers.put("timestamp", timeStamp);

        // One timestamp value goes both into headers and into the signed text. Reading the clock
        // twice could make the two differ.
        List<String> signKeys = new ArrayList<>();
        // Any params entry named sign is excluded from the signed text.
        for (String key : params.keySet()) {
            if (!key.equals("sign"))
                signKeys.add(key);
        }

        // String order compares UTF-16 code units, so keys sort case-sensitively: "Z" comes before
        // "a", and limit, mpid, offset is the order for those three.
        Collections.sort(signKeys);
        StringBuilder signSource = new StringBuilder();
        int keySize = signKeys.size();
        for (int i = 0; i < keySize; i++) {
            // Each key has its own try, so a failure on one is logged and the remaining keys are
            // still signed.
            try {
                String key = signKeys.get(i);
                String value = params.get(key);
                // Null or empty values are skipped, and the rest are trimmed. For example, {b=2,
                // a=" 1 "} with path /sms/send and timestamp 123 signs
                // "a=1&b=2&path=/sms/send&timestamp=123".
                if (!TextUtils.isEmpty(value)) {
                    if (signSource.length() > 0)
                        signSource.append("&");
                    signSource.append(key).append("=").append(value.trim());
                }
            } catch (Exception e) {
                WXLogUtils.e("add sign param failed: " + e.getMessage());
            }
        }
        // The separator goes in only when some parameter was written, so with no usable params the
        // text starts at path, as in "path=/users/getuserinfo&timestamp=123".
        if (signSource.length() > 0) {
            signSource.append("&");
        }
        // url is appended as given, untrimmed, and the same string is matched against touristPaths
        // below.
        signSource.append("path=").append(url).append("&timestamp=").append(timeStamp);
        String sign;
        // The tourist signature is used for any listed path and for the tag "tourist". All
        // other requests use signData.
        if (!touristPaths.contains(url) && !"tourist".equals(tag))
            sign = GalvaRixManager.getInstance().signData(signSource.toString());
        else
            sign = GalvaRixManager.getInstance().signTourist(signSource.toString());

        // Replaces any acctoken already in headers; nothing is returned, so the signature reaches
        // the caller only through the headers map.
        headers.put("acctoken", sign);
    }
}
