/*
 * Hosts a Weex-rendered mini program in a FrameLayout, together with an inflated loading overlay
 * and an error overlay. A caller first runs initViews to store the parameters and add the
 * overlays, then hands a server reply to handleResponse. handleResponse either reports maintenance
 * or failure through onException or continues to loadMiniProgram, which passes the package to
 * MpkManager to unzip or download. The onExtracted callback stores baseUrl and calls
 * initSdkAndRender, and that method renders only once the SDK reports it is ready. From then on,
 * Weex render callbacks and the optional RenderListener decide when the loading overlay hides or
 * the error overlay shows. The Handler delays the logo load and repeats the init check.
 */
package com.belvabex.zq.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.lib.common.io.core.utils.hash.HashUtils;
import app.galvarix.R;
import app.galvarix.GalvaRixManager;
import app.weex.http.DialogUtils;
import app.mpk.IntentExtras;
import app.mpk.MpkManager;

import com.alibaba.fastjson.JSONObject;
import com.belvabex.zq.mis.util.FileUtils;
import com.belvabex.zq.widget.WXAVLoadingIndicatorView;
import com.belvabex.zq.widget.clipview.RadiusImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.weex.IWXActivityStateListener;
import org.apache.weex.IWXRenderListener;
import org.apache.weex.RenderContainer;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.dom.CSSShorthand;
import org.apache.weex.dom.WXImageQuality;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.adapter.IWXWebViewAdapter;
import org.apache.weex.ui.view.border.BorderDrawable;
import org.apache.weex.utils.WXLogUtils;

/**
 * 加载小程序的通用Views
 * 1.封装了加载动画逻辑
 * 2.封装了SDK初始化逻辑
 * 3.封装了Handler更新UI
 * 4.封装了MP渲染逻辑
 * 5.支持主题颜色设置
 */
class WXAbstractView extends FrameLayout implements MpkManager.MpkHost, IWXActivityStateListener, IWXRenderListener {

    /**
     * Lets an owner hook into each stage. For the boolean methods, true stops this class from
     * doing its own overlay handling for that event. The exception is interceptWebViewReady, whose
     * result renderWeex ignores.
     */
    public interface RenderListener {

        /**
         * WEEX渲染小程序成功后回调
         *
         * @return true：拦截后续操作；false：继续隐藏加载动画
         */
        boolean interceptRenderSuccess();

        /**
         * WEEX刷新成功后回调
         *
         * @return true：拦截后续操作；false：继续隐藏加载动画
         */
        boolean interceptRefreshSuccess();

        /**
         * 开始渲染小程序后回调，返回值不被使用
         */
        boolean interceptWebViewReady();

        /**
         * 显示加载动画前回调
         *
         * @return true：不显示加载动画；false：显示加载动画
         */
        boolean interceptMaintain();

        /**
         * 失败时点击重新加载的回调
         */
        void onRetry();

        /**
         * WEEX回调异常信息时调用，如加载失败
         *
         * @return true：拦截后续操作(WXAbstractView不做任何异常处理)；false：显示错误视图
         */
        boolean onException(WXSDKInstance instance, String errCode, String msg);
    }

    //加载图片消息
    static protected final int MSG_LOAD_IMAGE = 256;
    //重试消息
    static protected final int MSG_RETRY = 257;
    //当前加载的小程序信息
    protected JSONObject mpParams = null;
    //WEEX初始化参数
    protected JSONObject weexParams = null;
    //WEEX渲染实例类
    protected WXSDKInstance weexInstance = null;

    //错误视图
    protected View errorView = null;
    //加载动画视图
    protected View loadView = null;
    //加载动画图片
    protected RadiusImageView loadImage = null;
    //加载动画指示器
    protected WXAVLoadingIndicatorView loadingIndicator = null;
    //错误视图图片
    protected AppCompatImageView errorImage = null;
    //错误视图文本
    protected AppCompatTextView errorText = null;

