/*
 * Retries a failed load when an error page is tapped. It re-requests the same level with the
 * parent code that the error page kept, mapping page level n to message code n+1, so level 2
 * becomes code 3, and then shows loading on that page.
 */
package com.belvabex.widget.area;

final class ErrorPageRetryListener implements LinkageLayout.OnErrorPageClickListener {

    private final AreaPickerPopup popup;

    ErrorPageRetryListener(AreaPickerPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onErrorPageClick(int level, int code) {
        switch (level) {
            case 0:
                popup.requestAreaData(1, code);
                break;
            case 1:
                popup.requestAreaData(2, code);
                break;
            case 2:
                popup.requestAreaData(3, code);
                break;
            case 3:
                popup.requestAreaData(4, code);
                break;
        }
        popup.linkageLayout.setLoading(level);
    }
}
