/*
 * Builds WXRecommendWidget instances from a recorded configuration. Each setter stores its value
 * in a public field and appends an operation name to operations; build creates a new widget and
 * walks the names in call order, calling the matching widget method with the field's value at
 * build time. A setter called twice is replayed twice, both times with the latest value, and every
 * widget built gets the same configuration.
 */
package com.belvabex.zq.widget.ads;

import android.content.Context;

import com.belvabex.zq.widget.recommend.WXRecommendWidget;

import java.util.ArrayList;
import java.util.List;

// Records configuration calls and replays them on every widget it builds
public final class RecommendWidgetBuilder {
    /**
     * A value written straight into a field is used only if some recorded name makes build read
     * it; spanCount, for example, is read by every setup replay.
     */
    public boolean hasHeader;
    public boolean showViewMore;
    public int layoutType;
    public int spanCount;

    public boolean separatorPadding;
    public String title;
    public int tintColor;
    public int textSize;
    public int separatorColor;
    public int loaderTintColor;
    public int rowHeight;
    public int columnWidth;
    public int topPadding;
    public int bottomPadding;
    public int leftPadding;
    public int rightPadding;
    public boolean showMarker;

    /**
     * Operation names in the order the setters were called, duplicates included; the list is
     * public, so other code can add or change entries.
     */
    public List<String> operations;

    /**
     * Used only to construct the widgets in build.
     */
    private Context context;

    public RecommendWidgetBuilder(Context context) {
        operations = new ArrayList<>();
        this.context = context;
    }

    private void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        operations.add("setTintColor");
    }

    private void setTitle(String title) {
        this.title = title;
        operations.add("setTitle");
    }

    private void setSeparatorPadding(boolean utilized) {
        separatorPadding = utilized;
        operations.add("setSeparatorPadding");
    }

    /**
     * setup and setupWithSpan record the same name; build picks the loading call from spanCount,
     * so setupWithSpan with a span of 0 acts like setup.
     */
    private void setup(boolean hasHeader, boolean showViewMore, int layoutType) {
        this.hasHeader = hasHeader;
        this.showViewMore = showViewMore;
        this.layoutType = layoutType;
        operations.add("setup");
    }

    public void setupWithSpan(boolean hasHeader, boolean showViewMore, int layoutType, int spanCount) {
        this.hasHeader = hasHeader;
        this.showViewMore = showViewMore;
        this.layoutType = layoutType;
        this.spanCount = spanCount;
        operations.add("setup");
    }

    /**
     * The row-count and refresh operations carry no value and only record their name.
     */
    private void setupOneRow() {
        operations.add("setupOneRow");
    }

    private void setTextSize(int textSize) {
        this.textSize = textSize;
        operations.add("setTextSize");
    }

    private void showMarker(boolean showMarker) {
        this.showMarker = showMarker;
        operations.add("showMarker");
    }

    private void setupTwoRow() {
        operations.add("setupTwoRow");
    }

    private void setSeparatorColor(int separatorColor) {
        this.separatorColor = separatorColor;
        operations.add("setSeparatorColor");
    }

    private void setupThreeRow() {
        operations.add("setupThreeRow");
    }

    private void setLoaderTintColor(int loaderTintColor) {
        this.loaderTintColor = loaderTintColor;
        operations.add("setLoaderTintColor");
    }

    private void refresh() {
        operations.add("refresh");
    }

    private void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
        operations.add("setRowHeight");
    }

    /**
     * Recorded as hideMoreIcon and replayed as a call to lock on the widget.
     */
    private void hideMoreIcon() {
        operations.add("hideMoreIcon");
    }

    private void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        operations.add("setColumnWidth");
    }

    private void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
        operations.add("setTopPadding");
    }

    private void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
        operations.add("setBottomPadding");
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
        operations.add("setLeftPadding");
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
        operations.add("setRightPadding");
    }

    /**
     * Example: setLeftPadding(8), setupWithSpan(true, false, 1, 2), setLeftPadding(16) records
     * setLeftPadding, setup, setLeftPadding; build then calls setLeftPadding(16),
     * loadWithColumns(true, false, 1, 2) and setLeftPadding(16) on the new widget.
     */
    public final WXRecommendWidget build() {
        WXRecommendWidget widget = new WXRecommendWidget(context);
        // Names are replayed in recording order, so the widget sees the same call sequence as the
        // builder did.
        for (String operation : operations) {
            // A name without a case is skipped, since the switch has no default.
            switch (operation) {
                case "setupOneRow":
                    widget.showOneRow();
                    break;
                case "setupTwoRow":
                    widget.showTwoRows();
                    break;
                case "setupThreeRow":
                    widget.showThreeRows();
                    break;
                case "setup":
                    // A spanCount of 0 selects the plain load; any other value loads with that
                    // many columns.
                    if (spanCount == 0) {
                        widget.loadRecommend(hasHeader, showViewMore, layoutType);
                    } else {
                        widget.loadWithColumns(hasHeader, showViewMore, layoutType, spanCount);
                    }
                    break;
                case "refresh":
                    widget.reset();
                    break;
                case "setTitle":
                    widget.setTitle(title);
                    break;
                case "setTintColor":
                    widget.setTintColor(tintColor);
                    break;
                case "setTextSize":
                    widget.setTextSize(textSize);
                    break;
                case "setSeparatorColor":
                    widget.setSeparatorColor(separatorColor);
                    break;
                case "setSeparatorPadding":
                    widget.setSeparatorPadding(separatorPadding);
                    break;
                case "setLoaderTintColor":
                    widget.setLoaderTintColor(loaderTintColor);
                    break;
                case "hideMoreIcon":
                    widget.lock();
                    break;
                case "setRowHeight":
                    widget.setRowHeight(rowHeight);
                    break;
                case "setColumnWidth":
                    widget.setColumnWidth(columnWidth);
                    break;
                case "setTopPadding":
                    widget.setTopPadding(topPadding);
                    break;
                case "setBottomPadding":
                    widget.setBottomPadding(bottomPadding);
                    break;
                case "setLeftPadding":
                    widget.setLeftPadding(leftPadding);
                    break;
                case "setRightPadding":
                    widget.setRightPadding(rightPadding);
                    break;
                case "showMarker":
                    // The marker flag is set as a field on the widget rather than through a
                    // method.
                    widget.showMark = showMarker;
                    break;
            }
        }
        return widget;
    }
}
