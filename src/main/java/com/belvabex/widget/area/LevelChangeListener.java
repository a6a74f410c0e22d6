/*
 * Keeps the tab row in step with the pages: when LinkageLayout reports a new level, it selects the
 * tab at that index, if one exists.
 */
package com.belvabex.widget.area;

import com.google.android.material.tabs.TabLayout;

final class LevelChangeListener implements LinkageLayout.OnLevelChangeListener {

    private final AreaPickerPopup popup;

    LevelChangeListener(AreaPickerPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onLevelChanged(int level) {
        TabLayout.Tab tab = popup.tabLayout.getTabAt(level);
        if (tab != null) {
            tab.select();
        }
    }
}
