/*
 * Collapsible banner with a primary and a secondary text that animates its content view's width
 * between 32 dp collapsed and the measured content width. toggle measures the content, starts
 * animateWidth and flips expanded. The animator's end listener then reads that flag to switch to
 * wrap_content and start the primary text's marquee. Tapping the top image toggles, and an
 * optional auto close posts a collapse 8 seconds after each expand.
 */
package com.sysaren.linkme.app.flow.ui.ann;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.immutable.utils.UiUtil;

public class AnnView extends RelativeLayout {

    public TextView primaryText;
    public TextView secondaryText;
    public View topImageView;
    public View contentView;
    /**
     * Collapsed width in pixels, converted from 32 dp in initViews.
     */
    private int collapsedWidth;

    /**
     * A runnable that collapses the ann layout when auto close has been scheduled.
     */
    public Runnable autoCloseTask = new Runnable() {
        @Override
        public void run() {
            collapseIfExpanded();
        }
    };
    public ValueAnimator widthAnimator;
    /**
     * When true, each expand through toggle schedules the auto close.
     */
    private boolean autoClose;

    /**
     * toggle flips this right after starting the animation, so it already holds the target state
     * when the end listener runs.
     */
    public boolean expanded = false;


    public AnnView(Context context) {
        super(context);
        initViews();
    }

    public AnnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AnnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Splits at the last "|": "Watch now|Go>" gives primary "Watch now" and secondary "Go" with
     * the arrow drawable on its right. Every ">" after the separator is dropped and only turns the
     * arrow on. Without a "|", or with null, the whole title goes to the primary text and the
     * secondary text is cleared.
     */
    private void applyTitle(String title) {
        if (title == null || !title.contains("|")) {
            primaryText.setText(title);
            secondaryText.setText("");
            secondaryText.setCompoundDrawables(null, null, null, null);
        } else {
            int separatorIndex = title.lastIndexOf("|");
            String primaryStr = title.substring(0, separatorIndex);
            // The substring starts at the separator itself, which the replace below removes.
            String secondaryStr = title.substring(separatorIndex, title.length());
            boolean hasArrow = false;
            if (secondaryStr.contains(">")) {
                secondaryStr = secondaryStr.replace(">", "");
                hasArrow = true;
            }
            secondaryStr = secondaryStr.replace("|", "");
            if (hasArrow) {
                Drawable drawable = getResources().getDrawable(R.mipmap.ann_arrow);
                // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                // size is used.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                secondaryText.setCompoundDrawables(null, null, drawable, null);
            } else {
                secondaryText.setCompoundDrawables(null, null, null, null);
            }
            primaryText.setText(primaryStr);
            secondaryText.setText(secondaryStr);
        }
    }

    public void initViews() {
        // Computed before inflating, so toggle has the collapsed width from the start.
        collapsedWidth = UiUtil.dip2px(getContext(), 32);
        LayoutInflater.from(getContext()).inflate(R.layout.flow_ann_view, this);
        primaryText = (TextView) findViewById(R.id.tv_flow_ann);
        secondaryText = (TextView) findViewById(R.id.tv_flow_ann2);
        topImageView = findViewById(R.id.flow_top_img);
        contentView = findViewById(R.id.flow_top_view);
        topImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void animateWidth(int from, int to) {
        // Ending the running animator fires its end listener before the new animator replaces it.
        if (widthAnimator != null && widthAnimator.isRunning()) {
            widthAnimator.end();
        }
        widthAnimator = ObjectAnimator.ofInt(from, to);
        widthAnimator.setDuration(200);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                // Each frame writes the animated value into the content view's fixed width.
                lp.width = value;
                contentView.setLayoutParams(lp);
                contentView.postInvalidate();
            }
        });
        widthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (expanded) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                    lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    contentView.setLayoutParams(lp);
                    contentView.postInvalidate();
                    primaryText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    primaryText.requestFocus();
                }
            }
        });
        // The marquee is switched off during the animation and back on only when it ends expanded,
        // so a collapse leaves it off.
        primaryText.setEllipsize(null);
        widthAnimator.start();
    }

    public void expandIfCollapsed() {
        if (!expanded) {
            toggle();
        }
    }

    public void collapseIfExpanded() {
        if (expanded) {
            toggle();
        }
    }

    public void toggle() {
        int fromW;
        int toW;
        if (expanded) {
            // Collapsing starts from the current on-screen width.
            fromW = contentView.getWidth();
            toW = collapsedWidth;
        } else {
            // The content is measured with at most 1000 px of width to find the expanded target
            // width, because on screen it may still be at the collapsed width.
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
            contentView.measure(widthMeasureSpec, UiUtil.dip2px(getContext(), 32));
            fromW = collapsedWidth;
            toW = contentView.getMeasuredWidth();
            if (autoClose) {
                scheduleAutoClose();
            }
        }
        animateWidth(fromW, toW);
        expanded = !expanded;
    }

    public void removeAutoCloseTask() {
        removeCallbacks(autoCloseTask);
    }

    public void scheduleAutoClose() {
        removeAutoCloseTask();
        // Removing first keeps at most one pending collapse, run after 8000 ms.
        postDelayed(autoCloseTask, 8000);
    }

    public void cancelAutoClose() {
        removeAutoCloseTask();
    }

    public void setAutoClose(boolean isAuto) {
        autoClose = isAuto;
    }

    /**
     * Only the two text views get this listener; the top image keeps its toggle handler.
     */
    public void setOnChildClickListener(OnClickListener clickListener) {
        primaryText.setOnClickListener(clickListener);
        secondaryText.setOnClickListener(clickListener);
    }

    /**
     * Shows the text and makes the view visible but does not expand it; AnnManager expands it
     * separately.
     */
    public void setText(String str) {
        applyTitle(str);
        UiUtil.setVisibility(this, View.VISIBLE);
        UiUtil.setVisibility(primaryText, View.VISIBLE);
        UiUtil.setVisibility(secondaryText, View.VISIBLE);
    }
}
