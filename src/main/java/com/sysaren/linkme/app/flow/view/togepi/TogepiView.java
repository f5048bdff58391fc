/*
 * Draws an animated character centred in the view, built from a body drawable plus helper objects
 * for eyes, wings, shadow and sparkles, and moves it through hidden, idle and awake states.
 * startAppear, startReact and startFadeOut switch state and start lazily built ValueAnimators
 * whose updates push progress into the helpers and request a redraw. onDraw moves the origin to
 * the centre and asks each helper to paint. Entering the awake or hidden state first cancels and
 * discards every animator, so those transitions start fresh; the two sparkle animators can also be
 * started or cancelled on their own.
 */
package com.sysaren.linkme.app.flow.view.togepi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.util.AppContextHolder;

public class TogepiView extends View {
    /**
     * The state value is passed to the eye, shadow and sparkle helpers, which draw according to
     * it.
     */
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_AWAKE = 2;

    private AppContextHolder appHelper;

    private Drawable bodyDrawable;
    /**
     * Update listeners read this field on each frame, so they see the state at update time, not
     * the state when they were built.
     */
    public int state = STATE_HIDDEN;
    private boolean sizeDirty = false;  //大小是否改变

    private EyeView eyeView; //控制眼部显示的view
    private WingView wingView; //控制翅膀的view
    private ShadowView shadowView; //控制阴影的view
    private SparkleView sparkleView; //控制粒子效果的view

    //创建的动画
    private ValueAnimator eyeAppearAnimator;
    private ValueAnimator eyeBlinkAnimator;
    private ValueAnimator bodyFadeInAnimator;
    private ValueAnimator bodyPulseAnimator;
    private ValueAnimator shadowAnimator;
    private ValueAnimator fadeOutAnimator;

    private ValueAnimator sparkleAnimatorOne;
    private ValueAnimator sparkleAnimatorTwo;

    public TogepiView(Context context) {
        this(context, null);
    }

