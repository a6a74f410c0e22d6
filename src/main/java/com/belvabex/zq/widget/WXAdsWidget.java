/*
 * A vertical view with a title over a horizontally snapping carousel that an AdsAdapter fills.
 * initWidget builds both views and requests the recommend list; the ads list is requested only
 * when the adapter then holds no items. The adapter's refresh callback starts the recommend
 * request again. Network results are posted onto the view's thread before they touch the adapter.
 * Padding and grid settings go straight into the RecommendWidgetBuilder made in the constructor,
 * which is why they can be set before initWidget.
 */
package com.belvabex.zq.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.galvarix.R;
import app.galvarix.GalvaRixManager;
import app.mpk.WeexApi;
import app.weex.http.DialogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.belvabex.zq.model.AdsModel;
import com.belvabex.zq.widget.ads.AdsAdapter;
import com.belvabex.zq.widget.ads.RecommendWidgetBuilder;
import com.belvabex.zq.widget.ads.WXAdsRecyclerView;

import java.util.Map;

/**
 * A title over a carousel of the ads of /galvarix/getadslist, one ad a page. An ad whose picture
 * is AdsModel.TAG_RECOMMEND shows a recommend widget with the list of /galvarix/getrecommendlist;
 * the padding and grid set here are recorded in the builder those widgets are built from, so they
 * must be set before the ads arrive.
 */
public class WXAdsWidget extends LinearLayout {
    /**
     * The same builder is handed to the adapter in initWidget, so settings made through this
     * widget are held where the adapter can reach them.
     */
    private final RecommendWidgetBuilder builder;
    private AppCompatTextView titleText;
    private WXAdsRecyclerView recyclerView;
    private AdsAdapter adapter;

    public WXAdsWidget(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        builder = new RecommendWidgetBuilder(context);
    }

    public void setLeftPadding(int leftPadding) {
        builder.setLeftPadding(leftPadding);
    }

    public void setRightPadding(int rightPadding) {
        builder.setRightPadding(rightPadding);
    }

    /**
     * The recommend widget's layout: header, "view more", layout type and columns.
     */
    public void configureGrid(boolean showHeader, boolean showViewMore, int layoutType, int spanCount) {
        builder.setupWithSpan(showHeader, showViewMore, layoutType, spanCount);
    }

    /**
     * titleText exists only after initWidget; calling this earlier throws a NullPointerException.
     */
    public void setTitleVisible(boolean visible) {
        titleText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Builds the views and loads the recommend list, then the ads.
     */
    public void initWidget() {
        titleText = new AppCompatTextView(getContext());
        titleText.setText(R.string.galvarix_recommend);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = DialogUtils.dpToPx(getContext(), 8);
        titleText.setPadding(padding, padding, padding, padding);
        addView(titleText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = new WXAdsRecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Snaps each fling to a single page, so one ad shows at a time.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        adapter = new AdsAdapter(getContext(), builder);
        // A refresh from the adapter reruns the whole chain: the recommend list first, then the
        // ads if that leaves the adapter empty.
        adapter.refreshListener = new AdsAdapter.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecommend();
            }
        };
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadRecommend();
    }

    private void loadRecommend() {
        WeexApi.getInstance().getRecommendList(0, 12, GalvaRixManager.MpListType.APP.name(), 0, new GalvaRixManager.ResultCallback() {
            @Override
            public void onResult(final boolean success, int code, final Object data, Map<String, String> headers) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed call, or any payload that is not a JSONArray, counts as not
                        // loaded and passes null data.
                        boolean loaded = success && data instanceof JSONArray;
                        adapter.setRecommendData(loaded, loaded ? (JSONArray) data : null);
                        // If the adapter is still empty after the recommend result, the ads list
                        // is fetched instead. Otherwise the recommend data is shown by a full
                        // refresh.
                        if (adapter.getItemCount() == 0) {
                            loadAds();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private void loadAds() {
        WeexApi.getInstance().getAdsList(null, 10, 0, new GalvaRixManager.ResultCallback() {
            @Override
            public void onResult(final boolean success, int code, final Object data, Map<String, String> headers) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure nothing changes, so whatever the adapter held stays on
                        // screen.
                        if (success && data instanceof JSONArray) {
                            // Serialises the array back to text and maps each object onto an
                            // AdsModel.
                            adapter.setItems(JSON.parseArray(data.toString(), AdsModel.class));
                        }
                    }
                });
            }
        });
    }
}
