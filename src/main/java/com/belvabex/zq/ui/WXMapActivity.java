/*
 * Shows a map page in a WebView above a list of nearby points and returns the point the user
 * confirms as the activity result. The page pushes position results through the JavaScript object
 * named injectedObject. Each update is kept as the latest result and replaces the list contents.
 * Tapping an item opens a confirm dialog; confirming puts the address parts and the point's
 * coordinates into the result intent and finishes. A loading dialog opened before the page loads
 * is dismissed by MapWebViewClient when the page finishes.
 */
package com.belvabex.zq.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.galvarix.R;
import app.weex.http.DialogUtils;

import com.belvabex.zq.model.MapJavascriptInterface;
import com.belvabex.zq.model.PositionResult;
import com.belvabex.zq.ui.adapter.PoiAdapter;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.weex.utils.WXLogUtils;

public class WXMapActivity extends WXHostActivity implements MapJavascriptInterface.OnUpdatePositionListener, PoiAdapter.PoiSelectListener {
    private RelativeLayout webContainer;
    private RecyclerView recyclerView;
    private WebView webView;
    private PoiAdapter poiAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.galvarix_map;
    }

    private MapJavascriptInterface jsInterface;
    private PositionResult positionResult;
    /**
     * Package-private so MapWebViewClient can check and dismiss it when a page finishes.
     */
    Dialog loadingDialog;


    /**
     * Applies the same WebView settings, clients and injectedObject bridge that onCreate sets up
     * inline.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        } else {
            try {
                Method method = webSettings.getClass().getMethod(
                        "setAllowUniversalAccessFromFileURLs",
                        boolean.class);
                if (null != method) {
                    method.invoke(webSettings, true);
                }
            } catch (NoSuchMethodException e) {
                WXLogUtils.e("setAllowUniversalAccessFromFileURLs(NoSuchMethodException): " + e.getMessage());
            } catch (IllegalAccessException e) {
                WXLogUtils.e("setAllowUniversalAccessFromFileURLs(IllegalAccessException): " + e.getMessage());
            } catch (InvocationTargetException e) {
                WXLogUtils.e("setAllowUniversalAccessFromFileURLs(InvocationTargetException): " + e.getMessage());
            }
        }
        webView.setWebViewClient(new MapWebViewClient(this));
        webView.setWebChromeClient(new MapWebChromeClient(this));
        jsInterface = new MapJavascriptInterface();
        jsInterface.setOnUpdatePositionListener(this);
        webView.addJavascriptInterface(jsInterface, "injectedObject");
    }

    /**
     * Sets up the vertical, divided list backed by a PoiAdapter that reports selections to this
     * activity, the same steps onCreate performs inline.
     */
    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        poiAdapter = new PoiAdapter();
        poiAdapter.selectListener = this;
        recyclerView.setAdapter(poiAdapter);
    }

    /**
     * Opens a progress dialog with an empty message and stores it in loadingDialog, replacing any
     * reference already held there.
     */
    private void showCouponDialog() {
        loadingDialog = DialogUtils.showProgressDialog(this, "", true, new LoadingDialogListener(this));
    }

    /**
     * Left empty, so WXHostActivity's intent flags are never read and all stay false. As a result,
     * loadPage renders directly and the back button is not hidden.
     */
    @Override
    protected void initContainer() {

    }

    @Override
    public void onPoiSelected(final PositionResult.Pois pois) {
        final PositionResult.Addresscomponent addressComponent = positionResult.getRegeocode().getAddresscomponent();

        DialogUtils.showConfirmDialog(this, "", getString(R.string.galvarix_sure_current_address), getString(R.string.galvarix_ok), getString(R.string.galvarix_cancel), "", "", false, new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm(boolean isLongClick, String tag) {
                returnResult(pois, addressComponent);
            }

            // Cancel leaves the list and the screen as they are.
            @Override
            public void onCancel(boolean isLongClick, String tag) {

            }
        });
    };

    private void returnResult(PositionResult.Pois pois, PositionResult.Addresscomponent address) {
        /** 封装结果返回 **/
        Intent intent = new Intent();
        intent.putExtra("province", address.getProvince());
        intent.putExtra("city", address.getCity());
        intent.putExtra("district", address.getDistrict());
        intent.putExtra("town", address.getTownship());
        intent.putExtra("address", pois.getAddress());
        // Location index 0 is sent as lng and index 1 as lat. The Serializable cast selects the
        // putExtra overload that accepts the list's element type.
        intent.putExtra("lng", (Serializable) pois.getLocation().get(0));
        intent.putExtra("lat", (Serializable) pois.getLocation().get(1));
        intent.putExtra("locationType", "GCJ－02");
        // The result is set before finish so the caller receives it. finish then plays
        // WXHostActivity's slide transition.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webContainer = findViewById(R.id.mWebViewContainer);
        recyclerView = findViewById(R.id.mRecyclerView);

        // The WebView is built in code and added to the container at full size, so onDestroy can
        // detach and destroy it on its own.
        webView = new WebView(this);
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Shown before the page starts loading; MapWebViewClient dismisses it in onPageFinished.
        loadingDialog = DialogUtils.showProgressDialog(this, "", true, new LoadingDialogListener(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        } else {
            try {
                Method method = webSettings.getClass().getMethod(
                        "setAllowUniversalAccessFromFileURLs",
                        boolean.class);
                if (null != method) {
                    method.invoke(webSettings, true);
                }
            } catch (NoSuchMethodException e) {
                WXLogUtils.e("setAllowUniversalAccessFromFileURLs(NoSuchMethodException): " + e.getMessage());
            } catch (IllegalAccessException e) {
                WXLogUtils.e("setAllowUniversalAccessFromFileURLs(IllegalAccessException): " + e.getMessage());
            } catch (InvocationTargetException e) {
                WXLogUtils.e("setAllowUniversalAccessFromFileURLs(InvocationTargetException): " + e.getMessage());
            }
        }
        // Clients and the injectedObject bridge are attached before loadUrl, so the first page
        // load already reaches them.
        webView.setWebViewClient(new MapWebViewClient(this));
        webView.setWebChromeClient(new MapWebChromeClient(this));
        jsInterface = new MapJavascriptInterface();
        jsInterface.setOnUpdatePositionListener(this);
        webView.addJavascriptInterface(jsInterface, "injectedObject");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        poiAdapter = new PoiAdapter();
        poiAdapter.selectListener = this;
        recyclerView.setAdapter(poiAdapter);

        // The map page address comes from the galvarix_map_url string resource.
        webView.loadUrl(getString(R.string.galvarix_map_url));
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in a fixed order before super.onDestroy. The WebView is detached from its
        // parent, emptied and stopped, and loses its clients so no callbacks reach this activity.
        // Only then is it destroyed.
        if (webView != null) {
            ViewGroup parentView = (ViewGroup) webView.getParent();
            if (parentView != null) {
                parentView.removeView(webView);
            }
            webView.removeAllViews();
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            // Nulled so the check above skips teardown if onDestroy runs again.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPreCreate() {
        // Does not call super, so the keep-screen-on flag is the only setup done before creation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // webView is created in onCreate and nulled only in onDestroy, so it is set whenever
        // onPause or onResume runs.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onUpdatePosition(PositionResult result) {
        // Keeps the result for onPoiSelected, then replaces the list contents with its points,
        // creating the list on first use. It refreshes the adapter and scrolls back to the top.
        positionResult = result;
        List<PositionResult.Pois> pois = result.getRegeocode().getPois();
        if (poiAdapter.poiList == null) {
            poiAdapter.poiList = new ArrayList<>();
        }
        poiAdapter.poiList.clear();
        poiAdapter.poiList.addAll(pois);
        poiAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }
}
