/*
 * Loads an advertisement mini program by mpid, using the shared host view for overlays and
 * rendering. initWithParams sets up views, theme and a RenderListener, then calls loadAds. The
 * listener's only active hook reloads the ads on retry. loadAds asks the server for the program
 * info and falls back to a copy in Weex storage. handleAdsResponse applies the theme, hands the
 * reply to handleResponse and, when offline use is allowed, stores a trimmed copy.
 */
package com.belvabex.zq.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.galvarix.GalvaRixManager;
import app.mpk.IntentExtras;
import app.mpk.WeexApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.appfram.storage.DefaultWXStorage;
import org.apache.weex.appfram.storage.IWXStorageAdapter;

/**
 * 加载广告小程序的视图
 */
public class WXAdsView extends WXAbstractView {

    /**
     * Key for both the server request and the storage entry in the galvarix group. It is empty
     * when initWithParams stopped early.
     */
    private String mpId;
    private JSONObject extraParams = null;

    public WXAdsView(@NonNull Context context) {
        super(context);
    }

    public WXAdsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WXAdsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WXAdsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads only through DefaultWXStorage. Any other adapter, a missing or empty entry, or a parse
     * failure returns null.
     */
    protected JSONObject getCachedParams() {
        try {

            IWXStorageAdapter cmp = WXSDKEngine.getIWXStorageAdapter();

            if (cmp instanceof DefaultWXStorage) {

                String storage = ((DefaultWXStorage) cmp).getItem("galvarix", mpId);

                if (!TextUtils.isEmpty(storage)) {
                    return JSON.parseObject(storage);
                }
            }

        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * For one fixed mpid, once the SDK is ready, a cached copy is used at once with no network
     * request. Otherwise the server is asked. On a failure or a non-JSON reply the cache is tried,
     * and the failure reaches handleResponse only if nothing is cached.
     */
    public void loadAds() {
        showLoading();

        if ("MPAAABbIOm47QOm36thkOc".equals(mpId) && GalvaRixManager.getInstance().getInitStatus() == 0) {

            JSONObject mpParams = getCachedParams();

            if (mpParams != null) {
                handleAdsResponse(true, 200, mpParams, null);
                return;
            }
        }

        WeexApi.getInstance().getGalvarixInfo(mpId, new GalvaRixManager.ResultCallback() {

            @Override
            public final void onResult(final boolean status, final int errCode, final Object data, final Map<String, String> headInfo) {

                // View.post runs the handling on the UI thread, where the overlays are changed.
                post(new Runnable() {

                    @Override
                    public final void run() {

                        if (!status || !(data instanceof JSONObject)) {

                            JSONObject mpParams = getCachedParams();

                            if (mpParams != null) {
                                handleAdsResponse(true, 200, mpParams, null);
                                return;
                            }
                        }

                        handleAdsResponse(status, errCode, data, headInfo);
                    }
                });
            }
        });
    }

    /**
     * storage is cloned before page is copied in, so the cache keeps the server's page while the
     * live params keep the one from init. The cache drops status, isfrozen and canoffline. As a
     * result, a cached reply uses handleResponse's defaults, and it is never re-cached because a
     * missing canoffline reads as 0.
     */
    protected void handleAdsResponse(boolean status, int errCode, Object data, Map<String, String> headInfo) {

        if (status && data instanceof JSONObject) {

            JSONObject json = (JSONObject) data;

            int canoffline = json.getIntValue("canoffline");
            JSONObject storage = json.clone();

            copyStringField(mpParams, json, "page");

            JSONObject themeParam = json.getJSONObject("themepar");
            if (themeParam != null) {
                setupTheme(themeParam);
            }

            handleResponse(status, errCode, json, headInfo);

            if (canoffline == 1) {
                storage.remove("status");
                storage.remove("isfrozen");
                storage.remove("canoffline");
                //缓存下来
                IWXStorageAdapter cmp = WXSDKEngine.getIWXStorageAdapter();

                if (cmp != null) {
                    cmp.setItem("galvarix", mpId, storage.toJSONString(), null);
                }
            }

        } else {

            handleResponse(status, errCode, data, headInfo);
        }
    }

    /**
     * Copies only a non-empty value, so an empty source field never clears the target's value.
     */
    protected void copyStringField(JSONObject source, JSONObject target, String field) {
        String keyValue = source.getString(field);
        if (!TextUtils.isEmpty(keyValue)) {
            target.put(field, keyValue);
        }
    }

    public void init(JSONObject initParams, int screenOrientation, JSONObject intentParams) {
        initWithParams(initParams, screenOrientation, intentParams, null);
    }

    @Override
    public void setupTheme(JSONObject themeParam) {

        // extraParams stays null until initWithParams assigns it.
        IntentExtras.mergeTheme(extraParams, themeParam);

        super.setupTheme(themeParam);
    }

    public void initWithParams(JSONObject initParams, int screenOrientation, JSONObject intentParams, JSONObject weexParams) {

        // initViews runs first, so the overlays exist even when mpid is missing and nothing is
        // loaded. A missing themepar gets a default put into initParams before it is read back.
        initViews(screenOrientation, initParams, weexParams);

        mpId = initParams.getString("mpid");

        if (TextUtils.isEmpty(mpId)) {
            return;
        }

        extraParams = intentParams;

        JSONObject param = initParams.getJSONObject("themepar");
        if (param == null) {
            IntentExtras.putDefaultTheme(initParams);
        }

        setupTheme(initParams.getJSONObject("themepar"));

        // Only onRetry acts. Every intercept returns false, so the base class handles the overlays
        // itself.
        setRenderListener(new RenderListener() {

            @Override
            public boolean interceptRenderSuccess() {
                return false;
            }

            @Override
            public boolean interceptRefreshSuccess() {
                return false;
            }

            @Override
            public boolean interceptWebViewReady() {
                return false;
            }

            @Override
            public boolean interceptMaintain() {
                return false;
            }

            @Override
            public void onRetry() {
                loadAds();
            }

            @Override
            public boolean onException(WXSDKInstance instance, String errCode, String msg) {
                return false;
            }
        });

        loadAds();
    }
}
