/*
 * Checks WXRecommendWidget's loading, its network error with retry, and its layout in list and
 * one-column grid modes, on a widget added to the index page. load() fetches the list through
 * WeexApi and, on the widget's UI thread, either sets the data or shows the network error; the
 * retry test routes the widget's refresh listener to the same load(). The order in each test
 * matters: loadRecommend or loadWithColumns fixes the mode first, and only then does load() hand
 * over data. name() reads the label of a bound cell.
 */
package com.belvabex.zq.widget.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.belvabex.zq.ui.WXPageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.galvarix.LauncherActivity;
import app.galvarix.Pages;
import app.mpk.WeexApi;
import stubs.StubServers;

/** The recommend widget on the index page of the running app, fed from the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class WXRecommendWidgetTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /** Loads the widget's list as a caller does. */
    static void load(WXRecommendWidget widget) {
        // Asks for the widget's own limit and tag from offset 0; the answer is applied through
        // widget.post so the view is only changed on its UI thread.
        WeexApi.getInstance().getRecommendList(0, widget.getLimit(), widget.getRecommendTag().name(), 0,
                (ok, code, body, headers) -> widget.post(() -> {
                    if (ok) {
                        // A successful body is treated as a JSONArray of records; any failure
                        // shows the error view instead.
                        widget.setData((JSONArray) body);
                    } else {
                        widget.showNetworkError();
                    }
                }));
    }

    static String name(WXRecommendWidget widget, int position) {
        // Reads the label from the cell's second child; the position must already be laid out, or
        // findViewHolderForAdapterPosition returns null and this throws, which is why callers wait
        // for the child count first.
        LinearLayout cell = (LinearLayout) widget.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) cell.getChildAt(1)).getText().toString();
    }

    static WXRecommendWidget widgetOnTheIndexPage() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        WXPageActivity screen = Pages.started(launcher, WXPageActivity.class);
        WXRecommendWidget widget = new WXRecommendWidget(screen);
        screen.addContentView(widget, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return widget;
    }

    @Test
    public void theWidgetShowsTheRecommendListAndItsRetryLoadsItAfterAFailedLoad() throws Exception {
        WXRecommendWidget widget = widgetOnTheIndexPage();
        // Clicking the error view ends up in this listener, so the retry goes through load() as
        // well.
        widget.setOnRecommendRefreshListener(() -> load(widget));
        widget.loadRecommend(true, false, WXRecommendWidget.TYPE_TWO_ROWS);

        // The backend is stopped before the first load, so that load fails and the widget shows
        // its error with no items.
        StubServers.stopBackend();
        load(widget);
        Pages.waitFor(() -> widget.errorView.getVisibility() == View.VISIBLE);
        assertEquals(0, widget.adapter.getItemCount());

        StubServers.start();
        widget.errorView.performClick();
        // Once StubServers.start has run again, the retry must fill all 4 items, and all 4 cells
        // must be laid out before they are read.
        Pages.waitFor(() -> widget.adapter.getItemCount() == 4 && widget.recyclerView.getChildCount() == 4);
        assertEquals(View.GONE, widget.errorView.getVisibility());
        // The APP records of the backend, then the "more" tile of the host's mpdesc.
        assertEquals("Coupon Shop", name(widget, 0));
        assertEquals("Under Maintenance", name(widget, 1));
        assertEquals("Missing Package", name(widget, 2));
        assertEquals("More", name(widget, 3));
    }

    @Test
    public void theListTypeShowsItsCellsSideBySideInItsOneRow() {
        WXRecommendWidget widget = widgetOnTheIndexPage();
        widget.loadRecommend(false, false, WXRecommendWidget.TYPE_LIST);
        load(widget);
        Pages.waitFor(() -> widget.recyclerView.getChildCount() >= 2);
        View first = widget.recyclerView.getChildAt(0);
        View second = widget.recyclerView.getChildAt(1);
        // In list mode, the second cell sits on the same row as the first, starting at or after
        // the first cell's right edge.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());
    }

    @Test
    public void aOneColumnGridStacksItsCells() {
        WXRecommendWidget widget = widgetOnTheIndexPage();
        // One column makes the grid stack its cells: the same left edge, with the second cell
        // starting at or below the bottom of the first.
        widget.loadWithColumns(false, false, WXRecommendWidget.TYPE_TWO_ROWS, 1);
        load(widget);
        Pages.waitFor(() -> widget.recyclerView.getChildCount() >= 2);
        View first = widget.recyclerView.getChildAt(0);
        View second = widget.recyclerView.getChildAt(1);
        assertEquals(first.getLeft(), second.getLeft());
        assertTrue(second.getTop() >= first.getBottom());
    }
}
