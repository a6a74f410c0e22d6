/*
 * Opens the index page through LauncherActivity, puts an AreaPickerPopup on it, and walks the
 * picker's levels by tapping rows. It finds names through the popup's fields (tabLayout,
 * linkageLayout.pages and each adapter's items). Each level's list is filled by a request to the
 * backend, so pick and position are always polled through Pages.waitFor rather than read once. One
 * test stops the backend, so restartServers starts it again after every test.
 */
package com.belvabex.widget.area;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvabex.zq.ui.WXPageActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.galvarix.LauncherActivity;
import app.galvarix.Pages;
import stubs.StubServers;

/** The area picker on the index page of the running app, with the stand-in backend's areas. */
@RunWith(RobolectricTestRunner.class)
public class AreaPickerPopupTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /** Waits for the list of the level to hold name, then taps it. */
    static void pick(AreaPickerPopup picker, int level, String name) {
        Pages.waitFor(() -> position(picker, level, name) >= 0);
        RecyclerView list = (RecyclerView) picker.linkageLayout.pages.get(level);
        int position = position(picker, level, name);
        list.scrollToPosition(position);
        Pages.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Returns -1 while the level's page is not yet a RecyclerView, such as the "loading" or
     * "error" pages the later tests look for, or while the name is absent.
     */
    static int position(AreaPickerPopup picker, int level, String name) {
        View page = picker.linkageLayout.pages.get(level);
        if (!(page instanceof RecyclerView)) {
            return -1;
        }
        AreaAdapter adapter = (AreaAdapter) ((RecyclerView) page).getAdapter();
        for (int i = 0; i < adapter.items.size(); i++) {
            if (name.equals(adapter.items.get(i).getData().getAname())) {
                return i;
            }
        }
        return -1;
    }

    @After
    public void restartServers() throws Exception {
        // A fresh backend after each test keeps a test that stopped the server from breaking the
        // next one.
        StubServers.start();
    }

    static AreaPickerPopup pickerOnTheIndexPage() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The picker sits on the WXPageActivity that the launcher started, which Pages.started
        // takes from the launcher's started intents.
        return new AreaPickerPopup(Pages.started(launcher, WXPageActivity.class));
    }

    @Test
    public void theAreaPickerWalksFromAProvinceToATownAndReportsTheFourNames() {
        AreaPickerPopup picker = pickerOnTheIndexPage();
        // A one-element array lets the listener lambda store the reported names.
        String[][] chosen = new String[1][];
        picker.listener = names -> chosen[0] = names;
        picker.show();

        String[] first = {"广东省", "深圳市", "南山区"};
        for (int level = 0; level < first.length; level++) {
            pick(picker, level, first[level]);
        }
        // Back at the city tab, another city drops the pages of the first one's district and town.
        Pages.waitFor(() -> position(picker, 3, "粤海街道") >= 0);
        // Selecting tab 1 goes back to the city level while the district and town pages of
        // Shenzhen still exist.
        picker.tabLayout.getTabAt(1).select();
        String[] names = {"广东省", "广州市", "天河区", "石牌街道"};
        for (int level = 1; level < names.length; level++) {
            pick(picker, level, names[level]);
            assertEquals(names[level], picker.tabLayout.getTabAt(level).getText().toString());
            // After a pick at level L the picker holds L + 2 pages, capped at four. A city at
            // level 1 gives 3 pages, a district at level 2 gives 4, and a town at level 3 stays at
            // 4.
            assertEquals(Math.min(level + 2, names.length), picker.linkageLayout.getPageCount());
        }
        Pages.waitFor(() -> chosen[0] != null);
        assertArrayEquals(names, chosen[0]);
        // Half a second after the last pick, the popup has closed and cleared both its window and
        // its layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(picker.popupWindow);
        assertNull(picker.linkageLayout);
    }

    @Test
    public void aPresetChainEndingAtTheCityReportsTheCheckedNamesWhileALowerLevelStillLoads() {
        AreaPickerPopup picker = pickerOnTheIndexPage();
        String[][] chosen = new String[1][];
        picker.listener = names -> chosen[0] = names;
        // With a preset at level 1 and names down to the district, picking the city reports just
        // province and city at once, while the district page is still tagged "loading".
        picker.level = 1;
        picker.selectedName = "广东省";
        picker.secondLevelName = "深圳市";
        picker.thirdLevelName = "南山区";
        picker.show();
        pick(picker, 1, "深圳市");
        assertEquals("loading", picker.linkageLayout.pages.get(2).getTag());
        assertArrayEquals(new String[]{"广东省", "深圳市"}, chosen[0]);
    }

    @Test
    public void aFailedLoadShowsTheErrorPageAndItsTapLoadsTheLevelAgain() throws Exception {
        AreaPickerPopup picker = pickerOnTheIndexPage();
        // The backend is down before show, so the first level's load fails and page 0 is tagged
        // "error". After the restart, tapping that page loads level 0 again, and Beijing's own
        // children then follow.
        StubServers.stopBackend();
        picker.show();
        Pages.waitFor(() -> "error".equals(picker.linkageLayout.pages.get(0).getTag()));
        StubServers.start();
        picker.linkageLayout.pages.get(0).performClick();
        pick(picker, 0, "北京市");
        Pages.waitFor(() -> position(picker, 1, "北京市辖区") >= 0);
    }
}
