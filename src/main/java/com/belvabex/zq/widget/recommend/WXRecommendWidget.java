/*
 * A vertical LinearLayout that shows recommended entries: an optional title header, then a
 * FrameLayout with error and loading views beneath a RecyclerView. The RecyclerView is either a
 * one-to-three-row grid or a horizontal list. loadRecommend reads the sizes, paddings, colours and
 * flags once to build these views, so setters that feed them must be called first; it then works
 * out the column count, sizes the frame and calls reset to arm a delayed loader. setData fills
 * items, trimmed to the layout's capacity and ended with one trailing entry, while
 * showNetworkError shows a retry view whose click resets the widget and calls the refresh
 * listener.
 */
package com.belvabex.zq.widget.recommend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.galvarix.R;
import app.galvarix.GalvaRixManager;
import app.weex.http.DialogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvabex.zq.widget.WXAVLoadingIndicatorView;
import com.belvabex.zq.widget.clipview.RadiusImageView;

import org.apache.weex.WXSDKManager;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.CSSShorthand;
import org.apache.weex.dom.WXImageQuality;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.ui.view.border.BorderDrawable;

public class WXRecommendWidget extends LinearLayout {
    /**
     * Grid types name how many rows setData may fill; TYPE_LIST (4) is a horizontal list that
     * applyRowHeight sizes as a single row. loadRecommend maps anything outside 1..4 to
     * TYPE_ONE_ROW.
     */
    public final static int TYPE_ONE_ROW = 1;
    public final static int TYPE_TWO_ROWS = 2;
    public final static int TYPE_THREE_ROWS = 3;
    public final static int TYPE_LIST = 4;
    /**
     * The message's what value; when it arrives, the handler loads the logo into the loading view
     * and shows that view.
     */
    protected static final int MSG_LOAD_LOGO = 0x0100;

    /**
     * Pixel sizes that initDefaults sets to 60dp and 72dp. rowHeight drives the frame height,
     * columnWidth drives the automatic column count, and both are passed to the adapter.
     */
    protected int rowHeight;
    protected int columnWidth;

    protected boolean showHeader = true;
    protected boolean showViewMore = false;
    /**
     * When true, with no header and the widget not locked, setupContent overlays a mark image in
     * the bottom-right corner.
     */
    public boolean showMark = true;
    /**
     * Set by loadWithColumns to keep the caller's spanCount instead of deriving it from the screen
     * width. It is also passed to the adapter and makes GridSpaceDecoration compact.
     */
    private boolean columnsFixed = false;

    protected View errorView = null;
    protected View loadingView = null;
    protected RadiusImageView logoImage = null;
    protected WXAVLoadingIndicatorView loadingIndicator = null;
    protected AppCompatImageView errorImage = null;
    protected AppCompatTextView errorButton = null;
    protected AppCompatTextView titleText = null;
    protected View separatorView = null;
    protected RecyclerView recyclerView = null;
    protected RecyclerView.Adapter adapter = null;
    protected GridLayoutManager gridLayoutManager;


    protected String title = null;
    protected int tintColor = Color.BLACK;
    protected int separatorColor = Color.BLACK;
    protected boolean separatorPadding = true;
    protected int loaderTintColor = Color.BLACK;
    protected int layoutType = 1;
    protected FrameLayout contentLayout;
    protected GalvaRixManager.MpListType recommendTag = GalvaRixManager.MpListType.APP;
    protected int pageIndex = 1;

    protected int textSize = 14;
    /**
     * Set by lock(). When true, setData ends with the next real result instead of a 'more' entry,
     * and setupContent draws no mark. The mark is decided during loadRecommend, so lock must come
     * before that call to affect it.
     */
    protected boolean locked = false;

    /**
     * Entries shown by the adapter; reset, showNetworkError and setData all change this array in
     * place and then call notifyDataSetChanged.
     */
    protected JSONArray items = new JSONArray();

