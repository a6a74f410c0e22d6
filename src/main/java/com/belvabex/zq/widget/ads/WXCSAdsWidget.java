/*
 * Builds a recommendation card entirely in code: a logo and title row across the top, a 72dp
 * show-more column on the right, and to its left a CornerFrameLayout holding a WXAdsWidget. Clicks
 * on either the column's image or its vertical label open the index page through GalvaRixManager.
 * setShowMoreBackground loads a remote image into the column; on success it hides the label, and
 * otherwise it falls back to a blue rounded block. updateAdsPadding sizes the ads grid from the
 * screen width minus the horizontal margins of the ads widget and its ancestors. onMeasure ties
 * the column's height to the ads widget's measured height.
 */
package com.belvabex.zq.widget.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belvabex.zq.widget.WXAdsWidget;
import com.belvabex.zq.widget.clipview.RadiusImageView;
import com.belvabex.zq.widget.recommend.WXRecommendWidget;

import app.galvarix.R;
import app.galvarix.GalvaRixManager;
import app.weex.http.DialogUtils;

import java.util.Map;

import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXImgLoaderAdapter;

public class WXCSAdsWidget extends RelativeLayout {
    protected AppCompatTextView titleText = null;
    private RelativeLayout showMoreLayout = null;
    private WXVerticalTextView showMoreText = null;
    private RadiusImageView adImage = null;
    private WXAdsWidget adsWidget = null;
    protected String recommendText = null;
    protected int textColor = Color.BLACK;
    private String showMoreLabel = "";

    public WXCSAdsWidget(@NonNull final Context context) {
        this(context, null);
    }

    public WXCSAdsWidget(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WXCSAdsWidget(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Text and colour are set before initLayout because addTitleBar reads recommendText and
        // textColor while building the title.
        recommendText = getResources().getString((R.string.galvarix_recommend));
        textColor = Color.parseColor("#555555");
        showMoreLabel = getResources().getString((R.string.galvarix_ewallet_ads_more));
        initLayout(context);
    }

    private void initLayout(Context context) {
        setPadding(0, 0, 0, DialogUtils.dpToPx(context, 8f));

        // The later children position themselves through the ids assigned here and in addShowMore,
        // via their BELOW and LEFT_OF rules.
        addTitleBar(context);
        addShowMore(context);
        addAdsContainer(context);
    }

    private void addTitleBar(Context context) {
        final int titleLeftRightMargin = DialogUtils.dpToPx(context, 8f);
        final int titleTopBottomMargin = titleLeftRightMargin / 2;

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setId(R.id.ewallet_ads_title);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setBackgroundColor(Color.TRANSPARENT);

        AppCompatImageView logoImage = new AppCompatImageView(context);
        logoImage.setImageResource(R.drawable.galvarix_ic_logo);
        // Three margins minus half a margin: at density 2 the 8dp margin is 16px, half is 8px, so
        // the icon is 48 - 8 = 40px square.
        final int iconSize = titleLeftRightMargin * 3 - titleTopBottomMargin;
        LinearLayout.LayoutParams logoParam = new LinearLayout.LayoutParams(iconSize, iconSize);
        logoParam.leftMargin = titleLeftRightMargin;
        logoParam.rightMargin = titleLeftRightMargin;
        titleLayout.addView(logoImage, logoParam);

        titleText = new AppCompatTextView(context);
        titleText.setText(recommendText);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setTextColor(textColor);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);

        LinearLayout.LayoutParams titleTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the title take all width left after the logo and its margins.
        titleTextParam.weight = 1;
        titleLayout.addView(titleText, titleTextParam);

        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParam.topMargin = titleLeftRightMargin;
        titleParam.bottomMargin = titleLeftRightMargin;

        addView(titleLayout, titleParam);
    }

