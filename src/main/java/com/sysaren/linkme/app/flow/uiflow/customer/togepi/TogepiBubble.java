/*
 * Lays out and draws one image that fades in, grows and drifts as a progress value goes from 0 to
 * 1. updateSize (also run by setScaleFactor) turns the dp offsets into pixels. setProgress derives
 * alpha, size and bounds from those offsets, and draw paints with the result. Until updateSize
 * runs, the offsets are 0.
 */
package com.sysaren.linkme.app.flow.uiflow.customer.togepi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.util.DensityConverter;

public class TogepiBubble {
    /**
     * At full progress the bubble has moved 5 dp up (negative y) and 5 dp right of its base point.
     */
    private float minDriftY = -5.0f;
    private float maxDriftX = 5.0f;

    private float driftY;
    private float driftX;

    /**
     * Base point in dp before scaling: 30 right of and 30 above the canvas origin. Its y becomes
     * the bubble's bottom edge.
     */
    private float baseX = 30.0f;
    private float baseY = -30.0f;

    private int scaledBaseX;
    private int scaledBaseY;

    //width & height
    private int bubbleWidth;
    private int bubbleHeight;

    //x & y
    private int bubbleX;
    private int bubbleY;

    private Drawable bubbleDrawable;
    private Rect bubbleBounds = new Rect();

    private DensityConverter dpConverter;

    private float alpha = 0.0f;
    private float scale = 0.25f;
    private float minScale = 0.25f;
    private float scaleRange = 0.75f;
    private float scaleFactor = 1;

    public TogepiBubble(Context context) {
        dpConverter = new DensityConverter(context);
        bubbleDrawable = context.getResources()
                .getDrawable(R.mipmap.togepi_pop_hi);
    }

    public void updateSize() {
        // Offsets are in dp, multiplied by scaleFactor and converted to pixels. Afterwards a shown
        // bubble is laid out fully shown again; a hidden one (minimum scale) stays hidden.
        this.driftY = this.dpConverter.toPx(this.minDriftY * this.scaleFactor);
        this.driftX = this.dpConverter.toPx(this.maxDriftX * this.scaleFactor);
        this.scaledBaseX = (int) (this.dpConverter.toPx(this.baseX * this.scaleFactor));
        this.scaledBaseY = (int) (this.dpConverter.toPx(this.baseY * this.scaleFactor));
        setProgress(1f, 0);
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        updateSize();
    }

    public void setProgress(float progress, int status) {
        // Skips the update at minimum scale with status 0, or at full scale (0.25 + 0.75) with
        // status 1, so the current layout is kept in those states.
        if ((this.scale != this.minScale || status != 0) && (this.scale != this.minScale + this.scaleRange || status != 1)) {
            this.alpha = progress;
            // Example: progress 0.5 gives alpha 0.5 and scale 0.625, so width is 0.625 × intrinsic
            // width × scaleFactor, and x moves by half of driftX.
            this.scale = this.minScale + this.scaleRange * progress;
            this.bubbleWidth = (int) ((this.scale * this.bubbleDrawable.getIntrinsicWidth()) * this.scaleFactor);
            this.bubbleHeight = (int) ((this.scale * this.bubbleDrawable.getIntrinsicHeight()) * this.scaleFactor);
            this.bubbleX = (int) (this.scaledBaseX + this.driftX * progress);
            this.bubbleY = (int) (this.scaledBaseY + this.driftY * progress);
            // Bounds grow upward from bubbleY, which stays the bottom edge.
            this.bubbleBounds.set(this.bubbleX, this.bubbleY - this.bubbleHeight, this.bubbleX + this.bubbleWidth, this.bubbleY);
        }
    }

    public void draw(Canvas canvas) {
        this.bubbleDrawable.setAlpha((int) ((this.alpha) * 255f));
        this.bubbleDrawable.setBounds(this.bubbleBounds);
        this.bubbleDrawable.draw(canvas);
    }
}