    public TogepiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TogepiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        appHelper = new AppContextHolder(getContext().getApplicationContext());
        bodyDrawable = getResources().getDrawable(R.mipmap.togepi_body);
        eyeView = new EyeView(getContext());
        wingView = new WingView(getContext());
        shadowView = new ShadowView(getContext());
        sparkleView = new SparkleView(getContext());
    }

    /**
     * Called from onDraw; it does work only after onSizeChanged sets the flag. The body is centred
     * on the origin, which onDraw has moved to the view centre: a 200 by 160 body gets bounds
     * (-100, -80, 100, 80). Bounds follow the drawable's intrinsic size, not the view size, and
     * the sparkle helper gets the same size.
     */
    private void updateBodyBounds() {
        if (sizeDirty) {
            sizeDirty = false;
            int left = -bodyDrawable.getIntrinsicWidth() / 2;
            int top = -bodyDrawable.getIntrinsicHeight() / 2;
            int right = left + bodyDrawable.getIntrinsicWidth();
            int bottom = top + bodyDrawable.getIntrinsicHeight();

            bodyDrawable.setBounds(new Rect(left, top, right, bottom));
            sparkleView.setSize(bodyDrawable.getIntrinsicWidth(), bodyDrawable.getIntrinsicHeight());
        }
    }


    //眼睛的动态效果start
    public void startAppear() {
        // A second call while idle does nothing. This transition cancels nothing, so animators
        // left running from the awake state, such as the sparkles, keep going.
        if (state == STATE_IDLE) {
            return;
        }
        state = STATE_IDLE;
        if (eyeAppearAnimator == null) {
            // Progress runs 0 to 1 over 1 s after a 200 ms delay and goes to the eye helper along
            // with the current state.
            eyeAppearAnimator = ValueAnimator.ofFloat(0f, 1f);
            eyeAppearAnimator.setDuration(1000);
            eyeAppearAnimator.setStartDelay(200);
            eyeAppearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    eyeView.setProgress(progress, state);
                    postInvalidate();
                }
            });
        }

        if (eyeBlinkAnimator == null) {
            // Loops 0 to 1 every 4 s forever, feeding the wing helper's idle progress and logging
            // each value.
            eyeBlinkAnimator = ValueAnimator.ofFloat(0f, 1f);
            eyeBlinkAnimator.setDuration(4000);
            eyeBlinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
            eyeBlinkAnimator.setRepeatMode(ValueAnimator.RESTART);
            eyeBlinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    Log.d("percent--animEye", "" + progress);
                    wingView.setIdleProgress(progress);
                    postInvalidate();
                }
            });
        }

        if (!eyeBlinkAnimator.isRunning()) {
            eyeBlinkAnimator.start();
        }

        if (!eyeAppearAnimator.isRunning()) {
            eyeAppearAnimator.start();
        }
    }

    //开启所有动画
    public void startReact() {
        // When already awake, this only makes sure the sparkles run. Otherwise every animator,
        // including the idle ones, is cancelled and dropped before the awake set is built.
        if (state == STATE_AWAKE) {
            startSparkle();
            return;
        }
        state = STATE_AWAKE;
        cancelAnimations();
        if (bodyFadeInAnimator == null) {
            bodyFadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
            bodyFadeInAnimator.setDuration(2200);
            bodyFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    wingView.setAwakeProgress(progress);
                    postInvalidate();
                }
            });
        }
        if (bodyPulseAnimator == null) {
            // Values go 0, 1, 0 over 300 ms after a 100 ms delay, with 3 repeats, so four passes
            // end about 1300 ms after start; each pass is symmetric, so REVERSE mode gives the
            // same shape each time.
            bodyPulseAnimator = ValueAnimator.ofFloat(0f, 1f, 0f);
            bodyPulseAnimator.setDuration(300);
            bodyPulseAnimator.setStartDelay(100);
            bodyPulseAnimator.setRepeatCount(3);
            bodyPulseAnimator.setInterpolator(new LinearInterpolator());
            bodyPulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            bodyPulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    eyeView.setPulse(progress);
                    postInvalidate();
                }
            });
        }

        if (shadowAnimator == null) {
            // The shadow grows from 0 to 1 over 300 ms, starting 300 ms after the call.
            shadowAnimator = ValueAnimator.ofFloat(0f, 1f);
            shadowAnimator.setDuration(300);
            shadowAnimator.setStartDelay(300);
            shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    shadowView.setProgress(progress, state);
                    postInvalidate();
                }
            });
        }

        if (!bodyFadeInAnimator.isRunning()) {
            bodyFadeInAnimator.start();
        }

        if (!bodyPulseAnimator.isRunning()) {
            bodyPulseAnimator.start();
        }

        if (!shadowAnimator.isRunning()) {
            shadowAnimator.start();
        }

        startSparkle();
    }

    //淡出动画
    public void startFadeOut() {
        // Already hidden: return, so the fade does not run twice.
        if (state == STATE_HIDDEN) {
            return;
        }
        // prevState is saved before state becomes HIDDEN; the shadow is faded only if the view was
        // awake.
        final int prevState = state;
        state = STATE_HIDDEN;
        cancelAnimations();
        if (fadeOutAnimator == null) {
            // cancelAnimations has just nulled this field, so a fresh animator is built on every
            // call and its listener captures this call's prevState. Progress runs 1 to 0 over 1.2
            // s.
            fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
            fadeOutAnimator.setDuration(1200);
            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    eyeView.setProgress(progress, state);
                    if (prevState == STATE_AWAKE) {
                        shadowView.setProgress(progress, state);
                    }
                    wingView.setFadeOutProgress(progress);
                    postInvalidate();
                }
            });
        }

        fadeOutAnimator.start();
    }

    //粒子效果的动画开启
    public void startSparkle() {
        // The sparkle helper supplies both animators with their own ranges and timing; their
        // values must be Integers, because each update casts them to int and passes them back as
        // indices.
        if (sparkleAnimatorOne == null) {
            sparkleAnimatorOne = sparkleView.createFirstAnimator();
            sparkleAnimatorOne.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int index = (int) animation.getAnimatedValue();
                    sparkleView.setFirstIndex(index);
                    postInvalidate();
                }
            });
        }

        if (sparkleAnimatorTwo == null) {
            sparkleAnimatorTwo = sparkleView.createSecondAnimator();
            sparkleAnimatorTwo.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int index = (int) animation.getAnimatedValue();
                    sparkleView.setSecondIndex(index);
                    postInvalidate();
                }
            });
        }


        if (!sparkleAnimatorOne.isRunning()) {
            sparkleAnimatorOne.start();
        }

        if (!sparkleAnimatorTwo.isRunning()) {
            sparkleAnimatorTwo.start();
        }
    }

    //取消所有动画
    public void cancelAnimations() {
        // Each animator is cancelled and nulled, so the next start method rebuilds it from its
        // first value; the helpers keep the last progress they received.
        if (eyeBlinkAnimator != null) {
            eyeBlinkAnimator.cancel();
            eyeBlinkAnimator = null;
        }

        if (eyeAppearAnimator != null) {
            eyeAppearAnimator.cancel();
            eyeAppearAnimator = null;
        }

        if (bodyFadeInAnimator != null) {
            bodyFadeInAnimator.cancel();
            bodyFadeInAnimator = null;
        }

        if (bodyPulseAnimator != null) {
            bodyPulseAnimator.cancel();
            bodyPulseAnimator = null;
        }

        if (shadowAnimator != null) {
            shadowAnimator.cancel();
            shadowAnimator = null;
        }

        if (sparkleAnimatorOne != null) {
            sparkleAnimatorOne.cancel();
            sparkleAnimatorOne = null;
        }

        if (sparkleAnimatorTwo != null) {
            sparkleAnimatorTwo.cancel();
            sparkleAnimatorTwo = null;
        }

        if(fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
    }

    /**
     * Stops only the sparkles; the state and the other animators are untouched, and startSparkle
     * can build them again.
     */
    public void cancelSparkle() {
        if (sparkleAnimatorOne != null) {
            sparkleAnimatorOne.cancel();
            sparkleAnimatorOne = null;

        }

        if (sparkleAnimatorTwo != null) {
            sparkleAnimatorTwo.cancel();
            sparkleAnimatorTwo = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin to the view centre, so the body bounds, centred on 0, land in the
        // middle of the view.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        updateBodyBounds();

        // Paint order sets the layering: the shadow goes under the body, then sparkles, eyes and
        // wings are drawn on top.
        shadowView.drawShadow(canvas);
        bodyDrawable.draw(canvas);

        sparkleView.drawSparkles(canvas, state);
        eyeView.drawEyes(canvas, state);
        wingView.drawWings(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only marks the body bounds for recomputation; the work happens in the next onDraw.
        sizeDirty = true;
    }
}
