/*
 * Hosts a game page rendered by the Weex view, with no toolbar or back button, a floating
 * top-right button box and themed icon tints. Requests for files under the game host prefix are
 * answered from a local directory named by the baseUrl param. Files ending in .js are read through
 * a decrypting stream keyed by the cryptokey param. The isIndexPage extra, read in initContainer,
 * decides how loadPage renders and whether a successful load reports usage and stores the returned
 * sequence. It also decides which animation finish plays.
 */
package com.belvabex.zq.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import app.galvarix.R;
import app.galvarix.GalvaRixManager;
import app.mpk.IntentExtras;
import app.mpk.SequenceStore;
import app.mpk.WeexApi;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.weex.dom.CSSShorthand;
import org.apache.weex.adapter.IWXWebViewAdapter;

public class WXGameActivity extends WXAbstractActivity {
    /**
     * Set from the isIndexPage intent extra in initContainer and false until then.
     */
    private boolean indexPage;

    @Override
    protected int getLayoutResId() {
        return R.layout.galvarix_game;
    }

    /**
     * Joins baseUrl with the URI path and returns that joined, non-canonical string only if its
     * canonical form stays under the canonical base directory; otherwise it returns null. For
     * example, base /data/g with path /js/a.js gives /data/g/js/a.js, while path /../x resolves to
     * /data/x and is refused.
     */
    private String resolveLocalPath(Uri uri) {
        String baseUrl = params.getString("baseUrl");
        String path = baseUrl + uri.getPath();
        try {
            String basePath = new File(baseUrl + File.separator).getCanonicalPath();
            // The trailing separator makes the prefix test match whole directory names, so
            // /data/g2/a.js is not taken as lying under /data/g.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            if (!new File(path).getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            // A path that cannot be canonicalized is treated like one outside the base.
            return null;
        }
        return path;
    }

    /**
     * Opens the resolved file as a plain stream. A refused path and a missing file both yield
     * null, and the request interceptor then returns null as well.
     */
    private FileInputStream openLocalStream(Uri uri){
        String path = resolveLocalPath(uri);
        if (path == null) {
            return null;
        }
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Looks the MIME type up from the URL's lowercased extension. Returns null when the URL has no
     * extension or MimeTypeMap does not know it.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(extension)) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            type = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    @Override
    protected void loadPage() {
        // Only a non-verify index page goes through the base loading path. Every other case
        // renders straight into weexView, loading the mini program in verify mode, and then loads
        // the share config. Nothing happens when weexView is null.
        if (indexPage && !verifyMode) {
            super.loadPage();
        } else {
            if (weexView != null) {
                if (verifyMode) {
                    weexView.loadMiniProgram();
                } else {
                    weexView.initSdkAndRender();
                }
                loadShareConfig();
            }
        }
    }

    @Override
    protected void handlePageResult(boolean success, int code, Object data, Map<String, String> subApi) {
        super.handlePageResult(success, code, data, subApi);
        // Usage is reported only for a successful, non-verify index load whose data is a JSON
        // object, while the user is signed in and the mini-program id is not the excluded debug
        // id.
        if (indexPage && !verifyMode && success && data instanceof JSONObject && !"com.belvabex.zq.online.debug".equals(getMpId()) && GalvaRixManager.getInstance().isSignedIn()) {
            WeexApi.getInstance().reportUsage(getMpId(), 1, null, null, new GalvaRixManager.ResultCallback() {
                @Override
                public void onResult(boolean success, int resultCode, Object result, Map<String, String> subApi) {
                    // The uniquesequence value from the reply is stored under the current
                    // mini-program id. Failed or non-object replies leave the store untouched.
                    if (success && result instanceof JSONObject) {
                        JSONObject resultObject = (JSONObject) result;
                        String uniqueSequence = resultObject.getString("uniquesequence");
                        SequenceStore.save(getMpId(), uniqueSequence);
                    }
                }
            });
        }
        // Runs for every result, successful or not, after the base handling.
        loadShareConfig();
    }

    @Override
    protected View createRightButtons() {
        // Puts the base class's button box in the top-right corner of the root RelativeLayout,
        // inset on the top and right edges by the galvarix_space16 dimension.
        View rightBox = super.createRightButtons();
        float padding = getResources().getDimension(R.dimen.galvarix_space16);
        RelativeLayout.LayoutParams rightBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightBoxParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rightBoxParams.topMargin = rightBoxParams.rightMargin = (int) padding;
        rightBox.setLayoutParams(rightBoxParams);
        RelativeLayout rootView = findViewById(R.id.galvarixRootView);
        rootView.addView(rightBox);
        return rightBox;
    }

    /**
     * Left empty, so no back button is built for this screen.
     */
    @Override
    protected void createBackButton() {}

