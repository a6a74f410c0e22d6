/*
 * Checks the ads carousel of WXCSAdsWidget on the index page and the way its AdsAdapter binds
 * items. The test finds the carousel inside the widget's view tree, waits for pages to be bound,
 * and tells picture items from the recommend item by which child view is visible. It then narrows
 * the adapter to the recommend item alone and rebinds it several times to check that a size
 * listener attached afterwards hears one report rather than one per earlier bind. countCells
 * reaches into the recommend widget's view tree to count its list's items.
 */
package com.belvabex.zq.widget.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvabex.zq.ui.WXPageActivity;
import com.belvabex.zq.widget.recommend.WXRecommendWidget;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.galvarix.LauncherActivity;
import app.galvarix.Pages;
import app.galvarix.R;
import stubs.StubServers;

/** The ads widget on the index page of the running app, fed from the stand-in backend and OSS. */
@RunWith(RobolectricTestRunner.class)
public class WXCSAdsWidgetTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * Depth-first over the view tree in child order, including the view itself; the first
     * WXAdsRecyclerView found wins, and the result is null when there is none.
     */
    static WXAdsRecyclerView carousel(View view) {
        if (view instanceof WXAdsRecyclerView) {
            return (WXAdsRecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WXAdsRecyclerView found = carousel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Null until the position has been bound and laid out, which is why callers poll with
     * Pages.waitFor.
     */
    static View page(RecyclerView carousel, int position) {
        RecyclerView.ViewHolder holder = carousel.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void theCarouselShowsTheAdPicturesAndTheRecommendItem() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        WXPageActivity screen = Pages.started(launcher, WXPageActivity.class);
        WXCSAdsWidget ads = new WXCSAdsWidget(screen);
        screen.addContentView(ads, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ads.updateAdsPadding();
        WXAdsRecyclerView carousel = carousel(ads);

        // Waits until the first page is bound and its picture has loaded into a BitmapDrawable.
        Pages.waitFor(() -> page(carousel, 0) != null
                && ((ImageView) page(carousel, 0).findViewById(R.id.iv_pic)).getDrawable() instanceof BitmapDrawable);
        AdsAdapter adapter = (AdsAdapter) carousel.getAdapter();
        assertEquals(3, adapter.items.size());
        // Position 0 is a picture item, so its recommend frame is hidden; position 1 is the
        // recommend item, which hides its picture instead.
        assertEquals(View.GONE, page(carousel, 0).findViewById(R.id.mRecommendFrameLayout).getVisibility());

        carousel.scrollToPosition(1);
        Pages.waitFor(() -> page(carousel, 1) != null);
        FrameLayout recommend = page(carousel, 1).findViewById(R.id.mRecommendFrameLayout);
        assertEquals(View.VISIBLE, recommend.getVisibility());
        assertEquals(View.GONE, page(carousel, 1).findViewById(R.id.iv_pic).getVisibility());
        WXRecommendWidget widget = (WXRecommendWidget) recommend.getChildAt(0);
        // Waits until the embedded recommend widget has inflated its content and its list holds 4
        // cells.
        Pages.waitFor(() -> widget.getChildCount() > 0 && countCells(widget) == 4);

        // Each bind's layout listener goes after one layout pass: a size listener set later hears
        // the recommend item's size once.
        adapter.setItems(new ArrayList<>(adapter.items.subList(1, 2)));
        // Three rebinds, each waited out until no layout is pending, so listeners left by earlier
        // binds have already fired before sizeListener is set.
        for (int i = 0; i < 3; i++) {
            adapter.notifyDataSetChanged();
            Pages.waitFor(() -> !carousel.isLayoutRequested());
        }
        int[] reports = {0};
        adapter.sizeListener = (width, height) -> reports[0]++;
        adapter.notifyDataSetChanged();
        Pages.waitFor(() -> reports[0] > 0);
        // Exactly one report, from the single bind after the listener was set.
        assertEquals(1, reports[0]);

        // The "more" label keeps its text when handed none.
        TextView more = (TextView) ((ViewGroup) ads.findViewById(R.id.ewallet_ads_show_more)).getChildAt(1);
        String label = more.getText().toString();
        more.setText(null);
        assertEquals(label, more.getText().toString());
    }

    static int countCells(WXRecommendWidget widget) {
        // Goes through the widget's first child and takes that child's third child as the list,
        // then counts items from its adapter rather than from the laid-out views.
        RecyclerView list = (RecyclerView) ((ViewGroup) widget.getChildAt(0)).getChildAt(2);
        return list.getAdapter().getItemCount();
    }
}
