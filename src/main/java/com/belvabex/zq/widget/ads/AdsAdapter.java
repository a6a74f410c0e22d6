/*
 * Binds ad rows on top of ListRecyclerAdapter, so more than one ad loops without end. A row whose
 * pic equals AdsModel.TAG_RECOMMEND shows a recommend widget: the one already in the holder's
 * container is reused, otherwise a new one is built from the RecommendWidgetBuilder, and it is
 * filled with the data last given to setRecommendData or told to show a network error. Any other
 * row loads its picture through the Weex image adapter. Refresh and size events go to the public
 * listener fields, read when the events fire.
 */
package com.belvabex.zq.widget.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.belvabex.zq.model.AdsModel;
import com.belvabex.zq.widget.recommend.WXRecommendWidget;

import app.galvarix.R;

import org.apache.weex.WXSDKManager;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;
import org.apache.weex.adapter.IWXImgLoaderAdapter;

/**
 * Binds each ad either as a remote picture or, when its pic value is "GALVARIX_MPADS", as a
 * recommend widget built from the shared builder.
 */
public class AdsAdapter extends ListRecyclerAdapter<AdsModel> {
    private Context context;
    private RecommendWidgetBuilder config;
    public OnRefreshListener refreshListener;
    public OnSizeChangedListener sizeListener;
    /**
     * Set together by setRecommendData and read only while binding, so new data reaches a
     * recommend widget the next time its row is bound.
     */
    private boolean hasRecommendData;
    private JSONArray recommendData;
    private WXRecommendWidget recommendWidget = null;

    public AdsAdapter(Context context, RecommendWidgetBuilder config) {
        this.config = config;
        this.context = context;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    private void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void setSizeListener(OnSizeChangedListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    @Override
    public final int getItemLayoutId() {
        return R.layout.galvarix_item_ads;
    }

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType carries the layout id that ListRecyclerAdapter.onCreateViewHolder passes in,
        // not a RecyclerView view type.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new AdsViewHolder(itemView);
    }

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdsViewHolder viewHolder = (AdsViewHolder) holder;
        // The row view carries its model as its tag, so code holding only the view can get the ad
        // back.
        viewHolder.itemView.setTag(items.get(position));
        String picSource = items.get(position).getPic();
        if (AdsModel.TAG_RECOMMEND.equals(picSource)) {
            // Cleared first so that only a widget found in this holder's own container is reused.
            recommendWidget = null;
            viewHolder.recommendContainer.setVisibility(View.VISIBLE);
            viewHolder.picView.setVisibility(View.GONE);
            if (viewHolder.recommendContainer.getChildCount() > 0 && viewHolder.recommendContainer.getChildAt(0) instanceof WXRecommendWidget) {
                recommendWidget = (WXRecommendWidget) viewHolder.recommendContainer.getChildAt(0);
            }
            // A new widget is built only when the holder has none; a recycled holder keeps its
            // widget and its configuration.
            if (recommendWidget == null) {
                viewHolder.recommendContainer.removeAllViews();
                recommendWidget = config.build();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                        , FrameLayout.LayoutParams.WRAP_CONTENT);
                recommendWidget.setLayoutParams(params);
                viewHolder.recommendContainer.addView(recommendWidget);
            }
            recommendWidget.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = recommendWidget.getWidth();
                    int height = recommendWidget.getHeight();
                    // Size is reported only for a single-item list, to a size listener set by then.
                    // Every bind adds a listener, so each one is detached after its first layout
                    // pass. removeOnGlobalLayoutListener exists only from API 16.
                    if (sizeListener != null) {
                        if (items.size() == 1) {
                            sizeListener.onSizeChanged(width, height);
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        recommendWidget.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            // The refresh callback looks up refreshListener when the widget fires, so a listener
            // set later is still used.
            recommendWidget.setOnRecommendRefreshListener(new WXRecommendWidget.OnRecommendRefreshListener() {
                @Override
                public void onRefresh() {
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            });
            // Without data, the widget is told to show a network error.
            if (hasRecommendData) {
                recommendWidget.setData(recommendData);
            } else {
                recommendWidget.showNetworkError();
            }
        } else {
            viewHolder.recommendContainer.setVisibility(View.GONE);
            viewHolder.picView.setVisibility(View.VISIBLE);
            Uri picUri = WXSDKManager.getInstance().getURIAdapter().rewrite(null, null, "image", Uri.parse("mposs://" + picSource));
            IWXImgLoaderAdapter imageHandler = WXSDKManager.getInstance().getIWXImgLoaderAdapter();
            // With no image loader registered the picture view is left as it is.
            if (imageHandler != null) {
                imageHandler.setImage(context, picUri.toString(), viewHolder.picView, WXImageQuality.AUTO, new WXImageStrategy());
            }
        }
    }

    public static class AdsViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout recommendContainer;
        private FrameLayout picContainer;
        private ImageView picView;

        public AdsViewHolder(@NonNull View itemView) {
            super(itemView);
            recommendContainer = itemView.findViewById(R.id.mRecommendFrameLayout);
            picContainer = itemView.findViewById(R.id.mPicFrameLayout);
            picView = itemView.findViewById(R.id.iv_pic);
        }
    }

    /**
     * Stores the flag and data for later binds; it does not notify, so rows already on screen keep
     * what they show until rebound.
     */
    public final void setRecommendData(boolean result, JSONArray data) {
        this.hasRecommendData = result;
        this.recommendData = data;
    }

}
