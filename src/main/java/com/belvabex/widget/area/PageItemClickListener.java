/*
 * Handles a tap on an area item. At the popup's last level it reports the chosen names and
 * schedules a delayed close; above that level it trims later tabs and pages and requests the
 * tapped item's children. In both cases the tapped level's tab then shows the item's name.
 */
package com.belvabex.widget.area;

import com.belvabex.zq.model.AreaModel;

final class PageItemClickListener implements LinkageLayout.OnPageItemClickListener {

    private final AreaPickerPopup popup;

    PageItemClickListener(AreaPickerPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onPageItemClick(int level, AreaModel areaModel) {
        if (popup.level == level) {
            if (popup.listener != null) {
                popup.listener.onAreaSelected(AreaPickerPopup.getCheckedNames(popup.linkageLayout));
            }
            popup.dismissDelayed(true);
        } else {
            //否则, 请求对应的子级数据, 并跳转至对应页数
            switch (level) {
                // Level n requests message code n+1, with the tapped item's code as the parent.
                case 0:
                    popup.removeTabsAfter(level);
                    popup.requestAreaData(2, areaModel.getCode());
                    break;
                case 1:
                    popup.removeTabsAfter(level);
                    popup.requestAreaData(3, areaModel.getCode());
                    break;
                case 2:
                    popup.removeTabsAfter(level);
                    popup.requestAreaData(4, areaModel.getCode());
                    break;
            }
        }

        // 改变标题tab
        popup.tabLayout.getTabAt(level).setText(areaModel.getAname());
    }
}
