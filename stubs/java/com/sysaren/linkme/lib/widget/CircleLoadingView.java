/**
 * Stand-in for the host's shared widget bundle (lib.widget): the app icon of the download grid.
 * Draws the image with rounded corners (a RoundedImageView); while loading (mode 102 with a progress of 0..100) it
 * dims the icon and draws a progress arc and the percent text. Mode 101 (or a progress below 0)
 * shows the plain icon.
 */
package com.sysaren.linkme.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleLoadingView extends RoundedImageView {

    private static final int MODE_LOADING = 102;

    private final Paint mDim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress = -1;
    private int mMode = 101;

    public CircleLoadingView(Context context) {
        this(context, null);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRadius = 0;
        float density = context.getResources().getDisplayMetrics().density;
        mDim.setColor(Color.argb(0x88, 0, 0, 0));
        mArc.setColor(Color.WHITE);
        mArc.setStyle(Paint.Style.STROKE);
        mArc.setStrokeWidth(3 * density);
        mText.setColor(Color.WHITE);
        mText.setTextAlign(Paint.Align.CENTER);
        mText.setTextSize(11 * density);
    }

    /** Corner radius in pixels. */
    public void setCornerRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    public void setPercent(int progress, int mode) {
        mProgress = progress;
        mMode = mode;
        invalidate();
    }

    @Override
    protected void drawOverlay(Canvas canvas, RectF bounds) {
        if (mMode == MODE_LOADING && mProgress >= 0) {
            int percent = Math.min(mProgress, 100);
            canvas.drawRect(bounds, mDim);
            float r = Math.min(getWidth(), getHeight()) / 3f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(oval, -90, 360f * percent / 100, false, mArc);
            Paint.FontMetrics fm = mText.getFontMetrics();
            canvas.drawText(percent + "%", cx, cy - (fm.ascent + fm.descent) / 2, mText);
        }
    }
}