    private void addShowMore(Context context) {
        showMoreLayout = new RelativeLayout(context);
        showMoreLayout.setId(R.id.ewallet_ads_show_more);
        // Fixed 72dp wide, pinned right under the title; the height given here is replaced by the
        // ads widget's height in onMeasure.
        LayoutParams showMoreParam = new LayoutParams(DialogUtils.dpToPx(context, 72F), ViewGroup.LayoutParams.WRAP_CONTENT);
        showMoreParam.addRule(ALIGN_PARENT_RIGHT);
        showMoreParam.addRule(BELOW, R.id.ewallet_ads_title);
        addView(showMoreLayout, showMoreParam);
        adImage = new RadiusImageView(context);
        adImage.setImageDrawable(createImageBackground(context));
        adImage.setOnClickListener(new ImageClickListener(this));
        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final float radius = DialogUtils.dpToPx(context, 8f);
        // Only the left-hand corners (top-left and bottom-left) are rounded; the right side stays
        // square.
        adImage.setRadii(new float[]{radius, radius, 0.0F, 0.0F, 0.0F, 0.0F, radius, radius});
        showMoreText = new WXVerticalTextView(context);
        showMoreText.setText(showMoreLabel);
        showMoreText.setGravity(Gravity.CENTER);
        // One em wide keeps the label a single character across, so with WXVerticalTextView's
        // inserted newlines it reads top to bottom.
        showMoreText.setEms(1);
        showMoreText.setTextSize(16.0f);
        showMoreText.setTextColor(Color.WHITE);
        showMoreText.setOnClickListener(new TextClickListener(this));

        LayoutParams textParam = new LayoutParams(DialogUtils.dpToPx(context, 60F), ViewGroup.LayoutParams.WRAP_CONTENT);
        textParam.addRule(CENTER_VERTICAL);
        textParam.addRule(ALIGN_PARENT_RIGHT);

        // Both image and label are 60dp wide and right-aligned inside the 72dp column, leaving
        // 12dp free on its left; aligning to both top and bottom stretches the image to the
        // column's height.
        RelativeLayout.LayoutParams imageParam = new LayoutParams(DialogUtils.dpToPx(context, 60F), ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParam.addRule(CENTER_VERTICAL);
        imageParam.addRule(ALIGN_PARENT_RIGHT);
        imageParam.addRule(ALIGN_PARENT_TOP);
        imageParam.addRule(ALIGN_PARENT_BOTTOM);

        showMoreLayout.addView(adImage, imageParam);
        // Added after the image so the label is drawn on top of it.
        showMoreLayout.addView(showMoreText, textParam);
    }

    private void addAdsContainer(Context context) {
        CornerFrameLayout cornerFrameLayout = new CornerFrameLayout(context);
        final float radius = DialogUtils.dpToPx(context, 8f);
        // Rounds the container's top-right and bottom-right corners, the side facing the show-more
        // column.
        cornerFrameLayout.setCornerRadii(new float[]{0.0F, 0.0F, radius, radius, radius, radius, 0.0F, 0.0F});

        LayoutParams frameLayoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT with LEFT_OF makes the container span from the parent's left edge to the
        // column's left edge.
        frameLayoutParam.addRule(LEFT_OF, R.id.ewallet_ads_show_more);
        frameLayoutParam.addRule(BELOW, R.id.ewallet_ads_title);
        addView(cornerFrameLayout, frameLayoutParam);

        adsWidget = new WXAdsWidget(context);
        LayoutParams adsParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cornerFrameLayout.addView(adsWidget, adsParam);
        // Padding is set before initWidget and the title hidden after it, keeping the calls in
        // this order.
        adsWidget.setLeftPadding(0);
        adsWidget.initWidget();
        adsWidget.setTitleVisible(false);
    }

    private static GradientDrawable createImageBackground(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor("#1ca4fc"));
        final float radius = DialogUtils.dpToPx(context, 6f);
        // Same corner pattern as the image's clip, rounding only the left corners, at 6dp instead
        // of 8dp.
        gradientDrawable.setCornerRadii(new float[]{radius, radius, 0.0F, 0.0F, 0.0F, 0.0F, radius, radius});
        return gradientDrawable;
    }

