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
 * controls what the hands, waves and aura draw.
 */
public class TogepiView extends View {


    private DensityConverter density;
    private Drawable bodyDrawable;

    private TogepiHands hands;
    private TogepiEyes eyes;
    private TogepiBubble aura;
    private TogepiWaves waves;

    /**
     * 动画播放的状态 (0: hidden, 1: appearing, 2: clicked)
     */
    public int animState = 0;
    /**
     * 是否需要重新layout
     */
    private boolean needsLayout = false;

    private float scale = 1;

    private ValueAnimator loopAnimator;

    private ValueAnimator introAnimator;
    private ValueAnimator fadeAnimator;
    private ValueAnimator blinkAnimator;
    private ValueAnimator auraAnimator;
    private ValueAnimator sparkleAnimator1;
    private ValueAnimator sparkleAnimator2;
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

        aura = new TogepiBubble(context);

        waves = new TogepiWaves(context);

    }


    /**
     * Runs on draw after a size change, because scale is only known once onSizeChanged has run.
     * The bounds are centred on the origin, which onDraw moves to the view centre.
     */
    private void updateLayout() {
        if (needsLayout) {
            needsLayout = false;
            int w = (int) (bodyDrawable.getIntrinsicWidth() * scale);
            int h = (int) (bodyDrawable.getIntrinsicHeight() * scale);
            // Using w - w/2 keeps odd sizes exact; for w = 101 the rect is -50 to 51.
            Rect drawingRect = new Rect(-w / 2, -h / 2, w - w / 2, h - h / 2);
            bodyDrawable.setBounds(drawingRect);
            waves.setViewSize(w, h);
            eyes.setScale(scale);
            hands.setScale(scale, animState);
            aura.setScaleFactor(scale);
            waves.setScaleFactor(scale);
        }
    }
    /**
     * Ignored while already appearing. The loop animator keeps running until cancelAnimations is
     * called.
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
     * Calling again while celebrating only restarts the sparkles if they were cancelled. Otherwise
     * all current animators are cancelled and dropped before the celebration set is built.
     */
    public void startCelebration() {
        if(animState == 2){
            startSparkles();
            return;
        }
        animState = 2;

        cancelAnimations();
        if (fadeAnimator == null) {
            // 眼睛闪烁
            fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
            fadeAnimator.setDuration(2200);
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    eyes.applySmileFrame(fraction);
                    postInvalidate();
                }
            });
        }
        if (blinkAnimator == null) {
            blinkAnimator = ValueAnimator.ofFloat(0f, 1f, 0f);
            blinkAnimator.setDuration(300);
            blinkAnimator.setStartDelay(100);
            // Three repeats with reverse mode means four 0 to 1 to 0 passes of 300 ms each,
            // starting after 100 ms.
            blinkAnimator.setRepeatCount(3);
            blinkAnimator.setInterpolator(new LinearInterpolator());
            blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
            blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator arg0) {
                    float fraction = (Float) arg0.getAnimatedValue();
                    hands.applyAnimation(fraction);
                    postInvalidate();
                }
            });
        }
        if (auraAnimator == null) {
            auraAnimator = ValueAnimator.ofFloat(0, 1);
            auraAnimator.setDuration(300);
            auraAnimator.setStartDelay(300);
            auraAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animationProgress = (Float) animation.getAnimatedValue();
                    aura.setProgress(animationProgress, animState);
                    postInvalidate();
                }
            });
        }
        if (!fadeAnimator.isRunning()) {
            fadeAnimator.start();
        }

        if (!blinkAnimator.isRunning()) {
            blinkAnimator.start();
        }

        if (!auraAnimator.isRunning()) {
            auraAnimator.start();
        }
        startSparkles();
    }

    /**
     * The previous state is captured before reset, so the aura shrinks only if it was shown by a
     * celebration. animState is already 0 when the update frames are applied.
     */
    public void hide() {
        if (animState == 0)
            return;
        final int previousState = animState;
        animState = 0;
        cancelAnimations();
        if (hideAnimator == null) {
            // Runs from 1 down to 0, so the eyes' fade moves from none, to closed, to open as it
            // progresses.
            hideAnimator = ValueAnimator.ofFloat(1, 0);
            hideAnimator.setDuration(1200);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animationProgress = (Float) animation.getAnimatedValue();
                    hands.animateTo(animationProgress, animState);
                    if (previousState == 2)
                        aura.setProgress(animationProgress, animState);
                    eyes.applyFadeFrame(animationProgress);
                    postInvalidate();
                }
            });
        }
        hideAnimator.start();
    }


    public void startSparkles() {
        if (sparkleAnimator1 == null) {
            sparkleAnimator1 = waves.createFirstWaveAnimator();
            sparkleAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int now = (Integer) animation.getAnimatedValue();
                    waves.setFirstWaveOffset(now);
                    postInvalidate();
                }
            });
        }

        if (sparkleAnimator2 == null) {
            sparkleAnimator2 = waves.createSecondWaveAnimator();
            sparkleAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int now = (Integer) animation.getAnimatedValue();
                    waves.setSecondWaveOffset(now);
                    postInvalidate();
                }
            });

        }
        if (!sparkleAnimator1.isRunning()) {
            sparkleAnimator1.start();
        }
        if (!sparkleAnimator2.isRunning()) {
            sparkleAnimator2.start();
        }
    }

    /**
     * Every animator is cancelled and nulled, so the next start creates fresh animators with fresh
     * listeners. Calling start on a nulled one is never needed.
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
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
        if (auraAnimator != null) {
            auraAnimator.cancel();
            auraAnimator = null;
        }
        if (sparkleAnimator1 != null) {
            sparkleAnimator1.cancel();
            sparkleAnimator1 = null;
        }
        if (sparkleAnimator2 != null) {
            sparkleAnimator2.cancel();
            sparkleAnimator2 = null;
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
    }

    public void cancelSparkles() {
        if (sparkleAnimator1 != null) {
            sparkleAnimator1.cancel();
            sparkleAnimator1 = null;
        }
        if (sparkleAnimator2 != null) {
            sparkleAnimator2.cancel();
            sparkleAnimator2 = null;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin to the centre, so all parts are drawn in centred coordinates.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        updateLayout();
        aura.draw(canvas);
        bodyDrawable.draw(canvas);
        waves.draw(canvas, animState);
        hands.draw(canvas, animState);
        eyes.drawEyes(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsLayout = true;

        // Reserves 50 dp beyond the body's height. A shorter view scales everything down
        // proportionally; for example, with 200 px needed and h = 150, the scale is 0.75.
        float neededArea = bodyDrawable.getIntrinsicHeight() + density.toPx(50);
        if (h < neededArea) {
            scale = h / neededArea;
        } else {
            scale = 1;
        }
    }

}
