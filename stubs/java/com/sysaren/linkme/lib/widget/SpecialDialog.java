/**
 * Stand-in for the host's shared widget bundle (lib.widget): the house dialog. Laid out in code:
 * an optional title, the message, a close "×" and a negative and a positive button. A click calls
 * the listener with BUTTON_POSITIVE, BUTTON_NEGATIVE or 0 (close) and then dismisses the dialog.
 */
package com.sysaren.linkme.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpecialDialog extends Dialog {

    private final LinearLayout mContent;
    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mClose;
    private final Button mNegative;
    private final Button mPositive;
    private DialogInterface.OnClickListener mListener;

    public SpecialDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context ctx = getContext();

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        FrameLayout header = new FrameLayout(ctx);
        mTitle = new TextView(ctx);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setPadding(dp(40), dp(16), dp(40), 0);
        mTitle.setVisibility(View.GONE);
        header.addView(mTitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mClose = new TextView(ctx);
        mClose.setText("×");
        mClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mClose.setTextColor(Color.GRAY);
        mClose.setPadding(dp(12), dp(6), dp(12), dp(6));
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(0);
            }
        });
        header.addView(mClose, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        root.addView(header);

        mContent = new LinearLayout(ctx);
        mContent.setPadding(dp(20), dp(16), dp(20), dp(16));
        mMessage = new TextView(ctx);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessage.setTextColor(Color.DKGRAY);
        mMessage.setGravity(Gravity.CENTER);
        mContent.addView(mMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mContent);

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mNegative = new Button(ctx);
        mNegative.setText("取消");
        mNegative.setTextColor(Color.GRAY);
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(DialogInterface.BUTTON_NEGATIVE);
            }
        });
        buttons.addView(mNegative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mPositive = new Button(ctx);
        mPositive.setText("确定");
        mPositive.setTextColor(Color.rgb(0xFF, 0x66, 0x00));
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(DialogInterface.BUTTON_POSITIVE);
            }
        });
        buttons.addView(mPositive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** The callers never dismiss on a click themselves: the listener runs, then the dialog closes. */
    private void onButton(int which) {
        if (mListener != null) {
            mListener.onClick(this, which);
        }
        dismiss();
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    /** An empty title hides the title line. */
    public void setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setNoTitle() {
        mTitle.setVisibility(View.GONE);
    }

    /** A null text keeps the default label. */
    public void setPositiveButton(String text) {
        if (text != null) {
            mPositive.setText(text);
        }
    }

    /** A null text keeps the default label. */
    public void setNegativeButton(String text) {
        if (text != null) {
            mNegative.setText(text);
        }
    }

    /** true shows the positive button alone. */
    public void showOneButton(boolean one) {
        mNegative.setVisibility(one ? View.GONE : View.VISIBLE);
        mPositive.setVisibility(View.VISIBLE);
    }

    public void showPositiveButton(boolean show) {
        mPositive.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showNegitiveButton(boolean show) {
        mNegative.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCloseButtonInvisible() {
        mClose.setVisibility(View.GONE);
    }

    /** Padding of the message area, in pixels. */
    public void setPadding(int left, int top, int right, int bottom) {
        mContent.setPadding(left, top, right, bottom);
    }
}
