/*
 * Closes the picker right away when the cancel view is tapped, posting the dismissal with no
 * delay.
 */
package com.belvabex.widget.area;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    private final AreaPickerPopup popup;

    CancelClickListener(AreaPickerPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        popup.dismissDelayed(false);
    }
}
