/*
 * Draws a character centred in the view and scales it down when the view is too short. The
 * character is a body drawable plus hand, eye, bubble and wave helpers. startIntro,
 * startCelebration and hide set animState and start ValueAnimators whose update listeners pass
 * fractions or offsets to the helpers and request a redraw. onSizeChanged picks the scale and
 * flags a layout, which the next onDraw applies before drawing the parts around the view centre.
 * cancelAnimations nulls every animator, so each later start builds new ones.
 */
package com.sysaren.linkme.app.flow.uiflow.customer.togepi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.util.DensityConverter;

/**
 * Composite character drawn around the view centre. Its parts share a scale, and animState
 * controls what the hands, waves and bubble draw.
 */
public class TogepiView extends View {


    private DensityConverter density;
    private Drawable bodyDrawable;

    private TogepiHands hands;
    private TogepiEyes eyes;
    private TogepiBubble bubble;
    private TogepiWaves waves;

    /**
     * 动画播放的状态 (0: hidden, 1: appearing, 2: clicked)
     */
    public int animState = 0;
    /**
     * 是否需要重新layout
     */
    private boolean needsLayout = false;

    /**
     * Set in onSizeChanged; at most 1, and below 1 when the view is shorter than the body plus
     * margin.
     */
    private float scale = 1;

    /**
     * Each animator is null until its start method builds it and again after a cancel.
     */
    private ValueAnimator loopAnimator;

    private ValueAnimator introAnimator;
    private ValueAnimator smileAnimator;
    private ValueAnimator handAnimator;
    private ValueAnimator bubbleAnimator;
    private ValueAnimator waveAnimator1;
    private ValueAnimator waveAnimator2;
    private ValueAnimator hideAnimator;

    public TogepiView(Context context){
        this(context,null);
    }
    public TogepiView(Context context,AttributeSet attributeSet){
        this(context,attributeSet,0);
    }
    public TogepiView(Context context,AttributeSet attributeSet,int defStyle){
        super(context, attributeSet, defStyle);
        initComponents();
    }

    private void initComponents(){
        Context context = getContext();
        density = new DensityConverter(context);
        bodyDrawable = getResources().getDrawable(R.mipmap.togepi_body);

        hands = new TogepiHands(context);

        eyes = new TogepiEyes(context);

        bubble = new TogepiBubble(context);

        waves = new TogepiWaves(context);

    }


