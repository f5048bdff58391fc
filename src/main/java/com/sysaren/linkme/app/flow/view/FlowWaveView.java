/*
 * Draws two wave bitmaps pinned to the bottom edge and slides them sideways on separate looping
 * animators, the front layer left and the back layer right at different speeds. The constructors
 * load the bitmaps and the drawing filter; startWaves builds and starts both animators, whose
 * updates store an offset and request a redraw; onDraw reads those offsets and, when needed, draws
 * a second copy to fill the right side; stopWaves ends and drops the animators.
 */
package com.sysaren.linkme.app.flow.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sysaren.linkme.app.flow.R;

/**
 * 两层动态波浪的view
 */
public class FlowWaveView extends View {

    private BitmapDrawable frontWave;
    private Rect frontBounds;
    /**
     * Current left x of the front bitmap, running from 0 down to minus its width; backOffset is
     * the same for the back layer.
     */
    private int frontOffset;
    private BitmapDrawable backWave;
    private Rect backBounds;
    private int backOffset;

    private ValueAnimator frontAnimator;
    private ValueAnimator backAnimator;

    private PaintFlagsDrawFilter drawFilter;

    public FlowWaveView(Context context) {
        this(context, null);
    }

    public FlowWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Both resources are cast to BitmapDrawable, so they must be bitmaps; the bounds start at the
     * origin with the intrinsic size, which onDraw keeps while moving them.
     */
    private void loadWaveDrawables(Context ctx) {
        frontWave = (BitmapDrawable) getResources().getDrawable(R.mipmap.flow_wave12);
        frontBounds = new Rect(0, 0, frontWave.getIntrinsicWidth(), frontWave.getIntrinsicHeight());

        backWave = (BitmapDrawable) getResources().getDrawable(R.mipmap.flow_wave11);
        backBounds = new Rect(0, 0, backWave.getIntrinsicWidth(), backWave.getIntrinsicHeight());
    }

    public void init() {
        loadWaveDrawables(getContext());
        // Clears no paint flags and sets anti-aliasing and dithering for everything drawn through
        // the canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.DITHER_FLAG);
    }

    public void startWaves() {
        if (frontAnimator == null) {
            // Shifts left by exactly one bitmap width over 15 s and then restarts at 0; at the end
            // value the second copy sits at x = 0, where the first copy restarts, so the loop
            // shows no jump.
            frontAnimator = ValueAnimator.ofInt(0, -frontBounds.width());
            frontAnimator.setDuration(15000);
            frontAnimator.setRepeatCount(ValueAnimator.INFINITE);
            frontAnimator.setRepeatMode(ValueAnimator.RESTART);
            frontAnimator.setInterpolator(new LinearInterpolator());
            frontAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofInt yields Integer values; postInvalidate requests the redraw that onDraw
                    // uses to read the new offset.
                    frontOffset = (Integer) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
        }

        if (backAnimator == null) {
            // Runs the other way, minus width to 0, in 6.5 s, so the back layer moves right and
            // faster than the front.
            backAnimator = ValueAnimator.ofInt(-backBounds.width(), 0);
            backAnimator.setDuration(6500);
            backAnimator.setRepeatCount(ValueAnimator.INFINITE);
            backAnimator.setRepeatMode(ValueAnimator.RESTART);
            backAnimator.setInterpolator(new LinearInterpolator());
            backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    backOffset = (Integer) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
        }

        // Start only if not already running, so repeated startWaves calls do not restart the
        // waves.
        if (!frontAnimator.isRunning()) {
            frontAnimator.start();
        }
        if (!backAnimator.isRunning()) {
            backAnimator.start();
        }
    }

    public void stopWaves() {
        // Dropping the animators means the next startWaves builds new ones that begin again at
        // their first value.
        if (frontAnimator != null) {
            frontAnimator.end();
            frontAnimator = null;
        }
        if (backAnimator != null) {
            backAnimator.end();
            backAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        canvas.drawColor(Color.TRANSPARENT);
        // draw back wave;
        backBounds.offsetTo(backOffset, getHeight() - backBounds.height());
        backWave.setBounds(backBounds);
        backWave.draw(canvas);

        // Example: view 1080 wide, bitmap 800 wide, backOffset -300: the first copy covers
        // -300..500, and since -300 < 280 a second copy is drawn at 500..1300 to fill the gap.
        if (backOffset < getWidth() - backBounds.width()) {
            // The bounds are shifted in place; the next frame's offsetTo resets them, so the shift
            // does not accumulate.
            backBounds.offset(backBounds.width(), 0);
            backWave.setBounds(backBounds);
            backWave.draw(canvas);
        }

        // draw front wave;
        frontBounds.offsetTo(frontOffset, getHeight() - frontBounds.height());
        frontWave.setBounds(frontBounds);
        frontWave.draw(canvas);

        // Same tiling for the front layer, drawn after the back layer so it appears on top.
        if (frontOffset < getWidth() - frontBounds.width()) {
            frontBounds.offset(frontBounds.width(), 0);
            frontWave.setBounds(frontBounds);
            frontWave.draw(canvas);
        }
    }
}