    @SuppressLint("RestrictedApi")
    @Override
    public void applyTheme(JSONObject theme, boolean syncParams) {
        // With syncParams, theme keys are copied into themeParams, replacing values for keys
        // already present, and the merged map is stored in params under themepar.
        if (syncParams) {
            for (String key : theme.keySet()) {
                themeParams.put(key, theme.get(key));
            }
            this.params.put("themepar", themeParams);
        }
        // Rebuilt from this theme once; the icons below reuse it.
        getTintColors(theme, true);
        if (backIcon != null) {
            backIcon.setSupportImageTintList(getTintColors(theme, false));
        }
        if (optionIcon != null) {
            optionIcon.setSupportImageTintList(getTintColors(theme, false));
        }
        if (closeIcon != null) {
            closeIcon.setSupportImageTintList(getTintColors(theme, false));
        }
        // Border keys are read with the exact spellings navBarRigntBorderWidth and
        // navBarRigntBorderColor. A missing or non-positive width falls back to width 2 with a
        // transparent color.
        if(navBackground != null){
            navBackground.setColor(IntentExtras.getColor(theme, "navBarRightBgColor", "#2F000000"));
            int border = IntentExtras.getInt(theme, "navBarRigntBorderWidth", 0);
            if (border > 0) {
                navBackground.setBorderWidth(CSSShorthand.EDGE.ALL, border);
                navBackground.setBorderColor(CSSShorthand.EDGE.ALL, IntentExtras.getColor(theme, "navBarRigntBorderColor", "#6F000000"));
            } else {
                navBackground.setBorderWidth(CSSShorthand.EDGE.ALL, 2);
                navBackground.setBorderColor(CSSShorthand.EDGE.ALL, Color.TRANSPARENT);
            }
        }
        if (dividerDrawable != null) {
            dividerDrawable.setColor(IntentExtras.getColor(theme, "navBarRightSplitColor", "#9FFFFFFF"));
        }
        // The Weex view is themed last, after the native icons, background and divider.
        if (weexView != null) {
            weexView.setupTheme(theme);
        }
    }

    @Override
    protected synchronized ColorStateList getTintColors(JSONObject theme, boolean refresh) {
        if (tintColors == null || refresh) {
            // The pressed-and-enabled spec comes first because ColorStateList uses the first spec
            // that matches, and a pressed view also matches the plain enabled spec.
            int[][] states = new int[][]{new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}};
            int barTint = IntentExtras.getColor(theme, "navBarTintColor", "#DFFFFFFF");
            // The pressed tint keeps the RGB bits and ANDs the alpha byte with 0x9F. A bar tint of
            // 0xDFFFFFFF gives 0x9FFFFFFF, alpha 0xFF gives 0x9F, and alpha 0x60 gives 0x00.
            int pressedTint = barTint & 0x9FFFFFFF;
            int[] colors = new int[]{pressedTint, barTint};
            tintColors = new ColorStateList(states, colors);
        }
        return tintColors;
    }

    /**
     * Left empty, so no toolbar is set up for the game screen.
     */
    @Override
    protected void initToolbar(){};

    @Override
    protected void initContainer() {
        super.initContainer();
        // 单独解析isIndexPage参数
        indexPage = getIntent().getBooleanExtra("isIndexPage", false);
        // Drops any hideNavBar param, so later readers of params never see it on this screen.
        params.remove("hideNavBar");
    }

    @Override
    public void finish() {
        super.finish();

        int enterAnim ;
        int exitAnim;
        // overridePendingTransition runs right after finish so it replaces the exit animation.
        // Index pages use the scale-in and bottom-out pair, and other pages use slide-left-in and
        // slide-right-out.
        if (indexPage) {
            enterAnim = R.anim.galvarix_scale_in;
            exitAnim = R.anim.galvarix_bottom_out;
        } else {
            enterAnim = R.anim.galvarix_slide_left_in;
            exitAnim = R.anim.galvarix_slide_right_out;
        }
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    protected void onPreCreate(){
        super.onPreCreate();
        // Returning null from this adapter leaves the WebView to load the URL itself. That happens
        // for other hosts, for refused paths and for files that cannot be opened.
        setWebViewAdapter(new IWXWebViewAdapter() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (url.startsWith("https://game.host.example/")) {
                    // Only URLs that end exactly in .js are decrypted, so a.js?v=1 takes the
                    // plain-file branch and is read from /a.js unchanged.
                    if (url.endsWith(".js")) {
                        String localPath = resolveLocalPath(uri);
                        // The decrypting stream comes from the shared storage, using the cryptokey
                        // param. A refused path skips the call and falls through to a normal load.
                        InputStream inputStream = localPath == null ? null : GalvaRixManager.getInstance().getStorage().openDecryptedStream(localPath, params.getString("cryptokey"));
                        if (inputStream != null) {
                            return new WebResourceResponse(getMimeType(url), "UTF-8", inputStream);
                        }
                    } else {
                        FileInputStream inputStream = openLocalStream(uri);
                        if (inputStream != null) {
                            return new WebResourceResponse(getMimeType(url), "UTF-8", inputStream);
                        }
                    }
                }
                return null;
            }

            // Marked callable from page script. It closes the activity through the activity's own
            // finish, so the transition chosen there still plays.
            @JavascriptInterface
            @Override
            public void finish() {
                WXGameActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // indexPage is set only in initContainer, which must have run inside super.onCreate for
        // the index page to hide the back button and call showActivityIfNeeded.
        if (indexPage) {
            hideBackButton();
            showActivityIfNeeded();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Each launch is paired right away with the slide-right-in and slide-left-out animations.
        super.startActivity(intent);
        overridePendingTransition(R.anim.galvarix_slide_right_in , R.anim.galvarix_slide_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.galvarix_slide_right_in , R.anim.galvarix_slide_left_out);
    }
}