    /**
     * Adds up left and right margins of the ads widget and of each ancestor whose layout params
     * carry margins, up to the root of the view tree; with only this widget holding 16px margins
     * on both sides, the sum is 32.
     */
    private int getTotalMargin() {
        int totalMargin = 0;
        View parentView = adsWidget;
        while (parentView != null) {
            ViewGroup.LayoutParams params = parentView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
                totalMargin += margin.leftMargin + margin.rightMargin;
            }
            // The root view's parent is the window's ViewRootImpl, not a View; the walk ends there.
            parentView = parentView.getParent() instanceof View ? (View) parentView.getParent() : null;
        }
        return totalMargin;
    }

    public void openIndexPage() {
        // The context must be an Activity, or this cast throws ClassCastException.
        GalvaRixManager.getInstance().openWeexPage((Activity)getContext(), GalvaRixManager.WeexPage.PAGE_INDEX);
    }

    /**
     * Undoes a loaded image: shows the label again, resets the image to its 60dp width and puts
     * back the blue drawable.
     */
    public void showDefaultBackground() {
        showMoreText.setVisibility(VISIBLE);
        LayoutParams param = (LayoutParams) adImage.getLayoutParams();
        param.width = DialogUtils.dpToPx(getContext(), 60.0f);
        adImage.setLayoutParams(param);
        adImage.setImageDrawable(createImageBackground(getContext()));
    }

    public void hideShowMoreText() {
        showMoreText.setVisibility(INVISIBLE);
    }

    public void updateAdsPadding() {
        final int width = getContext().getResources().getDisplayMetrics().widthPixels;
        final int availableWidth = width - getTotalMargin();
        // A quarter of the usable width minus the 72dp column, with integer division: at 1080px
        // wide, 32px margins and density 3 this is 1048 / 4 - 216 = 46px; a narrow screen can make
        // it negative.
        final int paddingRight = availableWidth / 4 - DialogUtils.dpToPx(getContext(), 72f);
        adsWidget.setRightPadding(paddingRight);
        adsWidget.configureGrid(false, false, WXRecommendWidget.TYPE_TWO_ROWS, 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // super.onMeasure has already measured the children, so the ads height is current; the
        // column was measured in that same pass, so the height written here applies from its next
        // measure on.
        int adsWidgetHeight = adsWidget.getMeasuredHeight();
        LayoutParams param = (LayoutParams)showMoreLayout.getLayoutParams();
        param.height = adsWidgetHeight;
    }

    public void setShowMoreBackground(String background) {
        if (TextUtils.isEmpty(background)) {
            showDefaultBackground();
            return;
        }

        Uri uri = WXSDKManager.getInstance().getURIAdapter().rewrite(null, null, "image", Uri.parse("mposs://" + background));
        IWXImgLoaderAdapter imageAdapter = WXSDKManager.getInstance().getIWXImgLoaderAdapter();
        if (imageAdapter != null) {
            WXImageStrategy strategy = new WXImageStrategy();
            strategy.setImageListener(new WXImageStrategy.ImageListener() {
                @Override
                public final void onImageFinish(String url, ImageView view, boolean success, Map extra) {
                    // A loaded image carries the column alone, so the label is hidden; a failed
                    // load restores the blue default with its label.
                    if (success) {
                        hideShowMoreText();
                    } else {
                        showDefaultBackground();
                    }
                }
            });
            // The image goes straight into adImage; the listener above reports how the load ended.
            imageAdapter.setImage(getContext(), uri.toString(), adImage, WXImageQuality.AUTO, strategy);

        } else {
            // Without an image loader there is no way to show the image, so the default look is
            // used at once.
            showDefaultBackground();
        }
    }
}
