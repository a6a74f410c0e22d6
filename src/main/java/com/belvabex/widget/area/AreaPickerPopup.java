/*
 * Shows a bottom popup in which the user picks a region one level at a time, up to four levels,
 * with one tab per level above a paged LinkageLayout that holds one list per level. show() builds
 * the views through createPopup, which wires the listeners, adds tabs for any names stored in
 * selectedName through fourthLevelName, and requests the top-level list. Each requestAreaData
 * response is posted to messageHandler on the main thread, which swaps in a list or error page for
 * that level. While a stored name for that level is still pending, the handler selects it and
 * requests the next level, so a stored chain reopens step by step. Item taps go to
 * PageItemClickListener, which either loads the children or, at the last level set by level,
 * reports the chosen chain and closes; onDismiss then drops the view references so late responses
 * are ignored and the next show() starts fresh.
 */
package com.belvabex.widget.area;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.galvarix.R;
import app.galvarix.GalvaRixManager;
import app.mpk.WeexApi;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.belvabex.zq.model.AreaModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.apache.weex.utils.WXLogUtils;

public final class AreaPickerPopup implements PopupWindow.OnDismissListener {

    //默认大区选择级别
    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_DISTRICT = 2;
    private static final int LEVEL_TOWN = 3;

    // 请求区域数据时的级别, 同时作为消息的what
    private static final int MSG_PROVINCE = 1;
    /**
     * Each MSG value is the matching LEVEL value plus one, so handleMessage subtracts one to get
     * the page index: MSG_DISTRICT 3 is page 2.
     */
    private static final int MSG_CITY = 2;
    private static final int MSG_DISTRICT = 3;
    private static final int MSG_TOWN = 4;

    /**
     * Must be an Activity: the constructor and setWindowAlpha cast it to reach the window.
     */
    public Context context;
    public ViewGroup rootView;

    public PopupWindow popupWindow;
    private View popupView;
    private TextView titleView;
    private TextView cancelView;
    /**
     * Tab index equals level index; the listener classes in this package read this field and
     * linkageLayout directly.
     */
    TabLayout tabLayout;
    /**
     * Set in createPopup and nulled in onDismiss; messageHandler checks it for null before
     * touching any page.
     */
    LinkageLayout linkageLayout;

    /**
     * Names to reselect, one per level from 0 to 3. Each is cleared once its level's list has
     * arrived and been searched, so it is applied at most once, and a failed match at one level
     * also clears every deeper name.
     */
    public String selectedName;
    public String secondLevelName;
    public String thirdLevelName;
    public String fourthLevelName;
    private String title;
    /**
     * 选择的最后一级, 在该级选中后回调结果并关闭
     */
    public int level = LEVEL_TOWN;
    /**
     * Placeholder text for a tab whose level has no choice yet; a selectedName equal to it counts
     * as nothing to restore.
     */
    String defaultTabText;
    /**
     * Receives the chosen names, from level 0 down to the last level, when an item at the last
     * level is tapped.
     */
    public OnAreaSelectedListener listener;

