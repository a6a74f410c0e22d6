/*
 * Hosts a ViewPager with one page per level, each page being a loading view, a text tip, an error
 * view or a list of areas. The page views live in a SparseArray keyed by level that is shared with
 * PagePagerAdapter: every show method drops the old view for its level, builds a new one tagged
 * with its kind, stores it and notifies the pager so it rebuilds its pages. Page selection, error
 * page taps and list item taps are forwarded to the three listener fields, which are read at event
 * time. scrollToItem and getCheckedData reach into the AreaAdapter of a level's list page.
 */
package com.belvabex.widget.area;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvabex.zq.model.AreaModel;

import app.galvarix.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkageLayout extends RelativeLayout {
    Context context;
    PagePagerAdapter adapter;
    /**
     * The same array instance backs PagePagerAdapter. Pager position n shows the view stored under
     * key n and the page count is the number of keys, so levels are expected to run 0, 1, 2 and so
     * on without gaps.
     */
    SparseArray<View> pages = new SparseArray<>();
    OnErrorPageClickListener errorClickListener;
    OnLevelChangeListener levelChangeListener;
    OnPageItemClickListener pageItemClickListener;
    private ViewPager viewPager;

    public LinkageLayout(@NonNull Context context) {
        this(context, null);
    }

    public LinkageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init creates the pager and its adapter, which every other method uses.
        init(context);
    }

    public void setLoading(final int level) {
        if (pages.get(level) != null) {
            pages.remove(level);
        }
        final View page = View.inflate(context, R.layout.galvarix_progress_dialog, null);
        // The tag records the page kind; each page builder sets its own tag.
        page.setTag("loading");
        // ViewPager needs its own layout params on the views PagePagerAdapter adds to it.
        page.setLayoutParams(new ViewPager.LayoutParams());
        pages.put(level, page);
        adapter.notifyDataSetChanged();
    }

    public void setCurrentLevel(int level) {
        // A negative level goes to the first page; the switch is not animated.
        if (level < 0) {
            level = 0;
        }
        if (level > adapter.getCount()) level = adapter.getCount() - 1;
        viewPager.setCurrentItem(level, false);
    }

    public int getPageCount() {
        return adapter.getCount();
    }

    public void setOnErrorPageClickListener(OnErrorPageClickListener onErrorPageClickListener) {
        this.errorClickListener = onErrorPageClickListener;
    }

    public void setOnLevelChangeListener(OnLevelChangeListener levelChangeListener) {
        this.levelChangeListener = levelChangeListener;
    }

    public void setOnPageRecyclerViewItemClick(OnPageItemClickListener pageItemClickListener) {
        this.pageItemClickListener = pageItemClickListener;
    }

    private void removePage(int level) {
        // Notifies only when a view was actually removed for this level.
        if (pages.get(level) != null) {
            pages.remove(level);
            adapter.notifyDataSetChanged();
        }
    }

    private void showTip(int level, String message) {
        if (pages.get(level) != null) {
            pages.remove(level);
        }
        TextView tipPage = new TextView(context);
        tipPage.setTag("tip");
        tipPage.setLayoutParams(new ViewPager.LayoutParams());
        tipPage.setGravity(Gravity.CENTER);
        tipPage.setText(message);
        pages.put(level, tipPage);
        adapter.notifyDataSetChanged();
    }

    private void showErrorPage(int level, int code) {
        if (pages.get(level) != null) {
            pages.remove(level);
        }
        View errorPage = View.inflate(context, R.layout.galvarix_errorview_v, null);
        errorPage.setTag("error");
        errorPage.setLayoutParams(new ViewPager.LayoutParams());
        // The forwarder keeps this level and code, so a tap on the error page reports them back
        // unchanged.
        errorPage.setOnClickListener(new ErrorPageClickForwarder(this, level, code));
        pages.put(level, errorPage);
        adapter.notifyDataSetChanged();
    }

    private void showRecyclerPage(int level, List<AreaModel> areaModelList) {
        if (pages.get(level) != null) {
            pages.remove(level);
        }
        RecyclerView recyclerPage = new RecyclerView(context);
        recyclerPage.setTag("recycler");
        recyclerPage.setLayoutParams(new ViewPager.LayoutParams());
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerPage.setLayoutManager(manager);
        // This list adapter is a local that shadows the pager adapter field, which is why the
        // pager is notified through this.adapter below.
        AreaAdapter adapter = new AreaAdapter(context, level);
        // The page listener is looked up when the click happens, so one set after this page was
        // built still receives it.
        adapter.itemClickListener = new AreaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int level, AreaModel model) {
                if (pageItemClickListener != null) {
                    pageItemClickListener.onPageItemClick(level, model);
                }
            }
        };
        recyclerPage.setAdapter(adapter);
        // setItems does not notify, so the next line triggers the first draw.
        adapter.setItems(areaModelList);
        adapter.notifyDataSetChanged();
        pages.put(level, recyclerPage);
        this.adapter.notifyDataSetChanged();
    }

    private void init(Context context) {
        this.context = context;
        // Passing this as root attaches the inflated layout directly to this view.
        View view = View.inflate(context, R.layout.galvarix_layout_linkage, this);
        viewPager = view.findViewById(R.id.vp_main);
        adapter = new PagePagerAdapter(this.pages);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The pager position is reported as the level.
                if (levelChangeListener != null) {
                    levelChangeListener.onLevelChanged(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Checks the rows of the level's list whose name equals areaName and scrolls to the last
     * match. Returns that match's area code, or -1 when the level has no page, its page is not a
     * list, or no row matches. For example, a match at row 4 with code 110 scrolls to row 4 and
     * returns 110.
     */
    public int scrollToItem(int level, String areaName) {
        View page = pages.get(level);
        if (page == null) return -1;
        if (page instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) page;
            AreaAdapter adapter = (AreaAdapter) recyclerView.getAdapter();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (adapter != null) {
                Map<String, Integer> result = adapter.checkByName(areaName);
                Integer areaCode = result.get("code");
                Integer position = result.get("position");
                if (position != null && layoutManager != null) {
                    layoutManager.scrollToPosition(position);
                }
                return areaCode != null ? areaCode : -1;
            }
        }
        return -1;
    }

    /**
     * Maps each level index to the checked area of its list. A level with nothing checked maps to
     * an empty AreaModel; a level that shows no list (loading, tip or error) is left out.
     */
    public Map<Integer, AreaModel> getCheckedData() {
        Map<Integer, AreaModel> result = new HashMap<>();
        // The loop index is used as the level key, matching the gap-free levels the pager relies
        // on.
        for (int i = 0; i < pages.size(); i++) {
            if (!(pages.get(i) instanceof RecyclerView)) continue;
            RecyclerView recyclerView = (RecyclerView) pages.get(i);
            AreaAdapter adapter = (AreaAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                AreaModel model = adapter.getCheckedData();
                result.put(i, model);
            }
        }
        return result;
    }

    public interface OnErrorPageClickListener {
        void onErrorPageClick(int level, int code);
    }

    public interface OnLevelChangeListener {
        void onLevelChanged(int level);
    }

    public interface OnPageItemClickListener {
        void onPageItemClick(int level, AreaModel areaModel);
    }

    /**
     * Hands a tap on a level's error page to the layout's error page listener.
     */
    static final class ErrorPageClickForwarder implements OnClickListener {
        /**
         * Captured when the error page is built; the listener itself is read from the layout on
         * each tap.
         */
        private final LinkageLayout layout;
        private final int level;
        private final int code;

        ErrorPageClickForwarder(LinkageLayout layout, int level, int code) {
            this.layout = layout;
            this.level = level;
            this.code = code;
        }

        @Override
        public void onClick(View v) {
            if (layout.errorClickListener != null) {
                layout.errorClickListener.onErrorPageClick(level, code);
            }
        }
    }

    /**
     * Hands a tap on a list item to the layout's page item listener.
     */
    static final class AreaItemClickForwarder implements AreaAdapter.OnItemClickListener {
        private final LinkageLayout layout;

        AreaItemClickForwarder(LinkageLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onItemClick(int level, AreaModel model) {
            if (layout.pageItemClickListener != null) {
                layout.pageItemClickListener.onPageItemClick(level, model);
            }
        }
    }
}
