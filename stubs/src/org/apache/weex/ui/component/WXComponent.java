/* Stand-in for Weex's WXComponent: a rendered component of a page and the view it shows. */
package org.apache.weex.ui.component;

import android.view.View;

public class WXComponent<T extends View> {
    private final T hostView;

    public WXComponent(T hostView) {
        this.hostView = hostView;
    }

    public T getHostView() {
        return hostView;
    }
}
