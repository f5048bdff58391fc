/*
 * Draws an egg scene centered in the view and, once startAnimations is called, crossfades the
 * plain egg into a yellow one while two switch images blink. Layout is lazy: onSizeChanged sets a
 * flag, and onDraw translates the canvas to the center before layoutViews assigns bounds, so all
 * bounds are relative to the view's center. The fade animator feeds setProgress, which does
 * nothing until the first layout has set the switch bounds.
 */
package com.sysaren.linkme.app.flow.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.util.DpConverter;

public class FlowEggChangeView extends View {

  private DpConverter dp;
  private Drawable background;
  private Drawable eggBody;
  private Drawable eggBottom;
  private Drawable eggYellow;
  private Drawable switch1;
  private Drawable switch2;

  private Rect bounds;

  /**
   * Egg offsets in dp; init passes both through dpToPx once, so later layout must use them as they
   * are.
   */
  private float offsetX = -8.5f;
  private float offsetY = 6f;
  private boolean needsLayout = false;

  private ValueAnimator blinkAnimator;
  private int switch1Alpha = 0xff;
  private int switch2Alpha = 0x00;
  private ValueAnimator fadeAnimator;

  public FlowEggChangeView(Context context) {
    this(context,null);
  }

  public FlowEggChangeView(Context context,AttributeSet attrs) {
    this(context,attrs,0);
  }

  public FlowEggChangeView(Context context, AttributeSet attrs,int defStyleAttr){
    super(context,attrs,defStyleAttr);
    init();
  }

  private void init(){
    dp  = new DpConverter(getContext());

    offsetX = dp.dpToPx(offsetX);
    offsetY = dp.dpToPx(offsetY);

    background = getResources().getDrawable(R.mipmap.picbg);
    eggBody = getResources().getDrawable(R.mipmap.eggboy1);
    eggBottom = getResources().getDrawable(R.mipmap.eggboy_btm);
    eggYellow = getResources().getDrawable(R.mipmap.eggboy3yellow);
    // The yellow egg stays hidden until the fade reaches it.
    eggYellow.setAlpha(0);
    switch1 = getResources().getDrawable(R.mipmap.swtich1);
    switch2 = getResources().getDrawable(R.mipmap.swtich2);

    // The value range 0 to 800 covers both 400-step halves of setProgress.
    this.fadeAnimator = ValueAnimator.ofInt(0,800);
    fadeAnimator.setDuration(800);
    fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) fadeAnimator.getAnimatedValue();
          setProgress(value);
      }
    });

    // A repeating 100ms cycle over 0..2; value 0 shows switch2 and 1 or 2 shows switch1, so the
    // two images alternate while it runs.
    this.blinkAnimator = ValueAnimator.ofInt(0, 2);
    blinkAnimator.setDuration(100);
    blinkAnimator.setRepeatMode(ValueAnimator.RESTART);
    blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
    blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        if (value == 0) {
          switch1.setAlpha(0);
          switch2.setAlpha(0xff);
        } else {
          switch1.setAlpha(0xff);
          switch2.setAlpha(0);
        }
        invalidate();
      }
    });
  }

  private void layoutViews() {
    // Bounds are only rebuilt after a size change; they are computed around the origin that onDraw
    // has moved to the view's center.
    if (!needsLayout) return;
    needsLayout = false;

    Rect bgRect = new Rect(
        -background.getIntrinsicWidth() / 2,
        -background.getIntrinsicHeight() / 2,
        background.getIntrinsicWidth() / 2,
        background.getIntrinsicHeight() / 2
    );


    int w = eggBody.getIntrinsicWidth();
    int h = eggBody.getIntrinsicHeight();

    // The egg's left edge is shifted by offsetY and its top by offsetX, both in pixels after init.
    int left = (int) (-w / 2 + offsetY);
    int top = (int) (-h / 2 + offsetX);
    Rect eggRect = new Rect(left, top, left + w, top + h);

    Rect bottomRect = new Rect(
        eggRect.left,
        eggRect.bottom - eggBottom.getIntrinsicHeight(),
        eggRect.right,
        eggRect.bottom
    );


    background.setBounds(bgRect);
    eggBody.setBounds(eggRect);
    eggYellow.setBounds(eggRect);
    eggBottom.setBounds(bottomRect);

    // The switches are centered vertically and shifted 14dp left of center.
    left = (int) (-switch1.getIntrinsicWidth() / 2 - dp.dpToPx(14));
    int right = (int) (switch1.getIntrinsicWidth() / 2 - dp.dpToPx(14));
    top = - switch1.getIntrinsicHeight() / 2;
    int bottom = switch1.getIntrinsicHeight() / 2;
     bounds = new Rect(left, top, right, bottom);
    switch1.setBounds(bounds);
    switch2.setBounds(bounds);
    // Reapplying these alphas on every relayout resets any blink state to switch1 shown.
    switch1.setAlpha(switch1Alpha);
    switch2.setAlpha(switch2Alpha);
  }

  public void startAnimations() {
    if (!fadeAnimator.isRunning()) {
      fadeAnimator.start();
    }
    if (!blinkAnimator.isRunning()) {
      blinkAnimator.start();
    }
  }

  public void setProgress(int progress) {
    // bounds is only set by layoutViews, so progress arriving before the first draw after sizing
    // is ignored.
    if (bounds == null) return;
    // The first half fades body and bottom out, e.g. progress 100 gives dt 0.25 and alpha 191; the
    // second half fades the yellow egg in, e.g. 600 gives alpha 127. Values above 800 change
    // nothing but still redraw.
    if (progress <= 400) {
      float dt = progress / 400f;
      int alpha = (int) ((1f - dt) * 0xff);
      eggBody.setAlpha(alpha);
      eggBottom.setAlpha(alpha);
      eggYellow.setAlpha(0);
    }  else if (progress <= 800) {
      eggBody.setAlpha(0);
      eggBottom.setAlpha(0);
      float dt = (progress - 400) / 400f;
      int alpha = (int) ((dt) * 0xff);
      eggYellow.setAlpha(alpha);
    }
    invalidate();
  }

  public void stopAnimations() {
    // Cancelling leaves every drawable at the alpha of the last frame.
    blinkAnimator.cancel();
    fadeAnimator.cancel();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.translate(getWidth() / 2, getHeight() / 2);
    layoutViews();
    background.draw(canvas);
    // The draw order stacks the yellow egg over the body and the bottom overlay over both.
    eggBody.draw(canvas);
    eggYellow.draw(canvas);
    eggBottom.draw(canvas);
    switch1.draw(canvas);
    switch2.draw(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Height always follows the background image; only the width comes from the parent's measure
    // spec.
    int height = background.getIntrinsicHeight();
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    needsLayout = true;
  }

}
