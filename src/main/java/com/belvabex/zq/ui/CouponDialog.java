/*
 * Dialog fragment whose views are built in code: a front with the activity's title and a claim
 * button, a hidden back text, and a close button that always shows. The activity info travels as
 * JSON text in the fragment arguments, and both buttons report to the callback set with
 * setCallback. The owner turns the dialog with showClaimedCoupon then setCouponValue, or with
 * showClaimFailed. All three use the front and back views, so onCreateView must have run first.
 */
package com.belvabex.zq.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.galvarix.R;
import app.weex.http.DialogUtils;

/**
 * Offers the coupon of a mini program's activity. Its front shows the activity and a claim button;
 * after a claim its back shows the coupon's value, or that the claim failed.
 */
public class CouponDialog extends DialogFragment {

    public interface CouponCallback {
        void onClaim(int id);

        void onDismiss();
    }

    /**
     * Optional; both buttons check for null before calling it.
     */
    private CouponCallback callback;
    /**
     * front and back are set in onCreateView and are null until the view exists.
     */
    private View front;
    private TextView back;

    public static CouponDialog newInstance(JSONObject activityInfo) {
        CouponDialog dialog = new CouponDialog();
        Bundle args = new Bundle();
        // A null activity info is stored as an empty object, so the title reads null and
        // activityid reads 0.
        args.putString("activityinfo", activityInfo == null ? "{}" : activityInfo.toJSONString());
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(CouponCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Parsed again from the stored text each time the view is created.
        final JSONObject info = JSON.parseObject(getArguments().getString("activityinfo"));
        int padding = DialogUtils.dpToPx(getContext(), 16);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout frontBox = new LinearLayout(getContext());
        frontBox.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setTextColor(Color.BLACK);
        title.setText(info.getString("title"));
        frontBox.addView(title);
        Button claim = new Button(getContext());
        claim.setText(R.string.galvarix_coupon_claim);
        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The id is read at tap time from the parsed info.
                    callback.onClaim(info.getIntValue("activityid"));
                }
            }
        });
        frontBox.addView(claim);
        front = frontBox;
        root.addView(front);

        back = new TextView(getContext());
        back.setTextColor(Color.BLACK);
        // Hidden until the claim result is known.
        back.setVisibility(View.GONE);
        root.addView(back);

        Button close = new Button(getContext());
        close.setText(R.string.galvarix_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback hears onDismiss after dismiss and only through this button; other
                // ways of closing the dialog never call it.
                dismiss();
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        root.addView(close);
        return root;
    }

    /**
     * Turns from the offer to the claimed coupon.
     */
    public void showClaimedCoupon() {
        // Only swaps visibility. The back's text comes from setCouponValue, which
        // CouponShowRunnable calls right after this.
        front.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
    }

    public void setCouponValue(int value) {
        // The value fills the format argument of the string resource, e.g. 5 gives that text with
        // 5 in place.
        back.setText(getString(R.string.galvarix_coupon_value, value));
    }

    /**
     * Turns from the offer to the back, telling that the claim failed.
     */
    public void showClaimFailed() {
        front.setVisibility(View.GONE);
        // Sets the text as well as the visibility, unlike showClaimedCoupon.
        back.setText(R.string.galvarix_coupon_failed);
        back.setVisibility(View.VISIBLE);
    }
}
