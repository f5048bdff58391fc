/*
 * A LinearLayout that hides a registered popup view whenever a touch passes through its intercept
 * step, while leaving normal touch handling unchanged.
 */
package com.sysaren.linkme.app.flow.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 详情Layout，有弹框出来则检测事件隐藏掉弹框
 */
public class FlowDetailLinearLayout extends LinearLayout {
    public FlowDetailLinearLayout(Context context) {
        super(context);
    }

    public FlowDetailLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowDetailLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private View popupView;

    public void setOpenPopu(View popu){
        this.popupView = popu;
    }

    @Override
    protected boolean dispatchGenericFocusedEvent(MotionEvent event) {
        return super.dispatchGenericFocusedEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Hiding runs before the usual intercept decision and that decision is returned unchanged,
        // so children still receive the touch; the popup reference is kept and is hidden again on
        // later touches.
        if (popupView != null) {
            popupView.setVisibility(View.INVISIBLE);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