    // 布局span, 行列间距
    protected int spanCount = 4;
    /**
     * initDefaults replaces this with 8dp. It is used only as the vertical gap between rows in
     * applyRowHeight.
     */
    protected int itemSpacing = 8;
    protected int topPadding;
    protected int bottomPadding;
    protected int leftPadding;
    protected int rightPadding;

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (MSG_LOAD_LOGO == msg.what) {
                if (!TextUtils.isEmpty((String)msg.obj) && logoImage != null) {
                    Uri uri = WXSDKManager.getInstance().getURIAdapter().rewrite(null, null, "image", Uri.parse((String)msg.obj));
                    IWXImgLoaderAdapter adapter = WXSDKManager.getInstance().getIWXImgLoaderAdapter();
                    if (adapter != null) {
                        WXImageStrategy strategy = new WXImageStrategy();
                        strategy.placeHolderResource = R.drawable.galvarix_ic_noimage;
                        adapter.setImage(getContext(), uri.toString(), logoImage, WXImageQuality.AUTO, strategy);
                    }
                }
                loadingView.setVisibility(VISIBLE);
            }
        }
    };

    public interface OnRecommendRefreshListener {
        void onRefresh();
    }

    /**
     * Called after reset when the error view is clicked.
     */
    private OnRecommendRefreshListener refreshListener;

    public WXRecommendWidget(Context context) {
        super(context);
        this.initDefaults(context);
    }

    public WXRecommendWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initDefaults(context);
    }

    public WXRecommendWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initDefaults(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private WXRecommendWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initDefaults(context);
    }


    /**
     * Height of the content frame: lineCount rows of rowHeight with itemSpacing between them, plus
     * top and bottom padding. A lineCount of 4 (TYPE_LIST) counts as one row, and any other value
     * returns the params unchanged. With rowHeight 120, itemSpacing 16 and both paddings 16, two
     * rows give 240 + 16 + 32 = 288. A null argument means contentLayout's current params, so that
     * path needs loadRecommend to have run.
     */
    private LayoutParams applyRowHeight(int lineCount, LayoutParams frameParams) {
        if (frameParams == null) {
            frameParams = (LayoutParams)contentLayout.getLayoutParams();
        }
        int height = 0;
        switch (lineCount) {
            case 1: height = rowHeight;break;
            case 2: height = rowHeight*2+itemSpacing;break;
            case 3: height = rowHeight*3+2*itemSpacing;break;
            case 4: height = rowHeight;break;
            default: return frameParams;
        }
        height += (topPadding+bottomPadding);
        frameParams.height = height;
        return frameParams;
    }


    /**
     * Every constructor calls this. It overwrites the field initialisers with dp-based sizes and
     * the default title and colours, so setters called after construction take precedence.
     */
    private void initDefaults(Context context) {
        this.title = this.getResources().getString(R.string.galvarix_recommend);
        this.tintColor = Color.parseColor("#555555");
        this.separatorColor = Color.parseColor("#F2F2F2");
        this.loaderTintColor = Color.parseColor("#CCCCCC");
        this.textSize = 13;
        this.rowHeight = DialogUtils.dpToPx(context, 60);
        this.columnWidth = DialogUtils.dpToPx(context, 72);

        int defPadding = DialogUtils.dpToPx(context, 8);
        itemSpacing = defPadding;
        this.topPadding = this.bottomPadding = defPadding;
        this.leftPadding = this.rightPadding = defPadding;

        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * One more than the cells in the chosen number of rows, e.g. 9 for two rows of 4 columns, and
     * 12 for any other type.
     */
    public int getLimit() {
        switch (this.layoutType) {
            case TYPE_ONE_ROW: return spanCount + 1;
            case TYPE_TWO_ROWS: return 2 * spanCount + 1;
            case TYPE_THREE_ROWS: return 3 * spanCount + 1;
            default: return 12;
        }
    }

    /**
     * A grid with no header and no view-more link; showTwoRows and showThreeRows differ only in
     * the row count.
     */
    public final void showOneRow() {
        this.loadRecommend(false, false, TYPE_ONE_ROW);
    }

    public final void showTwoRows() {
        this.loadRecommend(false, false, TYPE_TWO_ROWS);
    }

    public final void showThreeRows() {
        this.loadRecommend(false, false, TYPE_THREE_ROWS);
    }

    /**
     * Sends a fetch outcome either to setData or to the error view.
     */
    private void handleResult(boolean success, JSONArray result) {
        if (success) {
            this.setData(result);
        } else {
            this.showNetworkError();
        }
    }

    private void setShowMark(boolean state) {
        this.showMark = state;
    }

    /**
     * Empties the list and arms the delayed loader. It dereferences adapter, which is first
     * assigned in setupContent, so it needs loadRecommend to have run.
     */
    public final void reset() {
        this.items.clear();
        this.adapter.notifyDataSetChanged();
        this.scheduleLogoLoad();
    }

    /**
     * Builds a row holding a 20dp logo and the weighted title. When showViewMore is set, it also
     * adds a 'view more' label and a 16dp arrow that both call openMore. A 0.5dp separator goes
     * below the row. Sizes derive from 8dp: the logo is 24dp minus 4dp and the arrow 24dp minus
     * 8dp. Title, colours and separatorPadding are read here, so setter calls made later leave the
     * header unchanged.
     */
    private void addHeader() {
        int paddingSize = DialogUtils.dpToPx(this.getContext(), 8);
        int widthSize = paddingSize * 3;
        int widthSize2 = paddingSize/2;

        LinearLayout headerLayout = new LinearLayout(this.getContext());
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setBackgroundColor(Color.TRANSPARENT);

        AppCompatImageView logo = new AppCompatImageView(this.getContext());
        logo.setImageResource(R.drawable.galvarix_ic_logo);

        LayoutParams logoParams = new LayoutParams(widthSize-widthSize2, widthSize-widthSize2);
        logoParams.leftMargin = paddingSize;
        logoParams.rightMargin = paddingSize;
        headerLayout.addView(logo, logoParams);

        this.titleText = new AppCompatTextView(this.getContext());
        this.titleText.setText(this.title);
        this.titleText.setGravity(Gravity.CENTER_VERTICAL);
        this.titleText.setTextColor(this.tintColor);
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.weight = 1.0F;
        headerLayout.addView(this.titleText, titleParams);

        if (showViewMore) {
            AppCompatTextView moreBtn = new AppCompatTextView(this.getContext());
            moreBtn.setText(R.string.galvarix_view_more);
            moreBtn.setTextColor(this.loaderTintColor);
            moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            moreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMore();
                }
            });

            LayoutParams moreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            moreParams.leftMargin = paddingSize;
            headerLayout.addView(moreBtn, moreParams);

            AppCompatImageView moreArrow = new AppCompatImageView(this.getContext());
            moreArrow.setImageResource(R.drawable.galvarix_ic_right_arrow);

            LayoutParams arrowParams = new LayoutParams(widthSize-paddingSize, widthSize-paddingSize);
            arrowParams.rightMargin = widthSize2;
            headerLayout.addView(moreArrow, arrowParams);

            moreArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMore();
                }
            });
        }
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerParams.topMargin = paddingSize;
        this.addView(headerLayout, headerParams);

        this.separatorView = new View(this.getContext());
        this.separatorView.setBackgroundColor(this.separatorColor);

        LayoutParams separatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, DialogUtils.dpToPx(this.getContext(), 0.5F));
        separatorParams.topMargin = paddingSize;
        if (separatorPadding) {
            separatorParams.rightMargin = paddingSize;
            separatorParams.leftMargin = paddingSize;
        }
        this.addView(this.separatorView, separatorParams);
    }

    /**
     * The widget's Context must be an Activity; any other Context makes the cast throw
     * ClassCastException.
     */
    public final void openMore() {
        GalvaRixManager.getInstance().openWeexPage((Activity) this.getContext(), GalvaRixManager.WeexPage.PAGE_INDEX);
    }

    /**
     * Keeps the given column count as is; the flag also makes grid items skip horizontal insets.
     */
    public final void loadWithColumns(boolean showHeader, boolean showViewMore, int layoutType, int spanCount) {
        this.spanCount = spanCount;
        this.columnsFixed = true;
        this.loadRecommend(showHeader, showViewMore, layoutType);
    }

    /**
     * Each call appends another header (if requested) and another content frame to this layout.
     * Order matters: layoutType and spanCount must be final before setupContent builds the adapter
     * and GridLayoutManager, and contentLayout must be set before setData resizes it.
     */
    public final void loadRecommend(boolean showHeader, boolean showViewMore, int layoutType) {
        int paddingSize = DialogUtils.dpToPx(this.getContext(), 8);
        this.showViewMore = showViewMore;
        this.showHeader = showHeader;
        if(this.showHeader) {
            this.addHeader();
        }
        this.layoutType = layoutType;
        if (this.layoutType <= 0 || this.layoutType > TYPE_LIST) {
            this.layoutType = TYPE_ONE_ROW;
        }

        if (this.layoutType != TYPE_LIST && !columnsFixed) {
            ViewGroup.LayoutParams rootParams = getLayoutParams();
            int rootMarginLeft = 0, rootMarginRight = 0;
            if (rootParams instanceof MarginLayoutParams) {
                MarginLayoutParams marginParams = (MarginLayoutParams) rootParams;
                rootMarginLeft = marginParams.leftMargin;
                rootMarginRight = marginParams.rightMargin;
            }
            int rootPaddingLeft = getPaddingLeft();
            int rootPaddingRight = getPaddingRight();

            int rootWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // This counts the columns that fit across the whole display: usable width divided by
            // one column plus an 8dp gap. At density 2 on a 1080px screen with no margins or
            // padding, (1080 - 32) / (144 + 16) = 1048 / 160, which gives 6.
            spanCount = (rootWidth - rootMarginLeft - rootMarginRight - rootPaddingLeft - rootPaddingRight - paddingSize*2)/(columnWidth+paddingSize);
        }

        FrameLayout frameLayout = new FrameLayout(this.getContext());
        frameLayout.setBackgroundColor(Color.TRANSPARENT);

        this.setupErrorAndLoaderView(frameLayout);
        this.setupContent(frameLayout);

        LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The initial height covers every row the layout type allows; setData later shrinks it to
        // the rows the results need.
        this.addView(frameLayout, applyRowHeight(this.layoutType, frameParams));
        this.contentLayout = frameLayout;

        this.reset();
    }

    /**
     * Empties the list before showing the retry view; showErrorView also cancels any pending
     * loader message.
     */
    public final void showNetworkError() {
        this.items.clear();
        this.adapter.notifyDataSetChanged();
        this.showErrorView();
    }

    public final void lock() {
        this.locked = true;
    }

    /**
     * Values at or below 3dp become 3dp, and setTopPadding works the same way. setupContent fixes
     * the RecyclerView margins once, but applyRowHeight reads both paddings again on each setData.
     */
    public void setBottomPadding(int bottomPadding) {
        int minPadding = DialogUtils.dpToPx(this.getContext(), 3.0F);
        if (bottomPadding > minPadding) {
            this.bottomPadding = bottomPadding;
        } else {
            this.bottomPadding = minPadding;
        }

    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * Negative values clamp to 0. setRightPadding works the same way, and both are read only when
     * setupContent sets the RecyclerView margins.
     */
    public void setLeftPadding(int leftPadding) {
        if (leftPadding < 0) {
            this.leftPadding = 0;
        } else {
            this.leftPadding = leftPadding;
        }

    }

    public void setLoaderTintColor(int loaderTintColor) {
        this.loaderTintColor = loaderTintColor;
    }

    public void setOnRecommendRefreshListener(OnRecommendRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setRecommendTag(GalvaRixManager.MpListType recommendTag) {
        this.recommendTag = recommendTag;
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    public GalvaRixManager.MpListType getRecommendTag() {
        return this.recommendTag;
    }

    public void setRightPadding(int rightPadding) {
        if (rightPadding < 0) {
            this.rightPadding = 0;
        } else {
            this.rightPadding = rightPadding;
        }

    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setSeparatorColor(int separatorColor) {
        this.separatorColor = separatorColor;
    }

    public void setSeparatorPadding(boolean separatorPadding) {
        this.separatorPadding = separatorPadding;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopPadding(int topPadding) {
        int minPadding = DialogUtils.dpToPx(this.getContext(), 3.0F);
        if (topPadding > minPadding) {
            this.topPadding = topPadding;
        } else {
            this.topPadding = minPadding;
        }
    }

    /**
     * A null result returns before hideLoading, leaving the list empty with the loader armed.
     * Otherwise the logo message posted here is cancelled within the same call, so the loader does
     * not appear.
     */
    public final void setData(JSONArray result) {
        this.items.clear();
        this.adapter.notifyDataSetChanged();
        this.scheduleLogoLoad();
        if (result == null) {
            return;
        }

        JSONArray array;

        // 计算行
        int limit = 0;
        switch (this.layoutType) {
            // 1行：列数 - 1个App + 最后一个 更多APP
            case TYPE_ONE_ROW: limit = spanCount; break;
            // Two and three rows scale the same way. The list allows result.size() + 1 cells, so
            // every result is copied.
            case TYPE_TWO_ROWS:  limit = 2 * spanCount; break;
            case TYPE_THREE_ROWS: limit = 3 * spanCount;break;
            case TYPE_LIST: limit = result.size() + 1; break;
            default: limit = 4; break;
        }
        int lineNum = TYPE_ONE_ROW;
        if (layoutType != TYPE_LIST) {
            // 计算实际行数，不超过布局行数
            float num = 1.0f * (result.size() + 1);
            float cols = 1.0f * spanCount;
            lineNum = (int)Math.ceil(num/cols);
            lineNum = Math.min(lineNum, layoutType);
            contentLayout.setLayoutParams(applyRowHeight(lineNum, null));
        }

        array = new JSONArray(limit);
        // Copies at most limit - 1 results and stops early when result runs out; with limit 8 and
        // 20 results, it copies 7.
        for (int i = 0; i < limit - 1 && !(i > result.size() - 1); ++i) {
            array.add(result.get(i));
        }

        // Locked widgets, and headers with a view-more link, end with the next real result if one
        // is left. With 5 results and limit 8, all 5 are already copied, so nothing is added.
        if (locked || (showHeader && showViewMore)) {
            if (result.size() > array.size()) {
                array.add(result.get(array.size()));
            }
        } else {
            JSONObject localItem = new JSONObject();
            localItem.put("mpid", "MPAAABbIOm47QOm36thkOc");
            localItem.put("uselocal", false);

            boolean removeLocal = false;
            // Name and logo come from the 'more' object inside the manager's mpdesc JSON string.
            // Any exception while reading them is swallowed and leaves removeLocal false.
            JSONObject mpinfo = GalvaRixManager.getInstance().getMpInfo();
            if (mpinfo != null) {
                try {
                    JSONObject mpdesc = JSON.parseObject(mpinfo.getString("mpdesc"));
                    JSONObject moreobj = mpdesc.getJSONObject("more");
                    localItem.put("mininame", moreobj.getString("mininame"));
                    localItem.put("logo", moreobj.getString("logo"));
                    removeLocal = (!TextUtils.isEmpty(localItem.getString("mininame")) && !TextUtils.isEmpty(localItem.getString("logo")));
                } catch (Exception e) {}
            }

            // Without both a name and a logo from mpdesc, this falls back to the bundled string
            // and drawable, storing the drawable's resource id as logo and setting uselocal to
            // true.
            if (!removeLocal) {
                localItem.put("mininame", this.getContext().getResources().getString(R.string.galvarix_more));
                localItem.put("mpid", "MPAAABbIOm47QOm36thkOc");
                localItem.put("logo", R.drawable.galvarix_ic_more);
                localItem.put("uselocal", true);
            }

            array.add(localItem);
        }

        // Replaces the contents in place, then hideLoading cancels the logo message posted at the
        // top of this method.
        this.items.clear();
        this.items.addAll(array);
        this.adapter.notifyDataSetChanged();
        this.hideLoading();
    }

    /**
     * Hides the error view. Unless the loader is already visible, it posts the logo message 300ms
     * ahead, so the loader appears only if nothing cancels it first. The URL is the manager's logo
     * behind the mposs scheme. Nothing happens before setupErrorAndLoaderView has run.
     */
    private void scheduleLogoLoad() {
        if (errorView != null && loadingView != null) {
            errorView.setVisibility(GONE);
            if (loadingView.getVisibility() != VISIBLE) {
                Message msg = handler.obtainMessage(MSG_LOAD_LOGO, "mposs://" + GalvaRixManager.getInstance().getLogo());
                handler.sendMessageDelayed(msg, 300);
            }
        }
    }

    /**
     * Cancels every pending logo message before hiding the loader.
     */
    private void hideLoading() {
        if (this.loadingView != null) {
            handler.removeMessages(MSG_LOAD_LOGO);
            this.loadingView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Cancels the pending loader and swaps in the no-network image and retry label. This happens
     * only once both views exist.
     */
    private void showErrorView() {
        if (this.loadingView != null && this.errorView != null) {
            handler.removeMessages(MSG_LOAD_LOGO);
            this.loadingView.setVisibility(GONE);
            this.errorImage.setImageResource(R.drawable.galvarix_ic_nonetwork);
            this.errorButton.setText(R.string.galvarix_click_retry);
            this.errorView.setVisibility(VISIBLE);
        }
    }

    /**
     * Puts the RecyclerView in the frame, using the current paddings as its margins. The list type
     * gets a horizontal LinearLayoutManager and LinearEdgeDecoration, with false as the adapter's
     * last argument. The grid gets a GridLayoutManager with spanCount columns and an 8dp
     * GridSpaceDecoration, with columnsFixed passed to both the adapter and the decoration.
     */
    protected void setupContent(FrameLayout container) {
        int paddingSize = DialogUtils.dpToPx(this.getContext(), 8);
        this.recyclerView = new RecyclerView(this.getContext());
        this.recyclerView.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams recyclerViewParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        recyclerViewParam.topMargin = topPadding;
        recyclerViewParam.bottomMargin = bottomPadding;
        recyclerViewParam.leftMargin = leftPadding;
        recyclerViewParam.rightMargin = rightPadding;

        container.addView(this.recyclerView, recyclerViewParam);

        if (this.layoutType == TYPE_LIST) {
            this.adapter = new RecommendAdapter(this.getContext(),
                    this.items, this.tintColor, this.textSize, this.columnWidth, this.rowHeight, false);
            this.recyclerView.setAdapter(this.adapter);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
            this.recyclerView.addItemDecoration(new LinearEdgeDecoration(this.getContext()));
        } else {
            this.adapter = new RecommendAdapter(this.getContext(),
                    this.items, this.tintColor, this.textSize, this.columnWidth, this.rowHeight, columnsFixed);
            this.recyclerView.setAdapter(this.adapter);
            this.gridLayoutManager = new GridLayoutManager(this.getContext(), this.spanCount);
            this.recyclerView.setLayoutManager(gridLayoutManager);
            this.recyclerView.addItemDecoration(new GridSpaceDecoration(this.getContext(), DialogUtils.dpToPx(this.getContext(), 8), columnsFixed));
        }

        // The mark is a 40dp (5 × 8dp) image pinned to the bottom right of a full-size
        // RelativeLayout. That layout is added after the RecyclerView, so it draws over the items.
        if (!showHeader && !locked && showMark) {
            RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
            AppCompatImageView mark = new AppCompatImageView(this.getContext());
            mark.setImageResource(R.drawable.galvarix_ic_zqmark);

            RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(paddingSize*5, paddingSize*5);
            markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            markParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            relativeLayout.addView(mark, markParams);
            container.addView(relativeLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Inflates the error and loading layouts and gives the logo a white BorderDrawable with the
     * RadiusImageView's four corner radii. It also tints the indicator with loaderTintColor and
     * starts both views GONE. They are added before setupContent adds the RecyclerView, so they
     * sit under it in drawing order.
     */
    protected void setupErrorAndLoaderView(FrameLayout container) {
        this.errorView = LayoutInflater.from(this.getContext()).inflate(R.layout.galvarix_errorview_h, null);
        this.loadingView = LayoutInflater.from(this.getContext()).inflate(R.layout.galvarix_loadview_h, null);
        this.logoImage = this.loadingView.findViewById(R.id.galvarixLoadingImg);
        BorderDrawable border = new BorderDrawable();
        border.setBorderRadius(CSSShorthand.CORNER.BORDER_TOP_LEFT, this.logoImage.getRadiusLeftTop());
        border.setBorderRadius(CSSShorthand.CORNER.BORDER_TOP_RIGHT, this.logoImage.getRadiusRightTop());
        border.setBorderRadius(CSSShorthand.CORNER.BORDER_BOTTOM_LEFT, this.logoImage.getRadiusLeftBottom());
        border.setBorderRadius(CSSShorthand.CORNER.BORDER_BOTTOM_RIGHT, this.logoImage.getRadiusRightBottom());
        border.setColor(Color.WHITE);
        // setBackground needs API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.logoImage.setBackground(border);
        } else {
            this.logoImage.setBackgroundDrawable(border);
        }
        this.loadingIndicator = this.loadingView.findViewById(R.id.galvarixLoadingIdt);
        this.loadingIndicator.setIndicatorColor(this.loaderTintColor);

        this.errorView.setVisibility(GONE);
        this.loadingView.setVisibility(GONE);

        this.errorImage = this.errorView.findViewById(R.id.galvarixErrorImg);
        this.errorButton = this.errorView.findViewById(R.id.galvarixErrorBtn);
        // A click resets the widget, which hides the error view and arms the loader, then calls
        // the refresh listener if one is set.
        this.errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        container.addView(this.errorView);
        container.addView(this.loadingView);
    }
}
