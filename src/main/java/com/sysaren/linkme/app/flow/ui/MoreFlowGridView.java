/*
 * A GridView that measures itself tall enough to show every row and consumes move events itself,
 * so the grid never scrolls on its own.
 */
package com.sysaren.linkme.app.flow.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MoreFlowGridView extends GridView {
    public MoreFlowGridView(Context context) {
        super(context);
    }

    public MoreFlowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreFlowGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Move events are reported as handled but never passed to the grid, so it does not scroll;
        // down, up and other actions still go through the normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure all rows so the grid is fully expanded inside a scrolling parent
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 keeps the size inside the bits a MeasureSpec reserves for size,
        // and AT_MOST with that bound lets the grid report its full content height.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
