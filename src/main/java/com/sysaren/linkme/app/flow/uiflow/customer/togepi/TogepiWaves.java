/*
 * Draws two tiled wave images sliding sideways under a cover image, or a plain blue rectangle when
 * the status is not 2. setScaleFactor sizes every image. The two create methods return endless
 * linear animators whose ranges span one tile width. The offsets passed to setFirstWaveOffset and
 * setSecondWaveOffset, with the width from setViewSize, place and repeat the tiles in draw.
 */
package com.sysaren.linkme.app.flow.uiflow.customer.togepi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.util.DensityConverter;

public class TogepiWaves {
    private Paint paint;

    private DensityConverter dpConverter;

    private Rect waveBounds1 = new Rect();
    private Rect waveBounds2 = new Rect();
    private Rect coverBounds = new Rect();
    private Rect fallbackBounds = new Rect();

    private BitmapDrawable waveDrawable1;
    private BitmapDrawable waveDrawable2;
    private Drawable coverDrawable;

    private int viewHeight;
    private int viewWidth;
    private int offset1;
    private int offset2;

    private float scaleFactor = 1.0f;

    private PaintFlagsDrawFilter drawFilter;

    public TogepiWaves(Context context) {
        dpConverter = new DensityConverter(context);
        // Anti-alias and dither while the waves draw.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        loadDrawables(context);

        //initialize Paint
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(91, 213, 255));
        paint.setStyle(Paint.Style.FILL);
    }

    private void loadDrawables(Context context) {
        waveDrawable1 = (BitmapDrawable) context.getResources()
                .getDrawable(R.mipmap.water_togepi1);
        waveDrawable2 = (BitmapDrawable) context.getResources()
                .getDrawable(R.mipmap.water_togepi2);

        coverDrawable = context.getResources()
                .getDrawable(R.mipmap.togepi_wave_cover);

        updateBounds();
    }

    //set bound
    private void updateBounds() {
        this.waveBounds1.set(0, 0,
                (int) (this.waveDrawable1.getIntrinsicWidth()*this.scaleFactor),
                (int) (this.waveDrawable1.getIntrinsicHeight()*this.scaleFactor));
        // Both waves share a top edge 13.5 dp × scaleFactor below the origin.
        this.waveBounds1.offsetTo(0, (int) dpConverter.toPx(13.5f*this.scaleFactor));

        this.waveBounds2.set(0, 0,
                (int) (this.waveDrawable2.getIntrinsicWidth()*this.scaleFactor),
                (int) (this.waveDrawable2.getIntrinsicHeight()*this.scaleFactor));
        this.waveBounds2.offsetTo(0, this.waveBounds1.top);

        int coverWidth = (int) (this.coverDrawable.getIntrinsicWidth()*this.scaleFactor);
        int coverHeight = (int) (this.coverDrawable.getIntrinsicHeight()*this.scaleFactor);
        // The cover is centred on x = 0 with its top 8 dp × scaleFactor down. Its drawable bounds
        // are set only here, so draw uses them as they are.
        this.coverBounds.set(-coverWidth/2, 0,
                coverWidth/2, coverHeight);
        this.coverBounds.offsetTo(this.coverBounds.left, (int) dpConverter.toPx(this.scaleFactor*8.0f));

        this.coverDrawable.setBounds(this.coverBounds);

        // The fallback rectangle has the first wave's size, centred horizontally on x = 0.
        this.fallbackBounds.set(this.waveBounds1);
        this.fallbackBounds.offsetTo(-this.waveBounds1.width() / 2, this.fallbackBounds.top);
    }

    public ValueAnimator createFirstWaveAnimator() {
        // Runs from 0 to minus one tile width over 18 s and restarts, sliding the first wave left.
        // The range is fixed at creation, so set the scale factor before creating it.
        ValueAnimator result = ValueAnimator.ofInt(0, -this.waveBounds1.width());
        result.setDuration(18000);
        result.setRepeatCount(ValueAnimator.INFINITE);
        result.setRepeatMode(ValueAnimator.RESTART);
        result.setInterpolator(new LinearInterpolator());

        return result;
    }

    public ValueAnimator createSecondWaveAnimator() {
        // Runs from minus one tile width to 0 over 6.8 s, sliding the second wave right, faster
        // than the first.
        ValueAnimator result = ValueAnimator.ofInt(-this.waveBounds2.width(), 0);
        result.setDuration(6800);
        result.setRepeatCount(ValueAnimator.INFINITE);
        result.setRepeatMode(ValueAnimator.RESTART);
        result.setInterpolator(new LinearInterpolator());

        return result;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        updateBounds();
    }

    public void setFirstWaveOffset(int offset) {
        this.offset1 = offset;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    protected void draw(Canvas canvas, int status) {
        if (status == 2) {
            canvas.setDrawFilter(this.drawFilter);
            canvas.drawColor(Color.TRANSPARENT);

            // offsetTo sets the left edge absolutely, so the shift for the repeat tile below does
            // not carry into the next frame. Offset 0 puts the left edge half the view width left
            // of the origin.
            this.waveBounds2.offsetTo(this.offset2 - this.viewWidth/2, this.waveBounds2.top);
            this.waveDrawable2.setBounds(this.waveBounds2);
            this.waveDrawable2.draw(canvas);

            // A copy is drawn right after the tile when the tile ends left of viewWidth/2.
            // Example: view 400, tile 300, offset -100 gives a tile at -300..0, and since -100 <
            // 100, a copy fills 0..300.
            if (this.offset2 < this.viewWidth - this.waveBounds2.width()) {
                waveBounds2.offset(this.waveBounds2.width(),0);
                this.waveDrawable2.setBounds(this.waveBounds2);
                this.waveDrawable2.draw(canvas);
            }

            // The first wave is drawn after the second, so it lies on top.
            this.waveBounds1.offsetTo(this.offset1 - this.viewWidth/2, this.waveBounds1.top);
            this.waveDrawable1.setBounds(this.waveBounds1);
            this.waveDrawable1.draw(canvas);

            if (this.offset1 < this.viewWidth - this.waveBounds1.width()) {
                this.waveBounds1.offset(this.waveBounds1.width(),0);
                this.waveDrawable1.setBounds(this.waveBounds1);
                this.waveDrawable1.draw(canvas);
            }
        } else {
            canvas.drawRect(fallbackBounds, paint);
        }
        // The cover is drawn in both branches, over the waves or over the rectangle.
        coverDrawable.draw(canvas);
    }

    public void setSecondWaveOffset(int offset) {
        this.offset2 = offset;
    }
}