    /**
     * Set by setRenderListener. Every use checks it for null, so without a listener the class
     * falls back to its own overlay handling.
     */
    private RenderListener renderListener = null;
    /**
     * True only after an API_EXCEPTION or MAINTAIN_EXCEPTION. retry reads it to send the tap to
     * RenderListener.onRetry. After any other error, retry re-runs initSdkAndRender directly.
     */
    private boolean showingError = false;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the view, normally the UI thread. The Runnable posted from onExtracted also
     * runs here.
     */
    @SuppressLint("HandlerLeak")
    protected Handler messageHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            // MSG_RETRY comes from initSdkAndRender while the SDK is still initializing.
            // MSG_LOAD_IMAGE comes from showLoading, and onRenderSuccess and onException remove
            // it, so a load that ends first never shows the overlay.
            switch (msg.what) {
                case MSG_RETRY:
                    initSdkAndRender();
                    break;
                case MSG_LOAD_IMAGE:
                    if (!TextUtils.isEmpty((String) msg.obj) && loadImage != null) {

                        Uri uri = WXSDKManager.getInstance().getURIAdapter().rewrite(null, null, "image", Uri.parse((String) msg.obj));
                        IWXImgLoaderAdapter webImageLoader = WXSDKManager.getInstance().getIWXImgLoaderAdapter();

                        if (webImageLoader != null) {
                            WXImageStrategy strategy = new WXImageStrategy();
                            strategy.placeHolderResource = R.drawable.galvarix_ic_noimage;
                            webImageLoader.setImage(WXAbstractView.this.getContext(), uri.toString(), loadImage, WXImageQuality.AUTO, strategy);
                        }
                    }

                    // The overlay becomes visible even when the logo is empty or no image loader
                    // is registered.
                    loadView.setVisibility(View.VISIBLE);

                    break;
            }
        }
    };
    /**
     * Handed to each new WXSDKInstance in renderWeex. setWebViewAdapter must be called before
     * rendering for an instance to receive it.
     */
    private IWXWebViewAdapter webViewAdapter = null;

    public WXAbstractView(@NonNull Context context) {
        super(context);
    }

    public WXAbstractView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WXAbstractView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WXAbstractView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Posted so the update and render happen on the view's UI thread. baseUrl must be stored
     * before rendering, because renderWeex and getWeexUrl both read it. It arrives on the
     * download's thread, where View.post loses the task if the view is not attached yet, so it
     * goes through the view's UI thread handler.
     */
    @Override
    public void onExtracted(final String userBasePath) {
        messageHandler.post(new Runnable() {

            @Override
            public void run() {

                mpParams.put("baseUrl", userBasePath);
                initSdkAndRender();
            }
        });
    }

    /**
     * Destroys any previous instance, then builds a fresh WXSDKInstance and RenderContainer from
     * mpParams, so every retry starts from a new instance. getWeexUrl concatenates baseUrl, so a
     * missing baseUrl makes the URL start with the text null.
     */
    protected void renderWeex() {

        if (weexInstance != null) {
            weexInstance.onActivityDestroy();
        }

        RenderContainer container = new RenderContainer(getContext());
        weexInstance = new WXSDKInstance(getContext(), mpParams.getString("mpid"));
        weexInstance.registerRenderListener(this);
        weexInstance.setRenderContainer(container);
        weexInstance.setBaseUrl(mpParams.getString("baseUrl"));
        weexInstance.setPageParams(weexParams);
        weexInstance.setMpParams(mpParams);
        weexInstance.setCryptoKey(mpParams.getString("cryptokey"));

        // Create is fired before renderByUrl and start after it, following the activity order.
        // Resume comes later, in onRenderSuccess.
        weexInstance.onActivityCreate();

        weexInstance.setWebViewAdapter(webViewAdapter);

        // Hides the error overlay and queues the delayed logo message before rendering begins.
        showLoading();

        addView(container);

        // APPEND_ASYNC renders asynchronously, and the outcome arrives through the
        // IWXRenderListener callbacks below. weexParams, serialized by getWeexParams, is the
        // initial data.
        weexInstance.renderByUrl("galvarix", getWeexUrl(), null, getWeexParams(), WXRenderStrategy.APPEND_ASYNC);

        weexInstance.onActivityStart();

        if (renderListener != null) {
            renderListener.interceptWebViewReady();
        }
    }

    /**
     * Needs initViews to have run first, because loadView is null before that.
     */
    protected boolean isLoadViewVisible() {
        return loadView.getVisibility() == View.VISIBLE;
    }

    /**
     * Picks the package type, then checks a cached package file by hash. A matching file is
     * unzipped and a missing or mismatched one is downloaded again. In both cases this view is
     * passed to MpkManager as its host.
     */
    protected void loadMiniProgram() {

        // The debug mpid skips the package step and renders with whatever baseUrl mpParams already
        // holds.
        if ("com.belvabex.zq.online.debug".equals(mpParams.getString("mpid"))) {
            //调试小程序直接渲染
            initSdkAndRender();
            return;
        }

        // systemtype defaults to TYPE_MPK and is capped at it, so any larger value from the reply
        // becomes TYPE_MPK. One fixed mpid is then forced to TYPE_SYS.
        int systemtype = IntentExtras.getInt(mpParams, "systemtype", MpkManager.TYPE_MPK);

        if (systemtype > MpkManager.TYPE_MPK) {
            systemtype = MpkManager.TYPE_MPK;
        }

        if ("MPAAABbIOm47QOm36thkOc".equals(mpParams.getString("mpid"))) {
            systemtype = MpkManager.TYPE_SYS;
        }

        MpkManager storage = GalvaRixManager.getInstance().getStorage();

        String fileSubPath = mpParams.getString("address");
        String md5 = mpParams.getString("hash");

        // Without an address or a hash there is nothing to fetch. The method returns without an
        // error, and the overlays stay as they are.
        if (TextUtils.isEmpty(fileSubPath) || TextUtils.isEmpty(md5)) {
            return;
        }

        try {
            File baseDir = FileUtils.getCacheDir(getContext());

            // Ensures an mps folder exists under the cache dir. The package path itself is
            // resolved against baseDir, not against this folder.
            File subDir = new File(baseDir, "mps");
            if (!subDir.exists()) {
                subDir.mkdirs();
            }


            File fileNeedUnzip = new File(baseDir, fileSubPath);

            if (fileNeedUnzip.exists()) {

                // The file hash and the hash field are compared as exact strings, so any
                // difference in case or format counts as a mismatch and leads to a fresh download.
                if (HashUtils.getFileHash(fileNeedUnzip.toString()).equals(md5)) {

                    storage.unzipMpk(this, fileNeedUnzip, md5, systemtype);
                } else {
                    storage.downloadMpk(this, fileSubPath, md5, fileNeedUnzip, systemtype);
                }
            } else {
                storage.downloadMpk(this, fileSubPath, md5, fileNeedUnzip, systemtype);
            }
        } catch (Exception e) {
            // Any failure while hashing or handing off is shown as a short centered toast of the
            // exception message. No error overlay is shown.
            DialogUtils.showToast(getContext(), Toast.LENGTH_SHORT, "center", e.getMessage());
        }

    }

    /**
     * Acts on the SDK init status. 1 means initialization is in progress, so the check repeats
     * every 200 ms until the status changes. -2 and -1 report "not initialized" and "failed"
     * through onException with code -1001. 0 renders. Any other value does nothing.
     */
    public void initSdkAndRender() {

        switch (GalvaRixManager.getInstance().getInitStatus()) {
            case 1:
                //初始化中，稍后重试
                messageHandler.removeMessages(MSG_RETRY);
                messageHandler.sendEmptyMessageDelayed(MSG_RETRY, 200);
                break;
            case -2:
                //提醒未初始化
                onException(getWXSDKInstance(), "-1001", "please init sdk first.");
                break;
            case -1:
                //提醒初始化失败
                onException(getWXSDKInstance(), "-1001", "sdk init failed.");
                break;
            case 0:
                renderWeex();
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (weexInstance != null) {
            weexInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * True only when an instance exists and its onBackPressed consumed the press.
     */
    public boolean canGoBack() {
        return weexInstance != null && weexInstance.onBackPressed();
    }

    protected String getLogo() {
        String logo = mpParams.getString("logo");
        if (TextUtils.isEmpty(logo)) {
            return "";
        }
        if (logo.startsWith("mposs://")) {
            return logo;
        }
        return "mposs://" + logo;
    }

    @Override
    public String getMPID() {
        return mpParams.getString("mpid");
    }

    public WXSDKInstance getWXSDKInstance() {
        return weexInstance;
    }

    public IWXWebViewAdapter getWebViewAdapter() {
        return webViewAdapter;
    }

    /**
     * Returns null when no weex params were supplied, and renderWeex passes that on as the initial
     * data.
     */
    protected String getWeexParams() {
        if (weexParams == null) {
            return null;
        }
        return weexParams.toJSONString();
    }

    /**
     * Joins baseUrl and page with no separator. Base "/data/mp" with no page gives
     * "/data/mp/index.js". Page "/home.js" gives "/data/mp/home.js". A page without a leading
     * slash is appended as is.
     */
    protected String getWeexUrl() {
        String url = mpParams.getString("baseUrl");
        String page = mpParams.getString("page");
        return url + (TextUtils.isEmpty(page) ? "/index.js" : page);
    }

    /**
     * Always reports the back press as unhandled. canGoBack is the method that asks the instance.
     */
    @Override
    public boolean onActivityBack() {
        return false;
    }

    /**
     * This and the other activity events below are forwarded to the current instance. They are
     * ignored until renderWeex has created one.
     */
    @Override
    public void onActivityCreate() {
        if (weexInstance != null) {
            weexInstance.onActivityCreate();
        }
    }

    @Override
    public void onActivityDestroy() {
        if (weexInstance != null) {
            weexInstance.onActivityDestroy();
        }
    }

    @Override
    public void onActivityPause() {
        if (weexInstance != null) {
            weexInstance.onActivityPause();
        }
    }

    @Override
    public void onActivityResume() {
        if (weexInstance != null) {
            weexInstance.onActivityResume();
        }
    }

    @Override
    public void onActivityStart() {
        if (weexInstance != null) {
            weexInstance.onActivityStart();
        }
    }

    @Override
    public void onActivityStop() {
        if (weexInstance != null) {
            weexInstance.onActivityStop();
        }
    }

    /**
     * Returns false when no instance exists.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (weexInstance != null) {
            return weexInstance.onCreateOptionsMenu(menu);
        }
        return false;
    }

    public void onNewIntent(Intent intent) {
        if (weexInstance != null) {
            weexInstance.onNewIntent(intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (weexInstance != null) {
            weexInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Handles errors from the SDK and from this class alike. The listener may consume an error
     * first. If it does not and the overlays exist, the error overlay is filled by error code:
     * API_EXCEPTION maps "timeout" and "Network is unreachable" to localized strings and shows any
     * other message raw. MAINTAIN_EXCEPTION shows the message as given. Every other code shows a
     * generic tap-to-retry text and clears showingError.
     */
    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {

        WXLogUtils.d(String.format("weex onException[%s]: %s", errCode, msg));

        if (renderListener != null && renderListener.onException(instance, errCode, msg)) {
            return;
        }

        // Before initViews there are no overlays, so the error is only logged.
        if (loadView == null || errorView == null) {
            return;
        }

        // Removing the delayed message keeps a late MSG_LOAD_IMAGE from making the loading overlay
        // visible again over the error.
        messageHandler.removeMessages(MSG_LOAD_IMAGE);
        loadView.setVisibility(View.GONE);

        if ("API_EXCEPTION".equals(errCode)) {
            errorImage.setImageResource(R.drawable.galvarix_ic_nonetwork);
            if ("timeout".equals(msg)) {
                errorText.setText(R.string.galvarix_http_err_timeout);
            } else if ("Network is unreachable".equals(msg)) {
                errorText.setText(R.string.galvarix_http_err_nonetwork);
            } else {
                errorText.setText(msg);
            }
            showingError = true;
        } else if ("MAINTAIN_EXCEPTION".equals(errCode)) {
            errorImage.setImageResource(R.drawable.galvarix_ic_maintain_tip);
            showingError = true;
            errorText.setText(msg);
        } else {
            errorImage.setImageResource(R.drawable.galvarix_ic_nonetwork);
            errorText.setText(R.string.galvarix_click_retry);
            showingError = false;
        }

        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

        // Unless the listener intercepts, the loading overlay is removed with GONE.
        if (renderListener != null && renderListener.interceptRefreshSuccess()) {
            return;
        }

        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {

        // The field instance is resumed before the listener is consulted, so the page resumes even
        // when the listener intercepts. The overlay is then set INVISIBLE, not GONE.
        weexInstance.onActivityResume();

        if (renderListener != null && renderListener.interceptRenderSuccess()) {
            return;
        }

        if (loadView != null) {
            messageHandler.removeMessages(MSG_LOAD_IMAGE);
            loadView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {

        WXLogUtils.d(String.format("weex onViewCreated %s", view.hashCode()));

        // The rendered root is attached at full size only when it has no parent yet, because
        // adding a view that already has a parent throws.
        if (view.getParent() == null) {
            addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT
            ));
        }

        requestLayout();
    }

    /**
     * Called from the error overlay's tap handler. After an API or maintenance error, when a
     * listener is set, the listener decides how to reload. Otherwise the SDK check and render run
     * again.
     */
    public void retry() {
        if (showingError && renderListener != null) {
            renderListener.onRetry();
        } else {
            initSdkAndRender();
        }
    }

    /**
     * Must run before any method that touches the overlays. screen 1 picks one pair of layouts and
     * any other value picks the other pair. A second call would add a second pair of overlays.
     */
    public void initViews(int screen, JSONObject mpParams, JSONObject weexParams) {

        this.mpParams = mpParams;
        this.weexParams = weexParams;

        if (screen == 1) {

            errorView = LayoutInflater.from(getContext()).inflate(
                    R.layout.galvarix_errorview_v, null
            );

            loadView = LayoutInflater.from(getContext()).inflate(
                    R.layout.galvarix_loadview_v, null
            );

            loadImage = loadView.findViewById(R.id.galvarixLoadingImg);

            // The white background takes the RadiusImageView's own corner radii, so it matches the
            // clipped logo.
            BorderDrawable borderDrawable = new BorderDrawable();

            borderDrawable.setBorderRadius(CSSShorthand.CORNER.BORDER_TOP_LEFT, loadImage.getRadiusLeftTop());
            borderDrawable.setBorderRadius(CSSShorthand.CORNER.BORDER_TOP_RIGHT, loadImage.getRadiusRightTop());
            borderDrawable.setBorderRadius(CSSShorthand.CORNER.BORDER_BOTTOM_LEFT, loadImage.getRadiusLeftBottom());
            borderDrawable.setBorderRadius(CSSShorthand.CORNER.BORDER_BOTTOM_RIGHT, loadImage.getRadiusRightBottom());
            borderDrawable.setColor(Color.WHITE);

            // setBackground only exists from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                loadImage.setBackgroundDrawable(borderDrawable);
            } else {
                loadImage.setBackground(borderDrawable);
            }
        } else {

            errorView = LayoutInflater.from(getContext()).inflate(
                    R.layout.galvarix_errorview_h, null
            );

            loadView = LayoutInflater.from(getContext()).inflate(
                    R.layout.galvarix_loadview_h, null
            );

            loadImage = loadView.findViewById(R.id.galvarixLoadingImg);

            BorderDrawable borderDrawable = new BorderDrawable();

            borderDrawable.setBorderRadius(CSSShorthand.CORNER.BORDER_TOP_LEFT, loadImage.getRadiusLeftTop());
            borderDrawable.setBorderRadius(CSSShorthand.CORNER.BORDER_TOP_RIGHT, loadImage.getRadiusRightTop());
            borderDrawable.setBorderRadius(CSSShorthand.CORNER.BORDER_BOTTOM_LEFT, loadImage.getRadiusLeftBottom());
            borderDrawable.setBorderRadius(CSSShorthand.CORNER.BORDER_BOTTOM_RIGHT, loadImage.getRadiusRightBottom());
            borderDrawable.setColor(Color.WHITE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                loadImage.setBackgroundDrawable(borderDrawable);
            } else {
                loadImage.setBackground(borderDrawable);
            }
        }

        loadingIndicator = loadView.findViewById(R.id.galvarixLoadingIdt);

        // Both overlays start GONE, and showLoading and onException decide which one appears. They
        // are added in this order, so loadView is drawn above errorView.
        errorView.setVisibility(GONE);
        loadView.setVisibility(GONE);

        addView(errorView);
        addView(loadView);

        errorImage = errorView.findViewById(R.id.galvarixErrorImg);
        errorText = errorView.findViewById(R.id.galvarixErrorBtn);

        // The whole error overlay is the tap target for retry.
        errorView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }

    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    public void setWebViewAdapter(IWXWebViewAdapter adapter) {
        webViewAdapter = adapter;
    }

    public void setupTheme(JSONObject themeParam) {

        // loaderTintColor colors both the error text and the loading indicator, falling back to
        // #FFAAAAAA. Either view may be null before initViews.
        int loadingColor = IntentExtras.getColor(themeParam, "loaderTintColor", "#FFAAAAAA");

        if (errorText != null) {
            errorText.setTextColor(loadingColor);
        }

        if (loadingIndicator != null) {
            loadingIndicator.setIndicatorColor(loadingColor);
        }
    }

    /**
     * The listener can suppress this entirely. Otherwise the error overlay is hidden, and if the
     * loading overlay is not already showing, the logo message is queued 300 ms out.
     */
    public void showLoading() {

        if (renderListener != null && renderListener.interceptMaintain()) {
            return;
        }

        if (errorView == null || loadView == null) {
            return;
        }

        errorView.setVisibility(View.GONE);
        if (loadView.getVisibility() != View.VISIBLE) {
            Message msg = messageHandler.obtainMessage(MSG_LOAD_IMAGE, getLogo());
            messageHandler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * Handles the mini program info reply. On success the reply replaces mpParams and the live
     * instance's copy. status 2 means offline and isfrozen 1 means frozen, and both are shown as
     * MAINTAIN_EXCEPTION.
     */
    public void handleResponse(boolean status, int errCode, Object data, Map<String, String> headInfo) {

        if (status && data instanceof JSONObject) {

            mpParams = (JSONObject) data;

            if (weexInstance != null) {
                weexInstance.setMpParams(mpParams);
            }

            // Missing flags default to not maintained, not frozen and status 1, so a bare reply
            // goes straight to loadMiniProgram.
            boolean ismaintain = IntentExtras.getInt(mpParams, "ismaintain", 0) == 1;
            boolean isFrozen = IntentExtras.getInt(mpParams, "isfrozen", 0) == 1;
            int status2 = IntentExtras.getInt(mpParams, "status", 1);

            // Under one fixed theme name, status is forced to 1, so the offline check never fires.
            if ("APAAABa7vrHaGjUJNIcZBi".equals(GalvaRixManager.getInstance().getThemeName())) {
                status2 = 1;
            }

            if (status2 == 2) {
                onException(getWXSDKInstance(), "MAINTAIN_EXCEPTION", getResources().getString(R.string.galvarix_maintain_offline));
                return;
            }

            if (isFrozen) {
                onException(getWXSDKInstance(), "MAINTAIN_EXCEPTION", getResources().getString(R.string.galvarix_maintain_frozen));
                return;
            }

            // Maintenance blocks loading only while the current time is before endat; once it has
            // passed, the program loads normally. A missing or unparsable endat falls back to a
            // fixed time.
            if (ismaintain) {

                JSONObject maintainInfo = mpParams.getJSONObject("maintaininfo");

                Calendar calendar = Calendar.getInstance();
                Date nowTime = calendar.getTime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date endTime;
                try {
                    endTime = format.parse(IntentExtras.getStringOrDefault(maintainInfo, "endat", "2018-01-01 00:00:00"));
                } catch (ParseException e) {
                    calendar.set(2018, 1, 1, 0, 0, 0);
                    endTime = calendar.getTime();
                }

                if (nowTime.after(endTime)) {
                    loadMiniProgram();
                    return;
                }

                int type = IntentExtras.getInt(maintainInfo, "reason", 0);

                StringBuilder builder = new StringBuilder();

                String[] reasons = getResources().getStringArray(R.array.galvarix_maintain_reason);

                // reason is 1-based. For example, reason 3 selects reasons[2]. 0, a missing value,
                // or anything past the array end falls back to reasons[0].
                type -= 1;

                if (type < 0 || type >= reasons.length) {
                    type = 0;
                }

                builder.append(getResources().getString(R.string.galvarix_maintain_reason_lab, reasons[type]));

                String describes = IntentExtras.getStringOrDefault(maintainInfo, "describes", "");

                if (!TextUtils.isEmpty(describes)) {
                    builder.append(getResources().getString(R.string.galvarix_maintain_desc_lab, describes));
                }

                // The end time is shown only when istime is 1 and endat is non-empty. This reads
                // endat with an empty default, unlike the comparison above.
                if (IntentExtras.getInt(maintainInfo, "istime", 0) == 1) {

                    String etime = IntentExtras.getStringOrDefault(maintainInfo, "endat", "");

                    if (!TextUtils.isEmpty(etime)) {
                        builder.append(getResources().getString(R.string.galvarix_maintain_time_lab, etime));
                    }
                }

                onException(getWXSDKInstance(), "MAINTAIN_EXCEPTION", builder.toString());
            } else {
                loadMiniProgram();
            }
        }
        //MP请求失败时的处理
        else {
            // A null body reports -1001 with a fixed message. Any other body, including a
            // successful reply that is not a JSONObject, is shown as an API_EXCEPTION using its
            // toString.
            if (data == null) {
                onException(getWXSDKInstance(), "-1001", "get mini program failed.");
            } else {
                onException(getWXSDKInstance(), "API_EXCEPTION", data.toString());
            }
        }
    }
}
