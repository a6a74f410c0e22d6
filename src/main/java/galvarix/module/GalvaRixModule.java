/*
 * Exposes host-app features to Weex JavaScript as module methods: login and phone-number consent,
 * mini-program navigation, leaderboards, link and text sharing, payments, HTTP calls and pay-token
 * generation. Each @JSMethod checks its arguments and usually rewrites the target mpid through
 * resolveMpid. It then hands the work to GalvaRixManager, to WeexApi's HTTP client or to a channel
 * obtained from WXSDKManager. Every outcome reaches JavaScript through sendResult, which builds
 * one uniform result map. checkPermission limits payment, raw HTTP and token methods to system
 * mini-program ids, and its answer is also passed to opened mini programs as sysperm.
 */
package galvarix.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.galvarix.R;
import app.galvarix.GalvaRixManager;
import mp.weex.sdk.channel.AppPreOrderChannel;
import mp.weex.sdk.channel.PrecreatePayChannel;
import app.galvarix.core.share.ShareChannel;
import mp.weex.sdk.channel.UacPayChannel;
import app.weex.http.DialogUtils;
import app.weex.http.WeexHttpClient;
import app.mpk.IntentExtras;
import app.mpk.WeexApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.dom.WXImageQuality;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.utils.WXLogUtils;

/**
 * weex module接口
 */
public class GalvaRixModule extends WXSDKEngine.DestroyableModule {

    /**
     * Method names accepted by httpFetch. The httpGet, httpPost and httpPostFormData wrappers pass
     * these constants, so any other caller must use exactly these uppercase strings or receive an
     * "unknown http type." failure.
     */
    private static final String HTTP_GET = "GET";

    private static final String HTTP_POST = "POST";

    private static final String HTTP_FORMDATA = "FORMDATA";

    /**
     * The module keeps no state beyond the inherited mWXSDKInstance, so there is nothing to
     * release here.
     */
    @Override
    public void destroy() {

    }

