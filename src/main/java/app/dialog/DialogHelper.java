/*
 * Builds a list dialog pinned to the bottom of the screen and reports which row was tapped. The
 * Builder collects the title, message, items and callback. build() creates the fragment, gives it
 * the Builder and shows it. onCreateView then reads the Builder to lay out one tappable row per
 * item, and onStart stretches the window across the bottom. The Builder is the fragment's only
 * state, so row taps, cancel rows and back-press cancels all reach the same callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.weex.http.DialogUtils;

/**
 * A list dialog at the bottom of the screen: an optional title and message, then one row per item.
 * Items of type 0 are choices and report their position in the list; items of type 1 cancel.
 */
public class DialogHelper extends DialogFragment {

    public interface Callback {
        void onCancel();

        /** Something went wrong with the dialog; the message says what. */
        void onMessage(String message);

        void onItemClick(int position, String message);
    }

    /**
     * The fragment keeps this very object and reads its fields when it builds its view, not when
     * build() runs.
     */
    public static class Builder {
        private final FragmentActivity activity;
        public String title;
        public String message;
        public List<Map<String, Object>> items;
        public Callback callback;

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * Each item is a map holding a boxed Integer under "type" and the row text under
         * "message". Items keep the order they were added in, and that order gives the positions
         * reported later.
         */
        public void addItem(int type, String message) {
            if (items == null) {
                items = new ArrayList<>();
            }
            Map<String, Object> item = new HashMap<>();
            item.put("type", type);
            item.put("message", message);
            items.add(item);
        }

        /**
         * Shows the dialog and returns it; a dialog without items is not shown, and the callback
         * hears why.
         */
        public DialogHelper build() {
            // No dialog is created here, so build() returns null and callers must check the result
            // before using it.
            if (items == null || items.isEmpty()) {
                if (callback != null) {
                    callback.onMessage("no items");
                }
                return null;
            }
            DialogHelper dialog = new DialogHelper();
            dialog.builder = this;
            // show() commits the fragment through the activity's fragment manager; the view is
            // built later, once the fragment is attached.
            dialog.show(activity.getSupportFragmentManager(), DialogHelper.class.getSimpleName());
            return dialog;
        }
    }

    private Builder builder;

    public static Builder builder(FragmentActivity activity) {
        return new Builder(activity);
    }

    /**
     * Adds a full-width, centred text row with 14dp of padding on every side and returns it, so
     * callers can set a text size or a click listener.
     */
    private TextView addRow(LinearLayout root, String text, int color) {
        TextView row = new TextView(getContext());
        int padding = DialogUtils.dpToPx(getContext(), 14);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(color);
        row.setText(text);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // With no Builder there is nothing to lay out, so only the empty white panel is shown.
        if (builder == null) {
            return root;
        }
        if (!TextUtils.isEmpty(builder.title)) {
            addRow(root, builder.title, Color.BLACK).setTextSize(18);
        }
        if (!TextUtils.isEmpty(builder.message)) {
            addRow(root, builder.message, Color.DKGRAY);
        }
        // Positions index the whole items list, cancel rows included: with items [choice A,
        // cancel, choice B], tapping B reports position 2.
        for (int i = 0; i < builder.items.size(); i++) {
            Map<String, Object> item = builder.items.get(i);
            final int position = i;
            final String message = String.valueOf(item.get("message"));
            // addItem boxes the type as an Integer, so equals matches type 1. Any other type, not
            // only 0, makes a choice row.
            final boolean cancel = Integer.valueOf(1).equals(item.get("type"));
            addRow(root, message, cancel ? Color.GRAY : Color.BLACK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() does not trigger onCancel below, so a tapped cancel row reports
                    // onCancel exactly once.
                    dismiss();
                    if (builder.callback == null) {
                        return;
                    }
                    if (cancel) {
                        builder.callback.onCancel();
                    } else {
                        builder.callback.onItemClick(position, message);
                    }
                }
            });
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and the window setup is
        // skipped then.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Runs on back press or an outside touch, which row taps never cause, and forwards it as
     * onCancel.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (builder != null && builder.callback != null) {
            builder.callback.onCancel();
        }
    }
}
