/*
 * Click handler that forwards any click, whatever the clicked view, to the widget's openIndexPage.
 */
package com.belvabex.zq.widget.ads;

import android.view.View;

final class TextClickListener implements View.OnClickListener {

    final WXCSAdsWidget widget;

    TextClickListener(WXCSAdsWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onClick(View v) {
        this.widget.openIndexPage();
    }
}
