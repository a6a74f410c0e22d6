/*
 * Hosts one Weex-based mini-program page in an activity whose toolbar, status bar, title and
 * right-hand button group are styled from a JSON theme. onCreate reads the intent's params map,
 * builds the container view, toolbar and buttons, applies the starting theme and calls loadPage.
 * loadPage fetches page info for the mpid, or uses a stored copy, and handlePageResult merges it
 * into params, re-themes the page and hands it to weexView. The field params is shared by nearly
 * every method and is replaced by the server's page info on success. Lifecycle, result and
 * permission callbacks are forwarded to weexView, and an option menu offers about, refresh, JS
 * console, favorite and share actions.
 */
package com.belvabex.zq.ui;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.galvarix.GalvaRixManager;
import app.galvarix.core.R;
import app.dialog.DialogHelper;
import app.galvarix.core.share.ShareChannel;
import app.weex.http.DialogUtils;
import app.mpk.IntentExtras;
import app.mpk.SequenceStore;
import app.galvarix.core.util.StatusBarUtils;
import app.mpk.WeexApi;
import app.mpk.WeixinCallbackChecker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;
import com.belvabex.zq.widget.WXAVLoadingIndicatorView;
import com.belvabex.zq.widget.WXDividerPaddingLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.CSSShorthand;
import org.apache.weex.dom.WXImageQuality;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.adapter.IWXWebViewAdapter;
import org.apache.weex.appfram.storage.DefaultWXStorage;
import org.apache.weex.appfram.storage.IWXStorageAdapter;
import org.apache.weex.ui.view.WebViewListener;
import org.apache.weex.ui.view.border.BorderDrawable;
import org.apache.weex.utils.WXLogUtils;

public class WXAbstractActivity extends AppCompatActivity implements WXAbstractView.RenderListener, WXLogUtils.JsLogWatcher {

    protected AppCompatTextView titleView;
    protected BorderDrawable navBackground;
    protected GradientDrawable dividerDrawable;
    /**
     * Set by showCouponDialog and kept so that onPause can dismiss the dialog while it is shown.
     */
    CouponDialog couponDialog;
    private WebViewListener resultListener;
    protected ColorStateList tintColors;
    protected FrameLayout navContainer;
    protected Toolbar toolbar;
    protected AppCompatImageView backIcon;
    protected AppCompatImageView optionIcon;
    protected AppCompatImageView closeIcon;
    /**
     * Parsed from the "pageParams" string extra in onCreate and passed unchanged to
     * weexView.initViews.
     */
    protected JSONObject pageParams;
    /**
     * Read from the "isactivity" param; showActivityIfNeeded acts only when it is 1, and 0 is kept
     * when the key is absent.
     */
    private int activityType = 0;
    private JSONObject activityInfo;
    /**
     * Starts as the intent's "params" map and is replaced by the server's page info in
     * handlePageResult, so every read of mpid, title or isower sees the latest page data.
     */
    protected JSONObject params;
    /**
     * Theme keys gathered so far: the intent's "themepar" (or an empty object), extended by every
     * applyTheme call with merge true. These values win over a server theme in handlePageResult.
     */
    protected JSONObject themeParams;
    protected boolean verifyMode;
    protected View jsLogContainer = null;
    protected TextView jsLogView = null;
    protected WXAbstractView weexView;
    /**
     * Created in onCreate before loadPage and finishDelayed use it for delayed posts.
     */
    private Handler handler;
    protected DialogHelper popupMenu;
    private ShareChannel shareManager;
    /**
     * Set only by loadShareConfig; showOptionMenu adds the two share items only when this is true.
     */
    private boolean wxShareEnabled = false;
    private IWXWebViewAdapter webViewAdapter;
    /**
     * An empty value makes share show a "no link" toast instead of sharing.
     */
    private String shareUrl = "";
    /**
     * When non-null, share skips the logo download and shares at once with this image.
     */
    Bitmap shareImage = null;
    private LinearLayout titleContainer;
    private WXAVLoadingIndicatorView loadingIndicator;
    private LinearLayout backButton;
    /**
     * Flipped by toggleJsLog and used by showOptionMenu to choose the open or close console label.
     */
    private boolean jsConsoleVisible = false;

