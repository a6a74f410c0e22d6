/*
 * Hosts a Weex page under a native navigation bar whose right side holds a row of text or image
 * items added from page data. Each item carries a tag, and tapping it sends that tag back to the
 * Weex instance as an onRightMenuClicked global event. Intent extras read in initContainer decide
 * two things: whether loadPage takes the base path (for the index page or when loadMpInfo is set)
 * and whether the index page keeps its back button. Launching other screens and finishing both
 * play fixed slide transitions.
 */
package com.belvabex.zq.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.galvarix.R;
import app.weex.http.DialogUtils;

import com.alibaba.fastjson.JSONObject;
import com.belvabex.zq.widget.WXDividerPaddingLinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.dom.WXImageQuality;
import org.apache.weex.adapter.IWXImgLoaderAdapter;

public class WXHostActivity extends WXAbstractActivity {
    /**
     * This flag and the next two come from intent extras in initContainer and default to false.
     */
    private boolean indexPage;
    private boolean loadMpInfo;
    private boolean showBackButton;
    /**
     * Created in createRightButtons, which must run before addNavItem or clearNavItems use it.
     */
    private WXDividerPaddingLinearLayout navbarLayout;
    private RightMenuClickListener rightMenuClickListener;

    @Override
    protected void loadPage() {
        // Only index pages and pages flagged with loadMpInfo take the base loading path. Other
        // pages render directly, and nothing happens when weexView is null.
        if (indexPage || loadMpInfo) {
            super.loadPage();
        } else {
            if (weexView != null) {
                weexView.initSdkAndRender();
            }
        }
    }

    @Override
    protected View createRightButtons() {
        // Builds the item row inside navContainer as a horizontal layout as tall as a navbar icon.
        // It sits against the end edge, vertically centred, with a right margin equal to the
        // divider padding.
        rightMenuClickListener = new RightMenuClickListener();
        navbarLayout = new WXDividerPaddingLinearLayout(this);
        navbarLayout.setOrientation(LinearLayout.HORIZONTAL);
        navbarLayout.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams rightBoxParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                (int)getResources().getDimension(R.dimen.galvarix_navbar_icon_size));
        rightBoxParams.rightMargin = (int)getResources().getDimension(R.dimen.galvarix_navbar_divider_padding);
        rightBoxParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        navbarLayout.setLayoutParams(rightBoxParams);
        // The same padding trims the dividers at top and bottom. The 1x1 GradientDrawable sets the
        // divider thickness and is kept in dividerDrawable so other code can recolor it.
        int padding = (int)getResources().getDimension(R.dimen.galvarix_navbar_divider_padding);
        navbarLayout.setDividerPaddingTop(padding);
        navbarLayout.setDividerPaddingBottom(padding);
        dividerDrawable = new GradientDrawable();
        dividerDrawable.setSize(1,1);
        navbarLayout.setDividerDrawable(dividerDrawable);
        navContainer.addView(navbarLayout);
        return navbarLayout;
    }

    @Override
    protected void initContainer() {
        super.initContainer();
        indexPage = getIntent().getBooleanExtra("isIndexPage", false);
        loadMpInfo = getIntent().getBooleanExtra("loadMpInfo", false);
        showBackButton = getIntent().getBooleanExtra("showBackButton", false);
    }

    /**
     * Adds one item from JSON fields type, value and tag. A text type shows value as 16sp text, an
     * image type loads value as an icon, and any other type adds nothing. The tag becomes the view
     * tag that the click listener reports.
     */
    @SuppressLint("RestrictedApi")
    public void addNavItem(JSONObject item) {
        int padding = (int)getResources().getDimension(R.dimen.galvarix_navbar_divider_padding);
        if ("text".equals(item.getString("type"))) {
            LinearLayout.LayoutParams textParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            AppCompatTextView textView = new AppCompatTextView(this);
            textView.setTextColor(getTintColors(themeParams, false));
            textView.setText(item.getString("value"));
            textView.setOnClickListener(rightMenuClickListener);
            textView.setTag(item.getString("tag"));
            textView.setPadding(padding, 0, padding, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            navbarLayout.addView(textView, textParams);
        } else if ("image".equals(item.getString("type"))) {
            // Image items are a fixed 30dp square with the icon centred inside the padding. The
            // view is added before the download starts, so row order follows call order even when
            // images arrive late.
            int iconSize = DialogUtils.dpToPx(this, 30.0F);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            AppCompatImageView imageView = new AppCompatImageView(this);
            imageView.setSupportImageTintList(getTintColors(themeParams, false));
            imageView.setOnClickListener(rightMenuClickListener);
            imageView.setTag(item.getString("tag"));
            imageView.setPadding(padding, 0, padding, 0);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            navbarLayout.addView(imageView, imageParams);
            // The value goes through the instance's URI rewriting for images before download, and
            // getWXSDKInstance() is expected to be non-null here.
            Uri uri = getWXSDKInstance().rewriteUri(Uri.parse(item.getString("value")), "image");
            IWXImgLoaderAdapter adapter = getWXSDKInstance().getImgLoaderAdapter();
            // With no image loader, the view stays in the row without a picture; a failed download
            // also leaves it empty.
            if (adapter != null) {
                WXImageStrategy strategy = new WXImageStrategy(getWXSDKInstance().getInstanceId());
                strategy.setImageDownloadListener(new WXImageStrategy.ImageDownloadListener() {
                    @Override
                    public void onImageFinish(String url, Bitmap result, boolean success, Map userInfo) {
                        if (success) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
                adapter.downloadImage(this, uri.toString(), WXImageQuality.AUTO, strategy);
            }
        }
    }

    /**
     * Removes every nav item. Like addNavItem, it needs createRightButtons to have run first.
     */
    public void clearNavItems() {
        navbarLayout.removeAllViews();
    }

    @Override
    public void finish() {
        super.finish();
        // Always plays the slide-left-in and slide-right-out pair, with no separate index-page
        // variant.
        overridePendingTransition(R.anim.galvarix_slide_left_in, R.anim.galvarix_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index pages hide the back button unless the showBackButton extra asks to keep it.
        if (indexPage && !showBackButton) {
            hideBackButton();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Each launch is paired right away with the slide-right-in and slide-left-out animations.
        overridePendingTransition(R.anim.galvarix_slide_right_in , R.anim.galvarix_slide_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.galvarix_slide_right_in , R.anim.galvarix_slide_left_out);
    }

    /**
     * One instance serves every nav item. It sends the clicked view's tag as the tag field of an
     * onRightMenuClicked global event, and drops the click when there is no Weex instance.
     */
    final class RightMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            WXSDKInstance instance = getWXSDKInstance();
            if (instance != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("tag", view.getTag());
                instance.fireGlobalEventCallback("onRightMenuClicked", map);
            }
        }
    }
}
