/*
 * TextView that stacks its text vertically by putting a newline between every pair of adjacent
 * characters before passing it on to TextView.
 */
package com.belvabex.zq.widget.ads;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class WXVerticalTextView extends AppCompatTextView {
    public WXVerticalTextView(final Context context) {
        this(context, null);
    }

    public WXVerticalTextView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WXVerticalTextView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // 换行文字
        if (text == null || "".contentEquals(text) || text.length() == 0) {
            // Null or empty text leaves the previously shown text in place.
            return;
        }

        // Each char becomes its own line, with no newline after the last one: "More" becomes
        // "M\no\nr\ne", so a length of n yields n - 1 newlines.
        final int length = text.length();
        StringBuffer stringBuffer = new StringBuffer();
        for (int index = 0; index < length; ++index) {
            stringBuffer.append(text.subSequence(index, index + 1));
            if (index < length - 1) {
                stringBuffer.append("\n");
            }
        }
        // The StringBuffer holds plain characters only, so any spans on the incoming text are not
        // carried over.
        super.setText(stringBuffer, type);
    }
}