    @SuppressLint("RestrictedApi")
    private AppCompatImageView createNavIcon(int imageRes) {
        AppCompatImageView appCompatImageView = new AppCompatImageView(this);
        int padding = (int) getResources().getDimension(R.dimen.galvarix_navbar_icon_padding);
        int padding2 = (int) getResources().getDimension(R.dimen.galvarix_navbar_icon_padding2);
        int iconSize = (int) getResources().getDimension(R.dimen.galvarix_navbar_icon_size);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconSize);
        layoutParams.gravity = Gravity.CENTER;
        appCompatImageView.setLayoutParams(layoutParams);
        appCompatImageView.setMinimumWidth(iconSize);
        appCompatImageView.setPadding(padding2, padding, padding2, padding);
        appCompatImageView.setImageResource(imageRes);
        return appCompatImageView;
    }

    /**
     * Builds the dialog from activityInfo, the "activityinfo" param, and tags it with the class's
     * simple name in the support fragment manager.
     */
    private void showCouponDialog() {
        CouponDialog instance = CouponDialog.newInstance(this.activityInfo);
        this.couponDialog = instance;
        instance.setCallback(new CouponDialogHandler(this));
        this.couponDialog.show(getSupportFragmentManager(), CouponDialog.class.getSimpleName());
    }

    /**
     * Lets callbacks coming from any thread show a toast. runOnUiThread runs the runnable at once
     * when already on the UI thread and posts it otherwise.
     */
    private void showToastOnUiThread(final int duration, final String placement, final String message) {
        runOnUiThread(new MessageRunnable(this, duration, placement, message));
    }

    private void share(final int shareType) {
        if (TextUtils.isEmpty(this.shareUrl)) {
            DialogUtils.showToast(this, Toast.LENGTH_SHORT, "bottom", getString(R.string.galvarix_no_link_to_share));
        } else if (this.shareImage != null) {
            doShare(shareType);
        } else {
            Uri resolveUri = GalvaRixManager.getInstance().resolveUri(null, null, "image", Uri.parse("mposs://" + this.params.getString("logo")));
            IWXImgLoaderAdapter imageAdapter = WXSDKManager.getInstance().getIWXImgLoaderAdapter();
            if (imageAdapter != null) {
                WXImageStrategy wXImageStrategy = new WXImageStrategy();
                wXImageStrategy.setImageDownloadListener(new ShareImageListener(this, shareType));
                imageAdapter.downloadImage(this, resolveUri.toString(), WXImageQuality.AUTO, wXImageStrategy);
                return;
            }
            // Without an image adapter the share goes ahead with whatever shareImage holds, which
            // is null on this path.
            doShare(shareType);
        }
    }

    /**
     * The title comes from "mininame" and the description from "mpdesc". A success result is
     * ignored and a failure only shows a toast.
     */
    final void doShare(int shareType) {
        this.shareManager.share(this, this.shareUrl, this.params.getString("mininame"), this.params.getString("mpdesc"), this.shareImage, shareType, new ShareChannel.ShareCallback() {
            @Override
            public final void onSuccess(JSONObject result) {
            }

            @Override
            public final void onFailure(JSONObject result) {
                DialogUtils.showToast(WXAbstractActivity.this, Toast.LENGTH_SHORT, "bottom", WXAbstractActivity.this.getString(R.string.galvarix_share_failed));
            }
        });
    }

    public IWXWebViewAdapter getWebViewAdapter() {
        return this.webViewAdapter;
    }

    public void hideBackButton() {
        LinearLayout linearLayout = this.backButton;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only once initToolbar has built the title container and showLoading has created the
     * indicator. The indicator fades out and becomes GONE but stays in the layout, so showLoading
     * can fade it back in.
     */
    public void hideLoading() {
        if (this.titleContainer != null) {
            WXAVLoadingIndicatorView wXAVLoadingIndicatorView = this.loadingIndicator;
            if (wXAVLoadingIndicatorView != null) {
                wXAVLoadingIndicatorView.startAnimation(AnimationUtils.loadAnimation(wXAVLoadingIndicatorView.getContext(), android.R.anim.fade_out));
                wXAVLoadingIndicatorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the entry that handlePageResult stores under namespace "galvarix" and the mpid. Returns
     * null when nothing is stored, when the storage is of another type, or when parsing throws.
     */
    protected JSONObject loadCachedPage() {
        try {
            IWXStorageAdapter storage = WXSDKEngine.getIWXStorageAdapter();
            if (storage instanceof DefaultWXStorage) {
                String cached = ((DefaultWXStorage) storage).getItem("galvarix", getMpId());
                if (!TextUtils.isEmpty(cached)) {
                    return JSON.parseObject(cached);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Order of choices: the debug mpid gets a fake success built from its own params after 1000
     * ms. The fixed mpid with init status 0 uses a stored page when one exists. Every other case
     * fetches page info through WeexApi. Nothing happens when weexView is null.
     */
    protected void loadPage() {
        if (this.weexView != null) {
            this.weexView.showLoading();
            if ("com.belvabex.zq.online.debug".equals(getMpId())) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        WXAbstractActivity.this.params.put("mininame", WXAbstractActivity.this.getString(R.string.galvarix_debug_title));
                        // The clone, not params itself, is normalized and passed on;
                        // handlePageResult then makes it the new params.
                        JSONObject debugPage = WXAbstractActivity.this.params.clone();
                        IntentExtras.normalize(debugPage);
                        WXAbstractActivity.this.handlePageResult(true, 200, debugPage, null);
                    }
                }, 1000);
                return;
            } else if ("MPAAABbIOm47QOm36thkOc".equals(getMpId()) && GalvaRixManager.getInstance().getInitStatus() == 0) {
                // For this mpid a stored page is used without any network call; with none stored,
                // the fetch below still runs.
                JSONObject cachedPage = loadCachedPage();
                if (cachedPage != null) {
                    handlePageResult(true, 200, cachedPage, null);
                    return;
                }
            }
            WeexApi.getInstance().getGalvarixInfo(getMpId(), new GalvaRixManager.ResultCallback() {
                @Override
                public final void onResult(final boolean success, final int code, final Object result, final Map<String, String> headers) {
                    // The result is handled on the UI thread because handlePageResult changes
                    // views.
                    WXAbstractActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // A failed or non-JSON response is replaced by the stored page when
                            // one exists and reported as a success with code 200. Without a stored
                            // page the original failure goes to handlePageResult.
                            if (!success || !(result instanceof JSONObject)) {
                                JSONObject cachedPage = WXAbstractActivity.this.loadCachedPage();
                                if (cachedPage != null) {
                                    WXAbstractActivity.this.handlePageResult(true, 200, cachedPage, null);
                                    return;
                                }
                            }
                            WXAbstractActivity.this.handlePageResult(success, code, result, headers);
                        }
                    });
                }
            });
        }
    }

    /**
     * On failure, or when result is not a JSONObject, the raw values go straight to weexView. On
     * success the server object becomes params after the local non-empty "page" and "title" are
     * copied over it. For example, a local title "Home" replaces a server title "Shop", but an
     * empty local title keeps "Shop".
     */
    protected void handlePageResult(boolean success, int code, Object result, Map<String, String> headers) {
        if (this.weexView != null) {
            if (!success || !(result instanceof JSONObject)) {
                this.weexView.handleResponse(success, code, result, headers);
                return;
            }
            JSONObject pageInfo = (JSONObject) result;
            // Copied before any merging, so the stored offline entry holds the server's own page,
            // title and theme rather than the local overrides.
            JSONObject pageInfoCopy = pageInfo.clone();
            copyNonEmptyField(this.params, pageInfo, "page");
            copyNonEmptyField(this.params, pageInfo, "title");
            this.params = pageInfo;
            applyTitle();
            JSONObject theme = this.params.getJSONObject("themepar");
            if (theme != null) {
                // Keys already in themeParams overwrite the server's theme keys of the same name.
                // When the server sends no "themepar", applyTheme below gets null and styles with
                // defaults.
                for (String next : this.themeParams.keySet()) {
                    theme.put(next, this.themeParams.get(next));
                }
            }
            // With merge true, applyTheme also writes the merged theme back into themeParams and
            // into params "themepar".
            applyTheme(theme, true);
            this.weexView.handleResponse(success, code, this.params, headers);
            // Keep the page info for offline use.
            if (pageInfoCopy.getIntValue("canoffline") == 1) {
                pageInfoCopy.remove("status");
                pageInfoCopy.remove("isfrozen");
                pageInfoCopy.remove("canoffline");
                IWXStorageAdapter storage = WXSDKEngine.getIWXStorageAdapter();
                if (storage != null) {
                    // Stored under namespace "galvarix" with the mpid as key, which is where
                    // loadCachedPage looks.
                    storage.setItem("galvarix", getMpId(), pageInfoCopy.toJSONString(), null);
                }
            }
        }
    }

    /**
     * Copies only a non-empty string; when the source value is missing or empty, the target's
     * value under that key stays as it was.
     */
    protected void copyNonEmptyField(JSONObject source, JSONObject target, String key) {
        String string = source.getString(key);
        if (!TextUtils.isEmpty(string)) {
            target.put(key, string);
        }
    }

    public void setWebViewAdapter(IWXWebViewAdapter adapter) {
        this.webViewAdapter = adapter;
    }

    /**
     * The listener receives both activity results and permission results, after weexView has
     * received them.
     */
    public void setResultListener(WebViewListener webViewListener) {
        this.resultListener = webViewListener;
    }

    @SuppressLint("RestrictedApi")
    protected void createBackButton() {
        LinearLayout linearLayout = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.galvarix_navbar_padding_lr);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        linearLayout.setMinimumWidth((int) getResources().getDimension(R.dimen.galvarix_navbar_icon_size));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);
        AppCompatImageView appCompatImageView = new AppCompatImageView(this);
        appCompatImageView.setImageResource(R.drawable.galvarix_ic_back);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.galvarix_navbar_back_icon_width), (int) getResources().getDimension(R.dimen.galvarix_navbar_icon_size));
        int padding = (int) getResources().getDimension(R.dimen.galvarix_navbar_icon_padding);
        appCompatImageView.setPadding(padding, padding, padding, padding);
        appCompatImageView.setLayoutParams(layoutParams2);
        linearLayout.addView(appCompatImageView);
        this.backIcon = appCompatImageView;
        this.navContainer.addView(linearLayout);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Goes through onBackPressed, so weexView's canGoBack gets the first chance to
                // handle the press.
                WXAbstractActivity.this.onBackPressed();
            }
        });
        this.backButton = linearLayout;
    }

    /**
     * Builds the rounded button group holding the option and close icons with a divider between
     * them. navBackground and dividerDrawable are kept so that applyTheme can recolor them later.
     */
    protected View createRightButtons() {
        WXDividerPaddingLinearLayout rightButtons = new WXDividerPaddingLinearLayout(this);
        rightButtons.setOrientation(LinearLayout.HORIZONTAL);
        // Layout params are set only when a toolbar exists.
        if (this.toolbar != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.galvarix_navbar_icon_size));
            layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.galvarix_navbar_padding_lr);
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            rightButtons.setLayoutParams(layoutParams);
        }
        rightButtons.setDividerPaddingTop((int) getResources().getDimension(R.dimen.galvarix_navbar_divider_padding));
        rightButtons.setDividerPaddingBottom((int) getResources().getDimension(R.dimen.galvarix_navbar_divider_padding));
        float dimension = getResources().getDimension(R.dimen.galvarix_navbar_radius);
        this.navBackground = new BorderDrawable();
        this.navBackground.setBorderRadius(CSSShorthand.CORNER.ALL, dimension);
        // setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rightButtons.setBackground(this.navBackground);
        } else {
            rightButtons.setBackgroundDrawable(this.navBackground);
        }
        this.dividerDrawable = new GradientDrawable();
        // The 1x1 intrinsic size gives the divider a thickness of one pixel; its color is set in
        // applyTheme.
        this.dividerDrawable.setSize(1, 1);
        rightButtons.setDividerDrawable(this.dividerDrawable);
        this.optionIcon = createNavIcon(R.drawable.galvarix_ic_option);
        this.optionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WXAbstractActivity.this.showOptionMenu();
            }
        });
        rightButtons.addView(this.optionIcon);
        this.closeIcon = createNavIcon(R.drawable.galvarix_ic_close);
        this.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closes by the mpid in the current params, which may be the server's value after
                // handlePageResult.
                SequenceStore.closeSequence(WXAbstractActivity.this.params.getString("mpid"));
            }
        });
        rightButtons.addView(this.closeIcon);
        FrameLayout frameLayout = this.navContainer;
        // The group is built and returned even when navContainer is null, but it is attached only
        // when navContainer exists.
        if (frameLayout != null) {
            frameLayout.addView(rightButtons);
        }
        return rightButtons;
    }

    @SuppressLint("RestrictedApi")
    public void applyTheme(JSONObject theme, boolean merge) {
        boolean darkText;
        if (theme == null) {
            theme = new JSONObject();
        }
        if (merge) {
            for (String key : theme.keySet()) {
                this.themeParams.put(key, theme.get(key));
            }
            this.params.put("themepar", this.themeParams);
        }
        AppCompatTextView appCompatTextView = this.titleView;
        if (appCompatTextView != null) {
            // Passing refresh true rebuilds the cached tint list from this theme. The icon tints
            // below pass false and reuse that list, so this call must come first; when titleView
            // is null, the icons keep the earlier list.
            appCompatTextView.setTextColor(getTintColors(theme, true));
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        }
        Toolbar currentToolbar = this.toolbar;
        if (currentToolbar != null) {
            currentToolbar.setBackgroundColor(IntentExtras.getColor(theme, "navBarBgColor", "#FFFFFFFF"));
        }
        String statusBarColor = IntentExtras.getStringOrDefault(theme, "statusBarBgColor", "#FFFFFFFF");
        StatusBarUtils.setColor(this, IntentExtras.getColor(theme, "statusBarBgColor", "#FFFFFFFF"));
        int borderWidth = 2;
        // Dark status bar text is chosen when "statusBarDarkTint" is true or the color string is
        // exactly "#FFFFFFFF", which also covers the default. This is a string comparison, so
        // "#ffffff" does not match.
        if (theme.getBooleanValue("statusBarDarkTint") || "#FFFFFFFF".equals(statusBarColor)) {
            darkText = true;
        } else {
            darkText = false;
        }
        StatusBarUtils.setDarkText(darkText, this);
        if (this.loadingIndicator != null) {
            try {
                // Any exception while reading the tint color leaves the indicator white.
                this.loadingIndicator.setIndicatorColor(IntentExtras.getColor(theme, "navBarTintColor", "#FF333333"));
            } catch (Exception ignored) {
                this.loadingIndicator.setIndicatorColor(Color.WHITE);
            }
        }
        AppCompatImageView appCompatImageView = this.backIcon;
        if (appCompatImageView != null) {
            appCompatImageView.setSupportImageTintList(getTintColors(theme, false));
        }
        AppCompatImageView appCompatImageView2 = this.optionIcon;
        if (appCompatImageView2 != null) {
            appCompatImageView2.setSupportImageTintList(getTintColors(theme, false));
        }
        AppCompatImageView appCompatImageView3 = this.closeIcon;
        if (appCompatImageView3 != null) {
            appCompatImageView3.setSupportImageTintList(getTintColors(theme, false));
        }
        BorderDrawable borderDrawable = this.navBackground;
        if (borderDrawable != null) {
            borderDrawable.setColor(IntentExtras.getColor(theme, "navBarRightBgColor", "#00000000"));
            // The configured width counts only when a border color string is also given. For
            // example, width 5 with no color keeps width 2 and the default "#6F000000" color.
            int configuredWidth = IntentExtras.getInt(theme, "navBarRigntBorderWidth", 2);
            if (!TextUtils.isEmpty(theme.getString("navBarRigntBorderColor"))) {
                borderWidth = configuredWidth;
            }
            // A configured width of zero or less still sets a 2-pixel border, but a transparent
            // one, so the group's size stays the same.
            if (borderWidth > 0) {
                this.navBackground.setBorderWidth(CSSShorthand.EDGE.ALL, borderWidth);
                this.navBackground.setBorderColor(CSSShorthand.EDGE.ALL, IntentExtras.getColor(theme, "navBarRigntBorderColor", "#6F000000"));
            } else {
                this.navBackground.setBorderWidth(CSSShorthand.EDGE.ALL, 2.0f);
                this.navBackground.setBorderColor(CSSShorthand.EDGE.ALL, Color.TRANSPARENT);
            }
        }
        GradientDrawable gradientDrawable = this.dividerDrawable;
        if (gradientDrawable != null) {
            gradientDrawable.setColor(IntentExtras.getColor(theme, "navBarRightSplitColor", "#6F000000"));
        }
        // Only "portrait", "landscape" and "auto" change the requested orientation; any other
        // value leaves it as it was.
        String orientation = IntentExtras.getStringOrDefault(theme, "orientation", "portrait");
        if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("auto".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        WXAbstractView wXAbstractView = this.weexView;
        if (wXAbstractView != null) {
            // Runs last, after every native view has been styled.
            wXAbstractView.setupTheme(theme);
        }
    }

    /**
     * Reads "hideNavBar" from params, so params must be set first. A hidden toolbar is still fully
     * built, so the later button and theme calls find their views.
     */
    protected void initToolbar() {
        this.toolbar = findViewById(R.id.galvarixToolbar);
        setSupportActionBar(this.toolbar);
        Boolean hideNavBar = this.params.getBoolean("hideNavBar");
        if (hideNavBar != null && hideNavBar.booleanValue()) {
            this.toolbar.setVisibility(View.GONE);
        }
        // Every built-in action bar element is turned off so that only the custom views added
        // below are shown.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.navContainer = new FrameLayout(this);
        // navContainer covers the whole toolbar.
        this.toolbar.addView(this.navContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(layoutParams);
        // The layout transition animates the loading indicator that showLoading adds under the
        // title.
        linearLayout.setLayoutTransition(new LayoutTransition());
        linearLayout.setFocusable(false);
        linearLayout.setFocusableInTouchMode(false);
        linearLayout.setClickable(false);
        this.titleView = new AppCompatTextView(this);
        this.titleView.setText(this.toolbar.getTitle());
        this.titleView.setFocusable(false);
        this.titleView.setFocusableInTouchMode(false);
        this.titleView.setClickable(false);
        this.titleView.setLines(1);
        // A single line ellipsized in the middle keeps both ends of a long title visible.
        this.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        this.titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The equal 102 dp margins on both sides keep the centered title clear of the back button
        // and the right-hand button group.
        layoutParams2.leftMargin = DialogUtils.dpToPx(this, 102.0f);
        layoutParams2.rightMargin = layoutParams2.leftMargin;
        linearLayout.addView(this.titleView, layoutParams2);
        this.titleContainer = linearLayout;
        this.navContainer.addView(linearLayout);
        // setTitle inside applyTitle reaches titleView through onTitleChanged, replacing the
        // toolbar title set above.
        applyTitle();
    }

    protected void initContainer() {
        // The layout must contain galvarixContainer; the JS log views are optional.
        this.weexView = findViewById(R.id.galvarixContainer);
        this.weexView.setRenderListener(this);
        // Also registers the activity as render listener, so onRetry and the intercept hooks are
        // called by weexView.
        this.weexView.initViews(1, this.params, this.pageParams);
        this.weexView.setWebViewAdapter(this.webViewAdapter);
        this.jsLogContainer = findViewById(R.id.galvarixJSLogRoot);
        if (this.jsLogContainer != null) {
            this.jsLogView = findViewById(R.id.galvarixJSLogTV);
            // JS log lines are collected only in verify mode or for the debug mpid. The log views
            // are wired up in every case, but the console can only be opened from the menu in
            // those same modes.
            if (this.verifyMode || "com.belvabex.zq.online.debug".equals(getMpId())) {
                WXLogUtils.addJsLogWatcher(this);
            }
            this.jsLogView.setMovementMethod(ScrollingMovementMethod.getInstance());
            findViewById(R.id.galvarixJSLogClearBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (WXAbstractActivity.this.jsLogView != null) {
                        WXAbstractActivity.this.jsLogView.setText("");
                    }
                }
            });
            findViewById(R.id.galvarixJSLogCloseBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    WXAbstractActivity.this.toggleJsLog();
                }
            });
        }
    }

    public void showBackButton() {
        LinearLayout linearLayout = this.backButton;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works only after initToolbar. The first call creates the indicator with fixed min and max
     * sizes and adds it under the title without any fade; later calls fade the existing indicator
     * back in.
     */
    public void showLoading() {
        LinearLayout linearLayout;
        if (this.titleContainer != null) {
            WXAVLoadingIndicatorView wXAVLoadingIndicatorView = this.loadingIndicator;
            if (wXAVLoadingIndicatorView == null) {
                this.loadingIndicator = new WXAVLoadingIndicatorView(this);
                linearLayout = this.titleContainer;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.galvarix_navbar_indicator_w), (int) getResources().getDimension(R.dimen.galvarix_navbar_indicator_h));
                this.loadingIndicator.setLayoutParams(layoutParams);
                this.loadingIndicator.setMaxWidth((int) getResources().getDimension(R.dimen.galvarix_navbar_indicator_w));
                this.loadingIndicator.setMinWidth((int) getResources().getDimension(R.dimen.galvarix_navbar_indicator_w));
                this.loadingIndicator.setMinHeight((int) getResources().getDimension(R.dimen.galvarix_navbar_indicator_h));
                this.loadingIndicator.setMaxHeight((int) getResources().getDimension(R.dimen.galvarix_navbar_indicator_h));
                try {
                    // The color is read from themeParams, since no theme object is passed in; an
                    // unparsable string falls back to white.
                    this.loadingIndicator.setIndicatorColor(Color.parseColor(IntentExtras.getStringOrDefault(this.themeParams, "navBarTintColor", "#FF333333")));
                } catch (Exception ignored) {
                    this.loadingIndicator.setIndicatorColor(Color.WHITE);
                }
                linearLayout.addView(this.loadingIndicator);
                return;
            }
            wXAVLoadingIndicatorView.startAnimation(AnimationUtils.loadAnimation(wXAVLoadingIndicatorView.getContext(), android.R.anim.fade_in));
            wXAVLoadingIndicatorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a log container the flag does not change, so the menu keeps showing the "open"
     * label.
     */
    protected void toggleJsLog() {
        if (this.jsLogContainer != null) {
            boolean visible = !this.jsConsoleVisible;
            this.jsConsoleVisible = visible;
            this.jsLogContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An "isower" of 0 means the page is not yet added, so action 1 is sent; any other value sends
     * action 2. The callback reads "isower" again when the response arrives to choose the message
     * and the SequenceStore favorite value of 1 or 0.
     */
    public void toggleFavorite() {
        GalvaRixManager.ResultCallback callback = new GalvaRixManager.ResultCallback() {
            @Override
            public final void onResult(boolean success, int code, Object result, Map<String, String> headers) {
                int messageRes;
                if (success && (result instanceof JSONObject)) {
                    if (IntentExtras.getInt(WXAbstractActivity.this.params, "isower", 0) == 0) {
                        // Only SequenceStore is updated here; params "isower" changes only through
                        // setIsOwner.
                        SequenceStore.setFavorite(WXAbstractActivity.this.params.getString("mpid"), 1);
                        messageRes = R.string.galvarix_add_success;
                    } else {
                        SequenceStore.setFavorite(WXAbstractActivity.this.params.getString("mpid"), 0);
                        messageRes = R.string.galvarix_delete_success;
                    }
                } else if (IntentExtras.getInt(WXAbstractActivity.this.params, "isower", 0) == 0) {
                    messageRes = R.string.galvarix_add_fail;
                } else {
                    messageRes = R.string.galvarix_delete_fail;
                }
                WXAbstractActivity.this.showToastOnUiThread(Toast.LENGTH_SHORT, "bottom", WXAbstractActivity.this.getString(messageRes));
            }
        };
        if (IntentExtras.getInt(this.params, "isower", 0) == 0) {
            WeexApi.getInstance().addFootprint(this.params.getString("mpid"), 1, callback);
        } else {
            WeexApi.getInstance().addFootprint(this.params.getString("mpid"), 2, callback);
        }
    }

    /**
     * Changes the add or remove choice used by toggleFavorite and by the option menu label.
     */
    public void setIsOwner(int isOwner) {
        this.params.put("isower", Integer.valueOf(isOwner));
    }

    /**
     * An empty title is filled from "mininame" and written back into params. For example, title ""
     * and mininame "Demo" give title "Demo"; when both are empty, setTitle is skipped.
     */
    protected void applyTitle() {
        if (TextUtils.isEmpty(this.params.getString("title"))) {
            JSONObject jSONObject = this.params;
            jSONObject.put("title", IntentExtras.getStringOrDefault(jSONObject, "mininame", ""));
        }
        String string = this.params.getString("title");
        if (!TextUtils.isEmpty(string)) {
            setTitle(string);
        }
    }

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
        loadPage();
    }

    /**
     * Hook for subclasses, called after super.onCreate and before the content view is set.
     */
    protected void onPreCreate() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // weexView gets the result first, then the result listener.
        super.onActivityResult(requestCode, resultCode, intent);
        if (this.weexView != null) {
            this.weexView.onActivityResult(requestCode, resultCode, intent);
        }
        if (this.resultListener != null) {
            this.resultListener.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when there is no weexView or its canGoBack returns false.
        if (this.weexView == null || !this.weexView.canGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The setup order matters: the views must exist before applyTheme styles them, and handler
        // and weexView must exist before loadPage uses them. Any exception is logged with the tag
        // "weex" and skips the rest of setup.
        onPreCreate();
        setContentView(getLayoutResId());
        try {
            this.handler = new Handler();
            this.params = new JSONObject((Map) getIntent().getSerializableExtra("params"));
            this.pageParams = JSON.parseObject(getIntent().getStringExtra("pageParams"));
            this.verifyMode = getIntent().getBooleanExtra("isVerifyMode", false);
            if (this.params.containsKey("isactivity")) {
                this.activityType = this.params.getIntValue("isactivity");
                this.activityInfo = this.params.getJSONObject("activityinfo");
            }
            // The starting theme is applied with merge false, because themeParams already is this
            // object.
            this.themeParams = this.params.getJSONObject("themepar");
            if (this.themeParams == null) {
                this.themeParams = new JSONObject();
            }
            this.shareManager = WXSDKManager.getInstance().getShareChannel();
            initContainer();
            initToolbar();
            createBackButton();
            createRightButtons();
            applyTheme(this.themeParams, false);
            loadPage();
            // Registered by mpid so that SequenceStore calls such as closeSequence can reach this
            // activity; onDestroy unregisters it.
            SequenceStore.register(this.params.getString("mpid"), this);
            if (this.weexView != null) {
                this.weexView.onActivityCreate();
            }
        } catch (Exception exception) {
            WXLogUtils.e("weex", exception);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without calling super when weexView reports that it handled the menu.
        if (this.weexView == null || !this.weexView.onCreateOptionsMenu(menu)) {
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Errors during teardown are swallowed so that super.onDestroy always runs. Removing the
        // log watcher is harmless when it was never added.
        try {
            if (this.popupMenu != null && this.popupMenu.isVisible()) {
                this.popupMenu.dismiss();
                this.popupMenu = null;
            }
            if (this.weexView != null) {
                this.weexView.onActivityDestroy();
            }
            SequenceStore.unregister(this.params.getString("mpid"), this);
            WXLogUtils.removeJSLogWatcher(this);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onException(WXSDKInstance instance, String errorCode, String message) {
        return false;
    }

    @Override
    public void onJsLog(final int level, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (WXAbstractActivity.this.jsLogView != null) {
                    String prefix = level != Log.INFO ? level != Log.WARN ? level != Log.ERROR ? "DEBUG: " : "ERROR: " : "WARN: " : "INFO: ";
                    StringBuilder sb = new StringBuilder();
                    sb.append(prefix);
                    sb.append(message);
                    sb.append('\n');
                    WXAbstractActivity.this.jsLogView.append(sb.toString());
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (this.weexView != null) {
            // Forwarded only to weexView; getIntent is not replaced here.
            this.weexView.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.weexView != null) {
            this.weexView.onActivityPause();
        }
        // dismissAllowingStateLoss avoids the exception a normal dismiss can throw once the
        // activity state has been saved.
        if (this.couponDialog != null && !this.couponDialog.isHidden()) {
            this.couponDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.weexView != null) {
            this.weexView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (this.resultListener != null) {
            // EasyPermissions dispatches the result to the listener's permission callbacks.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this.resultListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.weexView != null) {
            this.weexView.onActivityResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.weexView != null) {
            this.weexView.onActivityStart();
        }
    }

    @Override
    protected void onStop() {
        // weexView is stopped before super.onStop, the reverse of onStart, where it starts after
        // super.
        if (this.weexView != null) {
            this.weexView.onActivityStop();
        }
        super.onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence charSequence, int color) {
        super.onTitleChanged(charSequence, color);
        // Keeps the custom centered title in sync with every setTitle call.
        if (this.titleView != null) {
            this.titleView.setText(charSequence);
        }
    }

    /**
     * Only activity type 1 checks the coupon, so activityInfo must hold "activityid" in that case.
     * The dialog is shown on the UI thread only for a successful, non-null result.
     */
    protected void showActivityIfNeeded() {
        if (this.activityType == 1) {
            WeexApi.getInstance().checkCoupon(this.activityInfo.getIntValue("activityid"), new GalvaRixManager.ResultCallback() {
                @Override
                public final void onResult(boolean success, int code, Object result, Map<String, String> headers) {
                    if (success && result != null) {
                        WXAbstractActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                WXAbstractActivity.this.showCouponDialog();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Menu positions follow the insertion order below: about is always 0 and cancel is always
     * last. For the fixed about mpid only those two are shown; in verify or debug mode refresh is
     * 1 and console is 2; otherwise favorite is 1, with share at 2 and 3 when sharing is enabled
     * and the callback check passes.
     */
    protected void showOptionMenu() {
        String consoleMessage;
        String favoriteMessage;
        DialogHelper.Builder builder = DialogHelper.builder(this);
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> cancelItem = new HashMap<>();
        Map<String, Object> aboutItem = new HashMap<>();
        cancelItem.put("type", Integer.valueOf(1));
        cancelItem.put("message", getResources().getString(R.string.galvarix_cancel));
        aboutItem.put("type", Integer.valueOf(0));
        aboutItem.put("message", getResources().getString(R.string.galvarix_option_menu_about, this.params.getString("mininame")));
        items.add(aboutItem);
        if (!"MPAAABbIOm47QOm36thkOc".equals(getMpId())) {
            if (this.verifyMode || "com.belvabex.zq.online.debug".equals(getMpId())) {
                Map<String, Object> refreshItem = new HashMap<>();
                refreshItem.put("type", Integer.valueOf(0));
                refreshItem.put("message", getResources().getString(R.string.galvarix_refresh));
                items.add(refreshItem);
                Map<String, Object> consoleItem = new HashMap<>();
                consoleItem.put("type", Integer.valueOf(0));
                if (this.jsConsoleVisible) {
                    consoleMessage = getResources().getString(R.string.galvarix_jsconsole_close);
                } else {
                    consoleMessage = getResources().getString(R.string.galvarix_jsconsole_open);
                }
                consoleItem.put("message", consoleMessage);
                items.add(consoleItem);
            } else {
                Map<String, Object> favoriteItem = new HashMap<>();
                int isOwner = IntentExtras.getInt(this.params, "isower", 0);
                favoriteItem.put("type", Integer.valueOf(0));
                if (isOwner == 0) {
                    favoriteMessage = getResources().getString(R.string.galvarix_option_menu_addto_mp);
                } else {
                    favoriteMessage = getResources().getString(R.string.galvarix_option_menu_removefrom_mp);
                }
                favoriteItem.put("message", favoriteMessage);
                items.add(favoriteItem);
                try {
                    // hasWeixinCallback can throw NameNotFoundException; it is ignored, and the
                    // share items are then left out.
                    if (this.wxShareEnabled && WeixinCallbackChecker.hasWeixinCallback(this)) {
                        Map<String, Object> wechatItem = new HashMap<>();
                        Map<String, Object> momentsItem = new HashMap<>();
                        wechatItem.put("type", Integer.valueOf(0));
                        wechatItem.put("message", getResources().getString(R.string.galvarix_share_to_wechat));
                        items.add(wechatItem);
                        momentsItem.put("type", Integer.valueOf(0));
                        momentsItem.put("message", getResources().getString(R.string.galvarix_share_to_wechat_moments));
                        items.add(momentsItem);
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
        items.add(cancelItem);
        builder.items = items;
        builder.callback = new DialogHelper.Callback() {
            @Override
            public final void onCancel() {
            }

            @Override
            public final void onMessage(String message) {
            }

            @Override
            public final void onItemClick(int position, String message) {
                // Positions are read with the same mode check used to build the list, so each
                // number runs the action whose label was shown there.
                if (position != 0) {
                    String debugId = "com.belvabex.zq.online.debug";
                    if (position == 1) {
                        if (WXAbstractActivity.this.verifyMode || debugId.equals(WXAbstractActivity.this.getMpId())) {
                            if (WXAbstractActivity.this.weexView != null) {
                                WXAbstractActivity.this.weexView.retry();
                                return;
                            }
                            return;
                        }
                        WXAbstractActivity.this.toggleFavorite();
                    } else if (position == 2) {
                        if (WXAbstractActivity.this.verifyMode || debugId.equals(WXAbstractActivity.this.getMpId())) {
                            WXAbstractActivity.this.toggleJsLog();
                        } else {
                            WXAbstractActivity.this.share(0);
                        }
                    } else if (position == 3) {
                        WXAbstractActivity.this.share(1);
                    }
                } else {
                    Intent intent = new Intent(WXAbstractActivity.this, WXMpAboutActivity.class);
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("title", " ");
                    jSONObject.put("page", "/about.js");
                    JSONObject theme = new JSONObject();
                    theme.put("navBarBgColor", "#FF584FC0");
                    theme.put("statusBarBgColor", "#FF584FC0");
                    theme.put("navBarTintColor", "#FFFFFFFF");
                    jSONObject.put("themepar", theme);
                    // The about page gets the current params, its own page, title and theme, and
                    // mpid set on the object returned by attachParams to the fixed id. loadPage
                    // and showOptionMenu treat that id specially.
                    IntentExtras.attachParams(intent, WXAbstractActivity.this.params, jSONObject).put("mpid", "MPAAABbIOm47QOm36thkOc");
                    WXAbstractActivity.this.startActivity(intent);
                }
            }
        };
        // Kept so that onDestroy can dismiss the menu when it is visible.
        this.popupMenu = builder.build();
    }

    /**
     * Finishes the activity after 2000 ms on handler; onCreate must have created handler first.
     */
    public void finishDelayed() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                WXAbstractActivity.this.finish();
            }
        }, 2000);
    }

    /**
     * Subclasses can return another layout, but it must still contain the container and toolbar
     * ids that initContainer and initToolbar look up.
     */
    protected int getLayoutResId() {
        return R.layout.galvarix_activity;
    }

    public String getMpId() {
        // Read from the current params, which handlePageResult may have replaced.
        return this.params.getString("mpid");
    }

    /**
     * Does nothing for the debug mpid. A non-index page registers with the keys already in params,
     * even empty ones, and takes the URL from params only when none is set. An index page fetches
     * share info, copies it into params and enables sharing only when the app key is non-empty.
     */
    protected void loadShareConfig() {
        String debugId = "com.belvabex.zq.online.debug";
        if (!debugId.equals(getMpId())) {
            if (!getIntent().getBooleanExtra("isIndexPage", false)) {
                if (this.shareManager != null) {
                    this.wxShareEnabled = true;
                    this.shareManager.registerWechat(this.params.getString("wx_appkey"), this.params.getString("wx_appsecret"));
                }
                if (TextUtils.isEmpty(this.shareUrl)) {
                    this.shareUrl = this.params.getString("wx_shareurl");
                }
            } else {
                WeexApi.getInstance().getShareInfo(getMpId(), new GalvaRixManager.ResultCallback() {
                    @Override
                    public final void onResult(boolean success, int code, Object result, Map<String, String> headers) {
                        if (success && (result instanceof JSONObject)) {
                            JSONObject shareInfo = (JSONObject) result;
                            String appKey = shareInfo.getString("wx_appkey");
                            String appSecret = shareInfo.getString("wx_appsecret");
                            WXAbstractActivity.this.shareUrl = shareInfo.getString("wx_shareurl");
                            WXAbstractActivity.this.params.put("wx_appkey", appKey);
                            WXAbstractActivity.this.params.put("wx_appsecret", appSecret);
                            WXAbstractActivity.this.params.put("wx_shareurl", WXAbstractActivity.this.shareUrl);
                            if (!TextUtils.isEmpty(appKey) && WXAbstractActivity.this.shareManager != null) {
                                WXAbstractActivity.this.wxShareEnabled = true;
                                WXAbstractActivity.this.shareManager.registerWechat(appKey, appSecret);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * refresh=false returns the cached list even when theme differs.
     */
    protected synchronized ColorStateList getTintColors(JSONObject theme, boolean refresh) {
        if (this.tintColors == null || refresh) {
            // ColorStateList uses the first matching state set, so the pressed and enabled entry
            // must come before the enabled-only entry.
            int[][] states = {new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}};
            int color = IntentExtras.getColor(theme, "navBarTintColor", "#FF333333");
            // Pressed state uses a translucent version of the tint color.
            this.tintColors = new ColorStateList(states, new int[]{0x6fffffff & color, color});
        }
        return this.tintColors;
    }

    /**
     * Returns null until initContainer has set weexView.
     */
    public WXSDKInstance getWXSDKInstance() {
        if (this.weexView != null) {
            return this.weexView.getWXSDKInstance();
        }
        return null;
    }
}