    /**
     * Bound to the main looper so page and tab changes run on the UI thread, whichever thread the
     * network callback uses.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            // 弹窗关闭后到达的数据直接丢弃
            if (linkageLayout == null) {
                return;
            }
            // what carries the MSG code, so subtracting one gives the level: MSG_CITY 2 becomes
            // page 1.
            final int id = message.what - 1;
            Object param = message.obj;
            if (param instanceof List) {
                final List<AreaModel> models = (List<AreaModel>) param;
                // The page is replaced first so that scrollToItem searches the list that just
                // arrived.
                showRecyclerPage(linkageLayout, id, models);
                switch (id) {
                    case 0:
                        // initLevels puts the placeholder into selectedName when it is empty, so
                        // both cases mean there is no top-level name to match.
                        if (TextUtils.equals(defaultTabText, selectedName) || TextUtils.isEmpty(selectedName)) {
                            break;
                        }
                        // scrollToItem returns -1 when no item has this name; any other result is
                        // passed on as the parent code for the next request.
                        int toItem0 = linkageLayout.scrollToItem(id, selectedName); //检查选择项
                        if (toItem0 == -1) {
                            // 如果未匹配到, 则将tab项恢复为起始文字, 并清除缓存
                            setTabTextAt(tabLayout, defaultTabText, id);
                            secondLevelName = null;
                            thirdLevelName = null;
                            fourthLevelName = null;
                        } else if (id < level) {
                            // Descend only while this level is above the last pickable one: with
                            // level set to LEVEL_CITY, a matched top name requests cities, and a
                            // matched city requests nothing more.
                            requestAreaData(MSG_CITY, toItem0);
                        }
                        // Cleared after every attempt, so a later reload of this level, such as a
                        // retry, does not jump to the name again.
                        selectedName = null;
                        break;
                    case 1:
                        // Only the top name has a placeholder substitute, so the lower levels just
                        // check for an empty name.
                        if (TextUtils.isEmpty(secondLevelName)) {
                            break;
                        }
                        int toItem1 = linkageLayout.scrollToItem(id, secondLevelName); //检查选择项
                        if (toItem1 == -1) {
                            // 如果未匹配到, 则将tab项恢复为起始文字, 并清除缓存
                            setTabTextAt(tabLayout, defaultTabText, id);
                            thirdLevelName = null;
                            fourthLevelName = null;
                        } else if (id < level) {
                            requestAreaData(MSG_DISTRICT, toItem1);
                        }
                        secondLevelName = null;
                        break;
                    case 2:
                        if (TextUtils.isEmpty(thirdLevelName)) {
                            break;
                        }
                        int toItem2 = linkageLayout.scrollToItem(id, thirdLevelName); //检查选择项
                        if (toItem2 == -1) {
                            // 如果未匹配到, 则将tab项恢复为起始文字, 并清除缓存
                            setTabTextAt(tabLayout, defaultTabText, id);
                            fourthLevelName = null;
                        } else if (id < level) {
                            requestAreaData(MSG_TOWN, toItem2);
                        }
                        thirdLevelName = null;
                        break;
                    case 3:
                        if (TextUtils.isEmpty(fourthLevelName)) {
                            break;
                        }
                        // Level 3 is the deepest, so a match here never triggers another request.
                        int toItem3 = linkageLayout.scrollToItem(id, fourthLevelName); //检查选择项
                        if (toItem3 == -1) {
                            // 如果未匹配到, 则将tab项恢复为起始文字, 并清除缓存
                            setTabTextAt(tabLayout, defaultTabText, id);
                        }
                        fourthLevelName = null;
                        break;
                }
            } else if (param instanceof String) {
                String error = (String) param;
                // Only the literal "error" payload shows the error page; arg1 holds the parent
                // code so a retry can repeat the same request.
                if ("error".equals(error)) {
                    showErrorPage(linkageLayout, id, message.arg1);
                }
            }
        }
    };
    /**
     * Takes the host activity's decor view as the anchor used by show(), and loads the default
     * title and the tab placeholder from resources.
     */
    public AreaPickerPopup(Context context) {
        this.context = context;
        rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        title = context.getString(R.string.galvarix_area_picker_title_default);
        defaultTabText = context.getString(R.string.galvarix_area_picker_tab_text_default);
    }