    /**
     * Runs from onDraw, so it uses the scale from the latest size change, and only once per
     * change. Bounds are -w/2 to w-w/2, which keeps the exact width for odd sizes: w=101 gives
     * -50..51.
     */
    private void updateLayout() {
        if (needsLayout) {
            needsLayout = false;
            int w = (int) (bodyDrawable.getIntrinsicWidth() * scale);
            int h = (int) (bodyDrawable.getIntrinsicHeight() * scale);
            Rect drawingRect = new Rect(-w / 2, -h / 2, w - w / 2, h - h / 2);
            bodyDrawable.setBounds(drawingRect);
            waves.setViewSize(w, h);
            eyes.setScale(scale);
            hands.setScale(scale, animState);
            bubble.setScaleFactor(scale);
            waves.setScaleFactor(scale);
        }
    }
    /**
     * A second call while appearing returns at once. Otherwise the hands animate in over 1 s after
     * a 200 ms delay, and the eyes look around in a 4 s loop that repeats until cancelled.
     * Animators that already exist are only started if they are not running.
     */
    public void startIntro() {
        if (animState == 1)
            return;
        animState = 1;
        if (introAnimator == null) {
            introAnimator = ValueAnimator.ofFloat(0f, 1f);
            introAnimator.setDuration(1000);
            introAnimator.setStartDelay(200);
            introAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    hands.animateTo(fraction, animState);
                    postInvalidate();
                }
            });
        }
        if (loopAnimator == null) {
            loopAnimator = ValueAnimator.ofFloat(0f, 1f);
            loopAnimator.setDuration(4000);
            loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loopAnimator.setRepeatMode(ValueAnimator.RESTART);
            loopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    eyes.applyLookAroundFrame(fraction);
                    postInvalidate();
                }
            });
        }
        if (!loopAnimator.isRunning()) {
            loopAnimator.start();
        }

        if (!introAnimator.isRunning()) {
            introAnimator.start();
        }
    }

    /**
     * Calling again while celebrating only restarts the waves if they were cancelled. Otherwise
     * all current animators are cancelled and dropped before the celebration set is built.
     */
    public void startCelebration() {
        if(animState == 2){
            startWaves();
            return;
        }
        animState = 2;

        // The intro and look-around loop are stopped first so they stop writing to the hands and
        // eyes. Because cancelAnimations nulls them, every animator below is built anew.
        cancelAnimations();
        if (smileAnimator == null) {
            // 眼睛闪烁
            smileAnimator = ValueAnimator.ofFloat(0f, 1f);
            smileAnimator.setDuration(2200);
            smileAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    eyes.applySmileFrame(fraction);
                    postInvalidate();
                }
            });
        }
        if (handAnimator == null) {
            // Goes 0 to 1 to 0 in 300 ms after a 100 ms delay. With 3 repeats in reverse mode it
            // plays four times, about 1.2 s of waving.
            handAnimator = ValueAnimator.ofFloat(0f, 1f, 0f);
            handAnimator.setDuration(300);
            handAnimator.setStartDelay(100);
            handAnimator.setRepeatCount(3);
            handAnimator.setInterpolator(new LinearInterpolator());
            handAnimator.setRepeatMode(ValueAnimator.REVERSE);
            handAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    hands.applyAnimation(fraction);
                    postInvalidate();
                }
            });
        }
        if (bubbleAnimator == null) {
            // The bubble grows from 0 to 1 over 300 ms, starting 300 ms after the call.
            bubbleAnimator = ValueAnimator.ofFloat(0, 1);
            bubbleAnimator.setDuration(300);
            bubbleAnimator.setStartDelay(300);
            bubbleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animationProgress = (Float) animation.getAnimatedValue();
                    bubble.setProgress(animationProgress, animState);
                    postInvalidate();
                }
            });
        }
        if (!smileAnimator.isRunning()) {
            smileAnimator.start();
        }

        if (!handAnimator.isRunning()) {
            handAnimator.start();
        }

        if (!bubbleAnimator.isRunning()) {
            bubbleAnimator.start();
        }
        // The waves go through the same path as a direct startWaves call, so a later call in state
        // 2 can bring them back after cancelWaves.
        startWaves();
    }

    /**
     * The previous state is captured before reset, so the bubble shrinks only if it was shown by a
     * celebration. animState is already 0 when the update frames are applied.
     */
    public void hide() {
        if (animState == 0)
            return;
        final int previousState = animState;
        animState = 0;
        cancelAnimations();
        // cancelAnimations has just nulled hideAnimator, so each hide builds a new one. It runs
        // from 1 to 0 over 1.2 s, pulling the hands back and fading the eyes.
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(1, 0);
            hideAnimator.setDuration(1200);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animationProgress = (Float) animation.getAnimatedValue();
                    hands.animateTo(animationProgress, animState);
                    if (previousState == 2)
                        bubble.setProgress(animationProgress, animState);
                    eyes.applyFadeFrame(animationProgress);
                    postInvalidate();
                }
            });
        }
        hideAnimator.start();
    }


    /**
     * Creates each wave animator through the waves helper only when missing, and restarts only
     * those not running. The listeners read the animated value as an Integer, so the helper's
     * animators must produce int values.
     */
    public void startWaves() {
        if (waveAnimator1 == null) {
            waveAnimator1 = waves.createFirstWaveAnimator();
            waveAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int offset = (Integer) animation.getAnimatedValue();
                    waves.setFirstWaveOffset(offset);
                    postInvalidate();
                }
            });
        }

        if (waveAnimator2 == null) {
            waveAnimator2 = waves.createSecondWaveAnimator();
            waveAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int offset = (Integer) animation.getAnimatedValue();
                    waves.setSecondWaveOffset(offset);
                    postInvalidate();
                }
            });

        }
        if (!waveAnimator1.isRunning()) {
            waveAnimator1.start();
        }
        if (!waveAnimator2.isRunning()) {
            waveAnimator2.start();
        }
    }

    /**
     * Stops every animator without changing animState. Nulling them all means the next start of
     * any sequence begins from scratch.
     */
    public void cancelAnimations() {
        if (loopAnimator != null) {
            loopAnimator.cancel();
            loopAnimator = null;
        }
        if (introAnimator != null) {
            introAnimator.cancel();
            introAnimator = null;
        }
        if (smileAnimator != null) {
            smileAnimator.cancel();
            smileAnimator = null;
        }
        if (handAnimator != null) {
            handAnimator.cancel();
            handAnimator = null;
        }
        if (bubbleAnimator != null) {
            bubbleAnimator.cancel();
            bubbleAnimator = null;
        }
        if (waveAnimator1 != null) {
            waveAnimator1.cancel();
            waveAnimator1 = null;
        }
        if (waveAnimator2 != null) {
            waveAnimator2.cancel();
            waveAnimator2 = null;
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
    }

    /**
     * Only the waves stop and animState stays 2, so startCelebration's early path restarts them.
     */
    public void cancelWaves() {
        if (waveAnimator1 != null) {
            waveAnimator1.cancel();
            waveAnimator1 = null;
        }
        if (waveAnimator2 != null) {
            waveAnimator2.cancel();
            waveAnimator2 = null;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The origin moves to the view centre, and every part is laid out around (0,0).
        canvas.translate(getWidth() / 2, getHeight() / 2);
        updateLayout();
        // The drawing order sets layering: the bubble is behind the body, then come the waves and
        // hands, with the eyes on top.
        bubble.draw(canvas);
        bodyDrawable.draw(canvas);
        waves.draw(canvas, animState);
        hands.draw(canvas, animState);
        eyes.drawEyes(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsLayout = true;

        // Room is the body's intrinsic height plus 50 dp. For a 400 px body at density 3 that is
        // 550 px, so a 440 px tall view gives scale 0.8. The width is not considered.
        float neededArea = bodyDrawable.getIntrinsicHeight() + density.toPx(50);
        if (h < neededArea) {
            scale = h / neededArea;
        } else {
            scale = 1;
        }
    }

}
