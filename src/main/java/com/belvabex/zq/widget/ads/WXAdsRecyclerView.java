/*
 * RecyclerView that reports each touch event passing through dispatchTouchEvent to an optional
 * listener, after the normal dispatch has already run.
 */
package com.belvabex.zq.widget.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class WXAdsRecyclerView extends RecyclerView {
    private OnDispatchTouchListener touchListener;

    public WXAdsRecyclerView(@NonNull final Context context) {
        this(context, null);
    }

    public WXAdsRecyclerView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WXAdsRecyclerView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Normal dispatch runs first, so the listener sees the event after children and scrolling
        // have handled it, and it cannot change the returned result.
        final boolean retVal = super.dispatchTouchEvent(e);
        if (touchListener != null) {
            touchListener.onDispatchTouch(e);
        }
        return retVal;
    }

    /**
     * Only one listener is held; a later call replaces it, and null turns reporting off.
     */
    public void setDispatchOnTouchListener(OnDispatchTouchListener listener) {
        touchListener = listener;
    }

    public interface OnDispatchTouchListener {
        void onDispatchTouch(MotionEvent event);
    }
}