    /**
     * Fallback used by login and getPhoneNumber when a silent allowLogin fails. It shows a consent
     * dialog and, on confirm, calls allowLogin again with the second argument set to 1 (the silent
     * calls pass 0) and the third set to 1 only when withMobile is true. Cancelling answers with
     * ok=false, 400 and "cancel". Callers post it to the UI thread because it shows a dialog.
     */
    private void requestAuthorization(final JSCallback callback, boolean withMobile, final String mpid) {
        boolean includedPhoneNumber = withMobile;
        DialogUtils.fetchUserInfo(mWXSDKInstance, withMobile, new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm(boolean withInput, String inputText) {
                WeexApi.getInstance().allowLogin(mpid, 1, includedPhoneNumber ? 1 : 0, new GalvaRixManager.ResultCallback() {
                    @Override
                    public void onResult(boolean ok, int statusCode, Object data, Map<String, String> headers) {
                        sendResult(callback, ok, statusCode, data, headers);
                    }
                });
            }

            @Override
            public void onCancel(boolean withInput, String inputText) {
                sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "cancel", null);
            }
        });
    }

    /**
     * Mutates the caller's JSON in place. mpid is replaced by resolveMpid, so ordinary mini
     * programs cannot name another mpid, and seType is added only when one was supplied. The
     * checkout page receives the whole object, and 200 "success" is sent as soon as openPage
     * returns, whatever the page does afterwards.
     */
    private void openCheckoutPage(final JSONObject object, String seType, JSCallback callback) {
        object.put("mpid", resolveMpid(mWXSDKInstance, object.getString("mpid")));

        if (!TextUtils.isEmpty(seType)) {
            object.put("seType", seType);
        }

        GalvaRixManager.getInstance().openPage((Activity) mWXSDKInstance.getContext(), GalvaRixManager.PageType.PAGE_CHECKOUT, null, object);
        sendResult(callback, true, 200, "success", null);
    }

    /**
     * Turns any outcome into the map JavaScript receives. Example: ok=false, 400, "no permission."
     * gives {ok:false, result:"fail", message:"no permission.", statusCode:400, data:"no
     * permission."}, so a failure's data appears under both message and data. headers is added
     * only when non-null. A null callback makes this a no-op, which is what lets
     * checkPermission(null) act as a silent query.
     */
    public static void sendResult(JSCallback callback, boolean ok, int statusCode, Object data, Map<String, String> headers) {
        if (callback == null) {
            return;
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("ok", ok);
        if (ok) {
            result.put("result", "success");
        } else {
            result.put("result", "fail");
            if (data != null) {
                result.put("message", data);
            }
        }
        result.put("statusCode", statusCode);
        if (data != null) {
            result.put("data", data);
        }
        if (headers != null) {
            result.put("headers", headers);
        }
        callback.invoke(result);
    }

    // Returns true when the current mini program lacks permission; the callback has then been answered.
    private boolean checkPermission(JSCallback callback) {
        // Allowed ids come first from the sysmpids array inside the mpdesc JSON string of the
        // current mini-program info. A null info skips this step, and any exception from a missing
        // or malformed mpdesc is swallowed, so both cases fall through to the two built-in ids.
        String currMpId = mWXSDKInstance.getMpId();
        try {
            JSONObject data = GalvaRixManager.getInstance().getMpInfo();
            if (data != null) {
                JSONObject mpDesc = JSON.parseObject(data.getString("mpdesc"));
                JSONArray sysMpIds = mpDesc.getJSONArray("sysmpids");
                for (int i = 0; i < sysMpIds.size(); i++) {
                    String mpId = sysMpIds.getString(i);
                    if (mpId != null && mpId.equals(currMpId)) {
                        WXLogUtils.d("galvarix", "system mpids check ok 1");
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // malformed or missing mpdesc: fall back to the built-in ids below
        }

        if ("com.example.mp.online.debug".equals(currMpId)
                || "MPAAABbIOm47QOm36thkOc".equals(currMpId)) {
            WXLogUtils.d("galvarix", "system mpids check ok 2");
            return false;
        }
        // The refusal is sent through the callback before returning true, so callers must simply
        // return and must not answer again.
        sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "no permission.", null);
        return true;
    }

    /**
     * Only the two built-in system ids may act on behalf of another mini program. For them a
     * non-empty requested mpid is honoured; every other caller always gets its own id. Example:
     * instance "A" asking for "B" resolves to "A". A built-in id asking for "B" resolves to "B",
     * and asking for "" resolves to the built-in id itself.
     */
    static String resolveMpid(WXSDKInstance instance, String mpid) {
        if (("com.example.mp.online.debug".equals(instance.getMpId()) || "MPAAABbIOm47QOm36thkOc".equals(instance.getMpId()))
                && !TextUtils.isEmpty(mpid)) {
            return mpid;
        }
        return instance.getMpId();
    }

    /**
     * First tries allowLogin silently with the phone flag set, and a success that carries a
     * JSONObject is returned directly. Any other outcome, including ok with non-JSON data, falls
     * back to the consent dialog with withMobile=true. The dialog is posted to the UI thread,
     * which Android requires for showing it.
     */
    @JSMethod
    public void getPhoneNumber(final JSONObject object, final JSCallback callback) {

        String mpid = resolveMpid(mWXSDKInstance, object.getString("mpid"));
        WeexApi.getInstance().allowLogin(mpid, 0, 1, new GalvaRixManager.ResultCallback() {
            @Override
            public void onResult(boolean ok, int statusCode, Object data, Map<String, String> headers) {
                if (ok && data instanceof JSONObject) {
                    //return data.
                    sendResult(callback, ok, statusCode, data, headers);
                } else {
                    if (mWXSDKInstance.getContext() instanceof Activity) {
                        ((Activity) mWXSDKInstance.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestAuthorization(callback, true, resolveMpid(mWXSDKInstance, object.getString("mpid")));
                            }
                        });
                    } else {
                        // Without an Activity no dialog can be shown, so the failure is reported
                        // directly.
                        sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "no permission.", null);
                        return;
                    }
                }
            }
        });
    }

    /**
     * 用户登录
     *
     * @param callback
     * @param mpid
     */
    @JSMethod
    public void login(final JSCallback callback, final String mpid) {
        // Follows the same two-step flow as getPhoneNumber but never asks for the phone number: a
        // silent allowLogin with flags 0 and 0, then a consent dialog with withMobile=false. The
        // mpid is resolved once and captured for the retry.
        final String resolvedMpid = resolveMpid(mWXSDKInstance, mpid);
        WeexApi.getInstance().allowLogin(resolvedMpid, 0, 0, new GalvaRixManager.ResultCallback() {
            @Override
            public void onResult(boolean ok, int statusCode, Object data, Map<String, String> headers) {
                if (ok && data instanceof JSONObject) {
                    //return data.
                    sendResult(callback, ok, statusCode, data, headers);
                } else {
                    if (mWXSDKInstance.getContext() instanceof Activity) {
                        // do retry.
                        ((Activity) mWXSDKInstance.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestAuthorization(callback, false, resolvedMpid);
                            }
                        });
                    } else {
                        sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "no permission.", null);
                        return;
                    }
                }
            }
        });
    }

    /**
     * 跳转到其他小程序
     * @param data
     */
    @JSMethod
    public void jumpToMP(final JSONObject data) {
        // Builds two objects from the request. mpInfo is a normalised description with defaults
        // (canoffline 0, systemtype 1, logo ""), and it gets the activity fields only when
        // isactivity is present. mpStartInfo is a full copy of the request plus sysperm. A null
        // request or an empty mpid returns silently, and this method never sends a result.
        if (data == null) {
            return;
        }
        String mpid = data.getString("mpid");
        if (TextUtils.isEmpty(mpid)) {
            return;
        }

        int supportOffline = 0;
        if (data.containsKey("canoffline")) {
            supportOffline = data.getIntValue("canoffline");
        }

        int sysType = 1;
        if (data.containsKey("systemtype")) {
            sysType = data.getIntValue("systemtype");
        }

        String mplogo = "";
        if (data.containsKey("logo")) {
            mplogo = data.getString("logo");
        }

        JSONObject mpInfo = new JSONObject();
        if (data.containsKey("isactivity")) {
            int isActivity = data.getIntValue("isactivity");
            JSONObject activityInfo = data.getJSONObject("activityinfo");

            mpInfo.put("isactivity", isActivity);
            mpInfo.put("activityinfo", activityInfo);
        }
        mpInfo.put("mpid", data.getString("mpid"));
        mpInfo.put("logo", mplogo);
        mpInfo.put("systemtype", sysType);
        mpInfo.put("mpdesc", data.getString("mpdesc"));
        mpInfo.put("canoffline", supportOffline);

        JSONObject mpStartInfo = new JSONObject();
        mpStartInfo.putAll(data);
        // checkPermission(null) is used as a silent query here. sysperm is true when the calling
        // mini program is a system one, so the opened program learns its opener's status.
        mpStartInfo.put("sysperm", !checkPermission(null));

        JSONObject pageParams = data.getJSONObject("pageParams");
        // The built-in id is compared against the requested mpid, not the caller's. It opens as a
        // host page rather than through openMp, and mpInfo is not passed in that case.
        if ("MPAAABbIOm47QOm36thkOc".equals(mpInfo.getString("mpid"))) {
            GalvaRixManager.getInstance().openHostPage((Activity) mWXSDKInstance.getContext(), mpStartInfo, pageParams, false);
        } else {
            GalvaRixManager.getInstance().openMp((Activity) mWXSDKInstance.getContext(), mpInfo, mpStartInfo, pageParams);
        }
    }

    @JSMethod
    public void jumpToMPById(final JSONObject data) {
        if (data == null) {
            return;
        }
        String mpid = data.getString("mpid");
        if (TextUtils.isEmpty(mpid)) {
            return;
        }

        JSONObject mpStartInfo = new JSONObject();
        mpStartInfo.putAll(data);
        mpStartInfo.put("sysperm", !checkPermission(null));

        JSONObject pageParams = data.getJSONObject("pageParams");

        GalvaRixManager.getInstance().openMpAfterFetch((Activity) mWXSDKInstance.getContext(), data.getString("mpid"), mpStartInfo, pageParams);
    }

    @JSMethod
    public void getMyLeaderBoard(JSONObject object, final JSCallback callback) {
        // Without a callback no request is made, since the result could not be delivered. The mpid
        // is resolved, so only system mini programs can read another program's board. The HTTP
        // outcome is forwarded unchanged through sendResult.
        if (callback == null) {
            return;
        }

        String mpid = resolveMpid(mWXSDKInstance, object.getString("mpid"));
        WeexHttpClient client = WeexApi.getInstance();

        GalvaRixManager.ResultCallback resultCallback = new GalvaRixManager.ResultCallback() {
            @Override
            public void onResult(boolean ok, int statusCode, Object data, Map<String, String> headers) {
                sendResult(callback, ok, statusCode, data, headers);
            }
        };
        JSONObject params = new JSONObject();
        params.put("mpid", mpid);
        client.get("/galvarix/myleaderboard", params, resultCallback);
    }

    @JSMethod
    public void getLeaderBoards(JSONObject object, final JSCallback callback) {
        if (callback == null) {
            return;
        }
        String mpid = resolveMpid(mWXSDKInstance, object.getString("mpid"));
        WeexHttpClient client = WeexApi.getInstance();

        // Defaults apply when a key is absent: searchtype 1, orderbytype 1, offset 0, limit 10. A
        // bare {} request is therefore sent with offset 0 and limit 10.
        int searchType = IntentExtras.getInt(object, "searchtype", 1);
        int orderByType = IntentExtras.getInt(object, "orderbytype", 1);
        int pageOffset = IntentExtras.getInt(object, "offset", 0);
        int limitSize = IntentExtras.getInt(object, "limit", 10);

        GalvaRixManager.ResultCallback resultCallback = new GalvaRixManager.ResultCallback() {
            @Override
            public void onResult(boolean ok, int statusCode, Object data, Map<String, String> headers) {
                sendResult(callback, ok, statusCode, data, headers);
            }
        };
        JSONObject params = new JSONObject();
        params.put("mpid", mpid);
        params.put("searchtype", searchType);
        params.put("orderbytype", orderByType);
        params.put("offset", pageOffset);
        params.put("limit", limitSize);
        client.get("/galvarix/getleaderboard", params, resultCallback);
    }

    @JSMethod
    public void setLeaderBoard(JSONObject object, final JSCallback callback) {
        if (callback == null) {
            return;
        }
        String mpid = resolveMpid(mWXSDKInstance, object.getString("mpid"));
        WeexHttpClient client = WeexApi.getInstance();
        // getIntValue yields 0 when score is missing, so an absent score is submitted as 0 instead
        // of being rejected.
        int score = object.getIntValue("score");

        GalvaRixManager.ResultCallback resultCallback = new GalvaRixManager.ResultCallback() {
            @Override
            public void onResult(boolean ok, int statusCode, Object data, Map<String, String> headers) {
                sendResult(callback, ok, statusCode, data, headers);
            }
        };
        JSONObject params = new JSONObject();
        params.put("mpid", mpid);
        params.put("score", score);
        client.postForm("/galvarix/setleaderboard", params, resultCallback);
    }

    @JSMethod
    public void showLeaderBoards(JSONObject object, final JSCallback callback) {
        if (callback == null) {
            return;
        }
        String mpid = resolveMpid(mWXSDKInstance, object.getString("mpid"));
        // The instance's mp params are merged into the request first, then mpid is written last.
        // The resolved id therefore wins over any mpid from either source. The caller's object is
        // modified in place.
        object.putAll(mWXSDKInstance.getMpParams());
        object.put("mpid", mpid);
        GalvaRixManager.getInstance().openPage((Activity) mWXSDKInstance.getContext(), GalvaRixManager.PageType.PAGE_LEADER_BOARDS, null, object);
        sendResult(callback, true, HttpURLConnection.HTTP_OK, "success", null);
    }

    /**
     * 微信跳小程序
     * @param mpid
     * @param path
     * @param version
     * @param params
     * @param callback
     */
    @JSMethod
    public void jumpToWXMP(final String mpid, final String path, final int version, final String params, final JSCallback callback) {
        // The app key comes from the share info, so the launch happens inside the getShareInfo
        // callback. The share info is always fetched for the caller's own id, never for the target
        // mpid, and an empty target fails before any request is made.
        if (TextUtils.isEmpty(mpid)) {
            sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "illegal params.", null);
            return;
        }
        GalvaRixManager.ResultCallback shareInfoCallback = new GalvaRixManager.ResultCallback() {
            @Override
            public void onResult(boolean ok, int statusCode, Object data, Map<String, String> headers) {
                // wxAppId stays null unless the request succeeded and its data parsed to an object
                // with a wx_appkey field. A null or empty key ends in the "illegal params."
                // failure.
                String wxAppId = null;

                if (ok && data != null) {
                    //获取到配置信息.
                    JSONObject config = JSON.parseObject(data.toString());
                    wxAppId = config.getString("wx_appkey");
                }
                if (TextUtils.isEmpty(wxAppId)) {
                    sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "illegal params.", null);
                    return;
                }
                // versions outside 0..2 fall back to 0
                int type = version;
                if (type < 0 || type > 2) {
                    type = 0;
                }
                String toPath = path;
                String wxParams = params;
                // Null or empty path and params become empty strings before the launch call.
                if (TextUtils.isEmpty(toPath)) {
                    toPath = "";
                }
                if (TextUtils.isEmpty(wxParams)) {
                    wxParams = "";
                }
                String msg = IntentExtras.launchWxMiniProgram(mWXSDKInstance.getContext(),
                        wxAppId,
                        mpid,
                        toPath,
                        type,
                        wxParams);
                // launchWxMiniProgram reports through its return string. Exactly "success" means
                // the launch went through; anything else is passed to JavaScript as the failure
                // message with status 400.
                if ("success".equals(msg)) {
                    sendResult(callback, true, HttpURLConnection.HTTP_OK, msg, null);
                } else {
                    sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, msg, null);
                }
            }
        };
        WeexApi.getInstance().getShareInfo(mWXSDKInstance.getMpId(), shareInfoCallback);
    }

    /**
     * Runs off the UI thread. All five fields are mandatory, and scene is mapped to the flag
     * below. The thumbnail URL is rewritten by the URI adapter as an image resource of this
     * instance and downloaded through the Weex image adapter. The share starts only in the
     * download listener, once a Bitmap is available.
     */
    @JSMethod(uiThread = false)
    public void shareLinkToWX(JSONObject object, final JSCallback callback) {
        if (callback == null) {
            return;
        }

        final String title = object.getString("title");
        final String desc = object.getString("desc");
        String thumbImage = object.getString("thumbUrl");
        final String url = object.getString("url");
        String scene = object.getString("scene");
        if (TextUtils.isEmpty(title)
                || TextUtils.isEmpty(desc)
                || TextUtils.isEmpty(thumbImage)
                || TextUtils.isEmpty(url) || TextUtils.isEmpty(scene)) {
            sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "params illegal", null);
            return;
        }

        // 1 when sharing to moments, 0 otherwise
        final int sceneFlag = "moment".equals(scene) ? 1 : 0;

        try {
            Uri imageUri = WXSDKManager.getInstance().getURIAdapter().rewrite(mWXSDKInstance, "image", Uri.parse(thumbImage));

            final IWXImgLoaderAdapter adapter = WXSDKManager.getInstance().getIWXImgLoaderAdapter();
            if (adapter != null) {
                WXImageStrategy imgStrategy = new WXImageStrategy();
                imgStrategy.setImageDownloadListener(new WXImageStrategy.ImageDownloadListener() {
                    @Override
                    public void onImageFinish(String imageUrl, Bitmap bitmap, boolean loaded, Map map) {
                        // A failed image load and a missing share channel both end in "image
                        // loader failed". The return after starting a share keeps that failure
                        // from also being reported.
                        if (loaded) {
                            ShareChannel shareChannel = WXSDKManager.getInstance().getShareChannel();
                            if (shareChannel != null) {
                                shareChannel.share((Activity) mWXSDKInstance.getContext(), url, title, desc, bitmap, sceneFlag, new ShareChannel.ShareCallback() {
                                    @Override
                                    public void onFailure(JSONObject error) {
                                        // The channel's error message is appended, so JavaScript
                                        // sees for example "share failed: " followed by that
                                        // message.
                                        sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "share failed: " + error.getString("message"), null);
                                    }

                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        sendResult(callback, true, HttpURLConnection.HTTP_OK, "share success", null);
                                    }
                                });
                                return;
                            }
                        }
                        sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "image loader failed", null);
                    }
                });

                adapter.downloadImage(mWXSDKInstance.getContext(), imageUri.toString(), WXImageQuality.AUTO, imgStrategy);
            } else {
                sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "image loader is null", null);
            }
        } catch (Exception ex) {
            // Exceptions from URI parsing, rewriting or starting the download are reported as a
            // failure carrying the exception message.
            sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "exception: " + ex.getMessage(), null);
        }
    }

    /**
     * Answers with only a result field, "success" or "fail", instead of sendResult's map, so
     * JavaScript gets no ok or statusCode here.
     */
    @JSMethod
    public void isLogined(JSCallback callback) {
        if (callback == null) {
            return;
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("result", GalvaRixManager.getInstance().isLoggedIn() ? "success" : "fail");
        callback.invoke(result);
    }

    /**
     * Only system mini programs may pay, and checkPermission has already answered the callback on
     * refusal. The channel string picks one of three payment channels from WXSDKManager. Each pay
     * call returns a string: "success" maps to ok with 200, and anything else is sent as the
     * failure message with 400. An unavailable channel yields "channel unsupport", and an unknown
     * name yields "illegal channel".
     */
    @JSMethod
    public void startPay(JSONObject data, JSCallback callback) {
        if (checkPermission(callback)) {
            return;
        }

        String method = data.getString("channel");
        if (data == null
                || TextUtils.isEmpty(method)
                || data.getJSONObject("appPayRequest") == null) {
            sendResult(callback, false, 400, "illegal params.", null);
            return;
        }
        JSONObject appPayReq = data.getJSONObject("appPayRequest");
        if ("wx.appPreOrder".equals(method)) {
            AppPreOrderChannel ch = WXSDKManager.getInstance().S();
            if (ch != null) {
                String result = ch.pay(mWXSDKInstance.getContext(), appPayReq);
                if ("success".equals(result)) {
                    sendResult(callback, true, 200, "success", null);
                } else {
                    sendResult(callback, false, 400, result, null);
                }
            } else {
                sendResult(callback, false, 400, "channel unsupport", null);
                return;
            }
        } else if ("trade.precreate".equals(method)) {
            PrecreatePayChannel ch = WXSDKManager.getInstance().p();
            if (ch != null) {
                String result = ch.pay(mWXSDKInstance.getContext(), appPayReq);
                if ("success".equals(result)) {
                    sendResult(callback, true, 200, "success", null);
                } else {
                    sendResult(callback, false, 400, result, null);
                }
            } else {
                sendResult(callback, false, 400, "channel unsupport", null);
                return;
            }
        } else if ("uac.appOrder".equals(method)) {
            // Only the uac channel takes seType, and it is read from the top-level request rather
            // than from appPayRequest.
            String seType = data.getString("seType");
            UacPayChannel ch = WXSDKManager.getInstance().K();
            if (ch != null) {
                String result = ch.pay(mWXSDKInstance.getContext(), appPayReq, seType);
                if ("success".equals(result)) {
                    sendResult(callback, true, 200, "success", null);
                } else {
                    sendResult(callback, false, 400, result, null);
                }
            } else {
                sendResult(callback, false, 400, "channel unsupport", null);
                return;
            }
        } else {
            sendResult(callback, false, 400, "illegal channel", null);
            return;
        }
    }

    /**
     * Handles only the text type; any other type returns without opening anything. Opens the
     * system chooser with an ACTION_SEND text/plain intent. The text defaults to "Empty String."
     * and the chooser title defaults to the galvarix_sys_share_title string resource.
     */
    @JSMethod(uiThread = true)
    public void openSystemShare(JSONObject data, JSCallback callback) {
        final Activity activity = (Activity) mWXSDKInstance.getContext();
        String shareType = IntentExtras.getStringOrDefault(data, "type", "text");
        if (!"text".equals(shareType)) {
            return;
        }
        //now only share text.
        Intent sendText = new Intent();
        sendText.setAction(Intent.ACTION_SEND);
        sendText.setType("text/plain");
        sendText.putExtra(Intent.EXTRA_TEXT, IntentExtras.getStringOrDefault(data, "text", "Empty String."));
        activity.startActivity(Intent.createChooser(sendText, IntentExtras.getStringOrDefault(data, "title", activity.getString(R.string.galvarix_sys_share_title))));
    }

    /**
     * Opens the url with a browsable ACTION_VIEW intent, and an empty or missing url does nothing.
     * NEW_TASK starts the target in its own task. CLEAR_TOP removes activities above an existing
     * instance of the target.
     */
    @JSMethod
    public void openAppByDeepLink(JSONObject data, JSCallback callback) {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        String deepLinkUrl = IntentExtras.getStringOrDefault(data, "url", "");
        if (!TextUtils.isEmpty(deepLinkUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(android.net.Uri.parse(deepLinkUrl));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activity.startActivity(intent);
        }
    }

    /**
     * Requires orderDesc, totalAmount and channelName, then adds a support_channel array naming
     * the payment channels this app has. Example: with only the precreate and uac channels
     * present, the array becomes ["trade.precreate","uac.appOrder"], in that order. When the uac
     * channel exists it is prepared first and checkout opens from its listener. Otherwise checkout
     * opens at once without seType.
     */
    @JSMethod
    public void pay(final JSONObject data, final JSCallback callback) {
        if (data == null
                || TextUtils.isEmpty(data.getString("orderDesc"))
                || TextUtils.isEmpty(data.getString("totalAmount"))
                || TextUtils.isEmpty(data.getString("channelName"))) {
            sendResult(callback, false, 400, "illegal params.", null);
            return;
        }
        JSONArray expectSupportChannels = new JSONArray();
        data.put("support_channel", expectSupportChannels);
        if (WXSDKManager.getInstance().p() != null) {
            expectSupportChannels.add("trade.precreate");
        }
        if (WXSDKManager.getInstance().S() != null) {
            expectSupportChannels.add("wx.appPreOrder");
        }
        final UacPayChannel ch = WXSDKManager.getInstance().K();
        if (ch != null) {
            expectSupportChannels.add("uac.appOrder");
            ch.prepare(mWXSDKInstance.getContext(), new UacPayChannel.PayResultListener() {
                @Override
                public void onResult(String result, String seType, int statusCode, Bundle extras) {
                    // Checkout opens whatever prepare reports; only the seType it returned is
                    // forwarded.
                    openCheckoutPage(data, seType, callback);
                }
            });
            return;
        }

        openCheckoutPage(data, null, callback);
    }

    /**
     * Shared by httpGet, httpPost and httpPostFormData, and the order of checks matters. A missing
     * callback returns before the permission check, so nothing is answered. Then only system mini
     * programs pass, then params and url are validated. The mpid header is always the caller's own
     * id, never a resolved one, and format is passed to WeexApi unchanged.
     */
    @JSMethod
    public void httpFetch(final String method, final String url, final JSONObject params, JSCallback callback, String format) {
        if (callback == null) {
            return;
        }
        if (checkPermission(callback)) {
            return;
        }
        if (params == null || TextUtils.isEmpty(url)) {
            sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "illegal params.", null);
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("mpid", mWXSDKInstance.getMpId());
        // method must be non-null, since switching on a null String throws; the three wrappers
        // always pass one of the constants.
        switch (method) {
            case HTTP_GET:
                WeexApi.getInstance().getWithHeaders(url, headers, params, new CallbackAdapter(callback), format);
                break;
            case HTTP_FORMDATA:
                WeexApi.getInstance().postFormWithHeaders(url, headers, params, new CallbackAdapter(callback), format);
                break;
            case HTTP_POST:
                WeexApi.getInstance().postJsonWithHeaders(url, headers, params, new CallbackAdapter(callback), format);
                break;
            default:
                sendResult(callback, false, HttpURLConnection.HTTP_BAD_REQUEST, "unknown http type.", null);
        }
    }

    /**
     * 请求后台接口
     *
     * @param url
     * @param params
     * @param callback
     */
    @JSMethod
    public void httpGet(final String url, final JSONObject params, JSCallback callback, String format) {
        httpFetch(HTTP_GET, url, params, callback, format);
    }

    /**
     * 请求后台接口
     *
     * @param url
     * @param params
     * @param callback
     */
    @JSMethod
    public void httpPost(final String url, final JSONObject params, JSCallback callback, String format) {
        // Sends params as a JSON body through postJsonWithHeaders, with the same permission and
        // validation rules as httpFetch.
        httpFetch(HTTP_POST, url, params, callback, format);
    }

    /**
     * 请求后台接口
     *
     * @param url
     * @param params
     * @param callback
     */
    @JSMethod
    public void httpPostFormData(String url, JSONObject params, JSCallback callback, String format) {
        // Sends params form-encoded through postFormWithHeaders, with the same permission and
        // validation rules as httpFetch.
        httpFetch(HTTP_FORMDATA, url, params, callback, format);
    }

    /**
     * System mini programs only. Joins theme name, user account, union id, order id, expireTime
     * and the current time in whole seconds with '&'. The joined text is encoded as UTF-8 and
     * encrypted, and the token is returned as the result data. Example: account "u1", order "o9"
     * and expireTime 300 give theme&u1&union&o9&300&T before encryption, where T is seconds since
     * the epoch.
     */
    @JSMethod
    public void genPayToken(String userAccount, String orderId, int expireTime, JSCallback callback) {
        if (checkPermission(callback)) {
            return;
        }

        String errMessage = "";
        if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(orderId)) {
            errMessage = "illegal params.";
        } else {
            try {
                String coopId = GalvaRixManager.getInstance().getThemeName();
                String unionId = GalvaRixManager.getInstance().getUnionId();
                // Because the expression starts from a String, the char '&' is appended as text; a
                // null theme name or union id appears as "null".
                String userData = coopId + '&' + userAccount + '&' + unionId + '&' + orderId + '&' + expireTime + '&' + (System.currentTimeMillis() / 1000);
                String token = GalvaRixManager.getInstance().encryptData(userData.getBytes("UTF-8"));

                sendResult(callback, true, 200, token, null);
                return;
            } catch (Exception ex) {
                // Any failure in the lookups, the encoding or the encryption is logged and
                // reported as "gen paytoken failed." with status 400.
                WXLogUtils.e("galvarix: gen paytoken failed.", ex);
                errMessage = "gen paytoken failed.";
            }
        }

        sendResult(callback, false, 400, errMessage, null);
    }

    /**
     * Bridges a GalvaRixManager.ResultCallback to a JSCallback by forwarding every field to
     * sendResult. httpFetch creates one per request, so each JavaScript callback is answered by
     * its own adapter.
     */
    static final class CallbackAdapter implements GalvaRixManager.ResultCallback {

        private JSCallback callback;

        CallbackAdapter(JSCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(boolean ok, int statusCode, Object data, Map<String, String> headers) {
            sendResult(this.callback, ok, statusCode, data, headers);
        }
    }
}