    /**
     * Walks from the last page down to just above level, removing each present page and refreshing
     * the pager after each removal; with four pages and level 1 it removes page 3, then page 2.
     */
    static void clearPagesAfter(LinkageLayout linkageLayout, int level) {
        for (int i = linkageLayout.getPageCount() - 1; i > level; i--) {
            if (linkageLayout.pages.get(i) != null) {
                linkageLayout.pages.remove(i);
                linkageLayout.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the page at level with an inflated error view whose click forwarder is given the
     * level and the parent code, so a tap can repeat the failed request.
     */
    private static void showErrorPage(LinkageLayout linkageLayout, int level, int id) {
        if (linkageLayout.pages.get(level) != null) {
            linkageLayout.pages.remove(level);
        }
        View errorView = View.inflate(linkageLayout.context, R.layout.galvarix_errorview_v, null);
        errorView.setTag("error");
        errorView.setLayoutParams(new ViewPager.LayoutParams());
        errorView.setOnClickListener(new LinkageLayout.ErrorPageClickForwarder(linkageLayout, level, id));
        linkageLayout.pages.put(level, errorView);
        linkageLayout.adapter.notifyDataSetChanged();
    }

    /**
     * Builds a new vertical RecyclerView with an AreaAdapter for this level each time data
     * arrives, replacing any page already at that level, and routes item clicks through
     * LinkageLayout's forwarder.
     */
    private static void showRecyclerPage(LinkageLayout linkageLayout, int level, List<AreaModel> models) {
        if (linkageLayout.pages.get(level) != null) {
            linkageLayout.pages.remove(level);

        }
        RecyclerView recyclerView = new RecyclerView(linkageLayout.context);
        recyclerView.setTag("recycler");
        recyclerView.setLayoutParams(new ViewPager.LayoutParams());
        recyclerView.setLayoutManager(
                new LinearLayoutManager(linkageLayout.context,
                        LinearLayoutManager.VERTICAL,
                        false));
        AreaAdapter adapter = new AreaAdapter(linkageLayout.context, level);
        adapter.itemClickListener = new LinkageLayout.AreaItemClickForwarder(linkageLayout);
        recyclerView.setAdapter(adapter);
        adapter.setItems(models);
        adapter.notifyDataSetChanged();
        linkageLayout.pages.put(level, recyclerView);
        linkageLayout.adapter.notifyDataSetChanged();
    }

    /**
     * 获取从大区-城市/大区-城市-区县中的所有名字集合
     *
     * @param linkageLayout linkage layout instance
     * @return chosen chain of regions
     */
    static String[] getCheckedNames(LinkageLayout linkageLayout) {
        // Expects the checked map to be keyed by level from 0 to size minus one; with keys 0, 1
        // and 2 it returns three names in top-down order.
        Map<Integer, AreaModel> map = linkageLayout.getCheckedData();
        String[] names = new String[map.size()];
        for (int index = 0; index < names.length; index++) {
            names[index] = map.get(index).getAname();
        }
        return names;
    }

    /**
     * The tab selection listener is not set here; configureTabLayout registers it.
     */
    private void bindListeners() {
        cancelView.setOnClickListener(new CancelClickListener(this));
        linkageLayout.setOnLevelChangeListener(new LevelChangeListener(this));
        linkageLayout.setOnPageRecyclerViewItemClick(new PageItemClickListener(this));
        linkageLayout.setOnErrorPageClickListener(new ErrorPageRetryListener(this));
    }

    private static void setLoadingLevel(LinkageLayout linkageLayout, int level) {
        linkageLayout.setLoading(level);
    }

    private void bindLinkageListeners() {
        linkageLayout.setOnLevelChangeListener(new LevelChangeListener(this));
        linkageLayout.setOnPageRecyclerViewItemClick(new PageItemClickListener(this));
        linkageLayout.setOnErrorPageClickListener(new ErrorPageRetryListener(this));
    }

    /**
     * Adds a tab for each stored name and marks that page as loading, shows the page at the last
     * level, then requests the top list with parent code 0, and the handler carries on down the
     * chain. The top name falls back to the placeholder, so tab 0 always exists. Stored names must
     * fill levels without gaps, because setTabTextAt can add a tab only at an index no greater
     * than the tab count.
     */
    private void initLevels() {
        if (TextUtils.isEmpty(selectedName)) {
            selectedName = defaultTabText;
        }
        ensureTab(LEVEL_PROVINCE, selectedName);
        ensureTab(LEVEL_CITY, secondLevelName);
        ensureTab(LEVEL_DISTRICT, thirdLevelName);
        ensureTab(LEVEL_TOWN, fourthLevelName);
        linkageLayout.setCurrentLevel(level);
        requestAreaData(MSG_PROVINCE, 0);
    }

    private void dismissAndRelease() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        rootView = null;
        context = null;
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Dims the host window behind the popup: 0.5 when shown and back to 1.0 in onDismiss; context
     * must still be the Activity.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(layoutParams);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Called when an item above the last level is tapped at level id. It keeps tabs 0 to id and
     * selects tab id, drops later pages, then marks page id+1 as loading and adds a placeholder
     * tab there, which becomes selected; for example, id 0 with three tabs leaves tab 0 plus a new
     * placeholder tab 1.
     */
    void removeTabsAfter(int id) {
        int newId = id + 1;
        TabLayout tabLayout = this.tabLayout;
        SparseArray<CharSequence> textArray = new SparseArray<>();
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            if (index <= id) {
                textArray.put(index, tabLayout.getTabAt(index).getText());
            }
        }
        tabLayout.removeAllTabs();
        for (int index = 0; index < textArray.size(); index++) {
            CharSequence text = textArray.get(index);
            TabLayout.Tab tab = tabLayout.newTab().setText(text);
            if (index == id) {
                tabLayout.addTab(tab, index, true);
            } else {
                tabLayout.addTab(tab, index, false);
            }
        }

        clearPagesAfter(linkageLayout, id);

        setLoadingLevel(linkageLayout, newId);
        setTabTextAt(this.tabLayout, defaultTabText, newId);
    }

    /**
     * Empty names add no tab, so a level without a stored name gets neither a tab nor a loading
     * page.
     */
    private void ensureTab(int id, String text) {
        if (!TextUtils.isEmpty(text)) {
            setTabTextAt(tabLayout, text, id);
            setLoadingLevel(linkageLayout, id);
        }
    }

    /**
     * Looks up each setter by name among the TabLayout's public methods at run time, so any that
     * this TabLayout lacks are simply not called. If both listener methods exist, each registers
     * its own TabSelectListener. An exception from any invoke leaves the loop and reaches
     * createPopup, which logs it; methods later in the list are then not applied.
     */
    private void configureTabLayout(TabLayout tabLayout) throws IllegalAccessException, InvocationTargetException {
        Class<?> cls = tabLayout.getClass();
        for (Method method : cls.getMethods()) {
            boolean equals = "setTabIndicatorFullWidth".equals(method.getName());
            if (equals) {
                method.invoke(tabLayout, false);
            }
            equals = "setTabRippleColorResource".equals(method.getName());
            if (equals) {
                method.invoke(tabLayout, android.R.color.transparent);
            }
            equals = "setOnTabSelectedListener".equals(method.getName());
            if (equals) {
                method.invoke(tabLayout, new TabSelectListener());
            }
            equals = "addOnTabSelectedListener".equals(method.getName());
            if (equals) {
                method.invoke(tabLayout, new TabSelectListener());
            }
        }
    }

    private static void trimTabs(TabLayout tabLayout, int id) {
        //保存选中的tab，删除此tab之后的所有tab
        SparseArray<CharSequence> textArray = new SparseArray<>();
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            if (index <= id) {
                textArray.put(index, tabLayout.getTabAt(index).getText());
            }
        }
        tabLayout.removeAllTabs();
        for (int index = 0; index < textArray.size(); index++) {
            CharSequence text = textArray.get(index);
            TabLayout.Tab tab = tabLayout.newTab().setText(text);
            if (index == id) {
                tabLayout.addTab(tab, index, true);
            } else {
                tabLayout.addTab(tab, index, false);
            }
        }
    }

    /**
     * Renames and selects the tab at id if one exists; otherwise it adds a selected tab at
     * position id, which must not exceed the tab count. Selecting fires TabSelectListener, when
     * registered, and that moves the pager to the level.
     */
    static void setTabTextAt(TabLayout tabLayout, String text, int id) {
        TabLayout.Tab tab = tabLayout.getTabAt(id);
        if (tab != null) {
            tab.setText(text);
            tab.select();
        } else {
            tab = tabLayout.newTab().setText(text);
            tabLayout.addTab(tab, id, true);
        }
    }

    private static void showTipPage(LinkageLayout linkageLayout, int id, String text) {
        if (linkageLayout.pages.get(id) != null) {
            linkageLayout.pages.remove(id);
        }
        TextView tipView = new TextView(linkageLayout.context);
        tipView.setTag("tip");
        tipView.setLayoutParams(new ViewPager.LayoutParams());
        tipView.setGravity(Gravity.CENTER);
        tipView.setText(text);
        linkageLayout.pages.put(id, tipView);
        linkageLayout.adapter.notifyDataSetChanged();
    }

    private void setListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    private void selectProvince(String province) {
        level = LEVEL_PROVINCE;
        selectedName = province;
    }

    private void selectCity(String province, String city) {
        level = LEVEL_CITY;
        selectedName = province;
        secondLevelName = city;
    }

    private void selectDistrict(String province, String city, String district) {
        level = LEVEL_DISTRICT;
        selectedName = province;
        secondLevelName = city;
        thirdLevelName = district;
    }

    private void selectTown(String province, String city, String district, String town) {
        level = LEVEL_TOWN;
        selectedName = province;
        secondLevelName = city;
        thirdLevelName = district;
        fourthLevelName = town;
    }

    /**
     * Posts DismissPopupRunnable on a new main-looper Handler, after 500 ms for a final pick and
     * at once for cancel; the runnable rechecks popupWindow because the popup may already be gone
     * by then.
     */
    void dismissDelayed(boolean delay) {
        long time = delay ? 500 : 0;
        new Handler(Looper.getMainLooper()).postDelayed(new DismissPopupRunnable(this), time);
    }

    /**
     * 创建pop
     */
    private void createPopup() {
        // Views are built once per opening: onDismiss nulls both fields, so the next show()
        // inflates fresh views and reloads from the top level.
        if (popupView != null) {
            return;
        }
        if (popupWindow != null) {
            return;
        }
        popupView = View.inflate(context, R.layout.galvarix_layout_popup, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable lets touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        popupWindow.setAnimationStyle(R.style.galvarixPopupWindowAnimation);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        titleView = popupView.findViewById(R.id.tv_title);
        cancelView = popupView.findViewById(R.id.tv_cancel);
        tabLayout = popupView.findViewById(R.id.layout_tab);
        linkageLayout = popupView.findViewById(R.id.layout_linkage);

        // A failure here loses only the tab styling and the tab selection listener; the popup is
        // still built.
        try {
            configureTabLayout(tabLayout);
        } catch (Exception e) {
            WXLogUtils.e("galvarix: setTabLayout failed.", e);
        }

        titleView.setText(title);
        bindListeners();
        // Runs after configureTabLayout, so the tab selections made while seeding tabs also move
        // the pager.
        initLevels();
    }

    private void restoreLevel(int level) {
        switch (level) {
            case 0:
                if (TextUtils.equals(defaultTabText, selectedName) || TextUtils.isEmpty(selectedName)) {
                    break;
                }
                int toItem0 = linkageLayout.scrollToItem(level, selectedName); //检查选择项
                if (toItem0 == -1) {
                    // 如果未匹配到, 则将tab项恢复为起始文字, 并清除缓存
                    setTabTextAt(tabLayout, defaultTabText, level);
                    secondLevelName = null;
                    thirdLevelName = null;
                    fourthLevelName = null;
                } else if (level < this.level) {
                    requestAreaData(MSG_CITY, toItem0);
                }
                selectedName = null;
                break;
            case 1:
                if (TextUtils.isEmpty(secondLevelName)) {
                    break;
                }
                int toItem1 = linkageLayout.scrollToItem(level, secondLevelName); //检查选择项
                if (toItem1 == -1) {
                    // 如果未匹配到, 则将tab项恢复为起始文字, 并清除缓存
                    setTabTextAt(tabLayout, defaultTabText, level);
                    thirdLevelName = null;
                    fourthLevelName = null;
                } else if (level < this.level) {
                    requestAreaData(MSG_DISTRICT, toItem1);
                }
                secondLevelName = null;
                break;
            case 2:
                if (TextUtils.isEmpty(thirdLevelName)) {
                    break;
                }
                int toItem2 = linkageLayout.scrollToItem(level, thirdLevelName); //检查选择项
                if (toItem2 == -1) {
                    // 如果未匹配到, 则将tab项恢复为起始文字, 并清除缓存
                    setTabTextAt(tabLayout, defaultTabText, level);
                    fourthLevelName = null;
                } else if (level < this.level) {
                    requestAreaData(MSG_TOWN, toItem2);
                }
                thirdLevelName = null;
                break;
            case 3:
                if (TextUtils.isEmpty(fourthLevelName)) {
                    break;
                }
                int toItem3 = linkageLayout.scrollToItem(level, fourthLevelName); //检查选择项
                if (toItem3 == -1) {
                    // 如果未匹配到, 则将tab项恢复为起始文字, 并清除缓存
                    setTabTextAt(tabLayout, defaultTabText, level);
                }
                fourthLevelName = null;
                break;
        }
    }

    /**
     * Does nothing while the popup is already showing; otherwise it builds the views if needed,
     * shows them at the bottom of the decor view and dims the host window.
     */
    public final void show() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        createPopup();
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setWindowAlpha(0.5f);
    }

    /**
     * id is the MSG code (level plus one) and code is the parent area's code, 0 for the top list.
     * The callback only fills a Message targeted at messageHandler, so parsing happens on the
     * callback's thread and all view work happens on the main thread.
     */
    final void requestAreaData(final int id, final int code) {
        WeexApi.getInstance().getAreaList(id, code, new GalvaRixManager.ResultCallback() {
            @Override
            public final void onResult(boolean success, int resultCode, Object data, Map<String, String> headers) {
                Message message = Message.obtain(messageHandler);
                // A failed request carries its error text as data, so it shows the error page too.
                if (data != null && success) {
                    message.what = id;
                    // fastjson turns the response text into AreaModel items for this level's page.
                    List list = JSON.parseArray(data.toString(), AreaModel.class);
                    message.obj = list;
                    message.sendToTarget();
                } else {
                    message.what = id;
                    message.obj = "error";
                    message.arg1 = code;
                    message.sendToTarget();
                }
            }
        });
    }

    /**
     * Drops the view references and restores the window dimming. With linkageLayout null,
     * messageHandler ignores later responses and createPopup can rebuild; context stays set, so
     * show() can be called again.
     */
    @Override
    public final void onDismiss() {
        popupView = null;
        popupWindow = null;
        linkageLayout = null;
        setWindowAlpha(1.0f);
    }

    /**
     * Empty titles are ignored; the text is applied in createPopup, so a change takes effect the
     * next time the popup is built.
     */
    public final void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
    }

    /**
     * Receives one name per level, from the top level down to the popup's last level.
     */
    public interface OnAreaSelectedListener {
        void onAreaSelected(String[] checkedNames);
    }

    /**
     * Tab position equals level, so selecting a tab shows that level's page.
     */
    final class TabSelectListener implements TabLayout.OnTabSelectedListener {

        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
            linkageLayout.setCurrentLevel(tab.getPosition());
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public final void onTabReselected(TabLayout.Tab tab) {

        }
    }
}
