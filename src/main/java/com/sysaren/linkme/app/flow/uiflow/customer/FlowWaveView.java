/*
 * Draws two wave bitmaps along the bottom edge of the view and scrolls them sideways. Wave 1 moves
 * left over 15 s and wave 2 moves right over 6.5 s. startScrolling builds each animator once; its
 * updates write a pixel offset and request a redraw. onDraw places wave 2 first and wave 1 over
 * it, adding one extra copy of a bitmap when it no longer reaches the right edge. stopScrolling
 * ends and drops both animators, so the next start builds new ones.
 */
package com.sysaren.linkme.app.flow.uiflow.customer;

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

public class FlowWaveView extends View {
    private BitmapDrawable waveDrawable1;
    private PaintFlagsDrawFilter drawFilter;
    private BitmapDrawable waveDrawable2;
    private int waveOffset1;
    private int waveOffset2;
    /**
     * Sized once to the bitmaps' intrinsic sizes; onDraw moves them to new positions on every
     * frame.
     */
    private Rect waveBounds1;
    private Rect waveBounds2;

    private ValueAnimator scrollAnimator1;
    private ValueAnimator scrollAnimator2;

    public FlowWaveView(Context context){
        this(context,null);
    }

    public FlowWaveView(Context context,AttributeSet attributeSet){
        this(context,attributeSet,0);
    }

    public FlowWaveView(Context context,AttributeSet attributeSet,int style){
        super(context, attributeSet, style);
        initWaves();
    }

    private void loadWaveDrawables(Context context) {
        waveDrawable1 = (BitmapDrawable) getResources().getDrawable(R.mipmap.flow_wave12);
        // The drawables are cast to BitmapDrawable, so these resources must decode to bitmaps.
        waveBounds1 = new Rect(0, 0, waveDrawable1.getIntrinsicWidth(), waveDrawable1.getIntrinsicHeight());

        waveDrawable2 = (BitmapDrawable) getResources().getDrawable(R.mipmap.flow_wave11);
        waveBounds2 = new Rect(0, 0, waveDrawable2.getIntrinsicWidth(), waveDrawable2.getIntrinsicHeight());
    }

    public void initWaves(){
        loadWaveDrawables(getContext());
        // 抗锯齿
        drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
    }

    public void startScrolling(){
        if(scrollAnimator1 == null){
            // Runs from 0 to minus one bitmap width and restarts at 0. At the end offset the extra
            // copy sits exactly where the first one started, so the restart does not jump. With a
            // 720 px bitmap the offset goes 0..-720.
            scrollAnimator1 = ValueAnimator.ofInt(0,-waveBounds1.width());

            scrollAnimator1.setDuration(15000);
            scrollAnimator1.setRepeatCount(ValueAnimator.INFINITE);
            scrollAnimator1.setRepeatMode(ValueAnimator.RESTART);
            scrollAnimator1.setInterpolator(new LinearInterpolator());
            scrollAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    waveOffset1 =(int) valueAnimator.getAnimatedValue();
                    postInvalidate();
                }
            });
        }

        if(scrollAnimator2 == null){
            // The mirror of the first wave: from minus one width up to 0, so this layer moves
            // right, and faster.
            scrollAnimator2 = ValueAnimator.ofInt(-waveBounds2.width(),0);
            scrollAnimator2.setDuration(6500);
            scrollAnimator2.setRepeatCount(ValueAnimator.INFINITE);
            scrollAnimator2.setRepeatMode(ValueAnimator.RESTART);
            scrollAnimator2.setInterpolator(new LinearInterpolator());
            scrollAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    waveOffset2 = (int)valueAnimator.getAnimatedValue();
                    postInvalidate();
                }
            });
        }

        if(!scrollAnimator1.isRunning()){
            scrollAnimator1.start();
        }
        if(!scrollAnimator2.isRunning()){
            scrollAnimator2.start();
        }
    }

    /**
     * Both animators are nulled after end, so a later startScrolling starts again from the initial
     * offsets.
     */
    public void stopScrolling(){
        if(scrollAnimator1 != null){
            scrollAnimator1.end();
            scrollAnimator1 = null;
        }
        if(scrollAnimator2 != null){
            scrollAnimator2.end();
            scrollAnimator2 = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        canvas.drawColor(Color.TRANSPARENT);

        // Each bitmap is bottom-aligned: its top is the view height minus its own height.
        waveBounds2.offsetTo(waveOffset2, getHeight()-waveBounds2.height());
        waveDrawable2.setBounds(waveBounds2);
        waveDrawable2.draw(canvas);


        // When the first copy no longer reaches the right edge, a second copy is drawn one width
        // to the right.
        if(waveOffset2 < getWidth()-waveBounds2.width()){
            waveBounds2.offset(waveBounds2.width(), 0);
            waveDrawable2.setBounds(waveBounds2);
            waveDrawable2.draw(canvas);
        }

        waveBounds1.offsetTo(waveOffset1,getHeight()-waveBounds1.height());
        waveDrawable1.setBounds(waveBounds1);
        waveDrawable1.draw(canvas);

        // The offset is compared with view width minus bitmap width, which checks whether the
        // bitmap's right edge falls short of the view's. With a 1080 px view, a 1440 px bitmap and
        // offset -500, the edge is at 940, so a copy is drawn from 940. Only one copy is added, so
        // full cover needs a bitmap at least as wide as the view.
        if(waveOffset1 < getWidth() - waveBounds1.width()){
            waveBounds1.offset(waveBounds1.width(),0);
            waveDrawable1.setBounds(waveBounds1);
            waveDrawable1.draw(canvas);
        }
    }
}
