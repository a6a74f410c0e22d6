/*
 * Dismisses the popup when run; it skips the call when onDismiss has already nulled the window.
 */
package com.belvabex.widget.area;

final class DismissPopupRunnable implements Runnable {

    private final AreaPickerPopup popup;

    DismissPopupRunnable(AreaPickerPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void run() {
        if (popup.popupWindow != null) {
            popup.popupWindow.dismiss();
        }
    }
}
