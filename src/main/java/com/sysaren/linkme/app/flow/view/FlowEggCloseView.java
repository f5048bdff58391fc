/*
 * Animates a sleeping egg scene: one repeating 4000ms animator passes a time value from 0 to 4000
 * to updateFrame, which stretches the egg between 1000 and 2500 and eases it back by 2800, and
 * grows and fades a big zzz from 1000 to 2500 and a small one from 2000 to 3500. layoutViews
 * computes base rectangles once on the first draw, relative to the view's center; updateFrame
 * edits working copies of them and drawAll pushes those into the drawables on every draw. Until
 * that first draw, updateFrame returns early.
 */
package com.sysaren.linkme.app.flow.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.util.DpConverter;

public class FlowEggCloseView extends View {

  private DpConverter dp;
  private Drawable background;
  private Drawable eggBody;
  private Drawable eggBottom;
  private Drawable bigZzz;
  private Drawable smallZzz;
  private Drawable moon;
  private Drawable star;
  private Drawable stars;
  private Rect backgroundBounds;
  private Rect eggBodyBounds;
  private Rect eggRect;
  private Rect eggBottomBounds;
  private Rect bigZzzBounds;
  private Rect smallZzzBounds;
  private Rect bigZzzRect;
  private Rect smallZzzRect;

  /**
   * Serves as both the end of the animated value range and the cycle length in milliseconds.
   */
  private int duration = 4000;
  private ValueAnimator animator;
  private Interpolator interpolator;
  private float offsetX = -8.5f;
  private float offsetY = 6f;

  public FlowEggCloseView(Context context) {
    this(context, null);
  }

  public FlowEggCloseView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FlowEggCloseView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    dp = new DpConverter(getContext());

    offsetX = dp.dpToPx(offsetX);
    offsetY = dp.dpToPx(offsetY);

    background = getResources().getDrawable(R.mipmap.picbg);
    eggBody = getResources().getDrawable(R.mipmap.eggboy_close);
    eggBottom = getResources().getDrawable(R.mipmap.eggboy_close_btm);
    bigZzz = getResources().getDrawable(R.mipmap.zzz1);
    smallZzz = getResources().getDrawable(R.mipmap.zzz2);
    moon = getResources().getDrawable(R.mipmap.moon);
    star = getResources().getDrawable(R.mipmap.star);
    stars = getResources().getDrawable(R.mipmap.stars);

    setupAnimator();
  }

  private void setupAnimator() {
    this.interpolator = new DecelerateInterpolator();
    animator = ValueAnimator.ofInt(0, duration);
    animator.setDuration(duration);
    animator.setRepeatMode(ValueAnimator.RESTART);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        updateFrame(value);
      }
    });
  }

  private void layoutViews() {
    // Runs once: backgroundBounds doubles as the done flag, so later size changes keep the first
    // layout.
    if (backgroundBounds != null) return;
    backgroundBounds = new Rect(
        -background.getIntrinsicWidth() / 2,
        -background.getIntrinsicHeight() / 2,
        background.getIntrinsicWidth() / 2,
        background.getIntrinsicHeight() / 2
    );

    // Left is shifted by offsetY and top by offsetX, both already in pixels.
    int eggLeft = (int) (-eggBody.getIntrinsicWidth() / 2 + offsetY);
    int eggTop = (int) (-eggBody.getIntrinsicHeight() / 2 + offsetX);
    int eggRight = eggLeft + eggBody.getIntrinsicWidth();
    // This local shadows the eggBottom field, hence this.eggBottom below.
    int eggBottom = eggTop + eggBody.getIntrinsicHeight();
    eggRect = new Rect(eggLeft, eggTop, eggRight, eggBottom);

    // Each base rectangle gets a mutable copy; animation edits the copy and reads the base for its
    // unscaled size and anchor.
    eggBodyBounds = new Rect(eggRect);
    eggBottomBounds = new Rect(
        eggRect.left,
        eggRect.bottom - this.eggBottom.getIntrinsicHeight(),
        eggRect.right,
        eggRect.bottom
    );

    // The big zzz starts 30dp left of the egg's right edge and 5dp below its top; the small one
    // below sits 3dp further left and 10dp lower.
    int left = (int) (eggRect.right - dp.dpToPx(30));
    int top = (int) (eggRect.top + dp.dpToPx(5));
    int right = left + bigZzz.getIntrinsicWidth();
    int bottom = top + bigZzz.getIntrinsicHeight();
    bigZzzRect = new Rect(left, top, right, bottom);
    bigZzzBounds = new Rect(bigZzzRect);

    left = (int) (eggRect.right - dp.dpToPx(33));
    top = (int) (eggRect.top + dp.dpToPx(15));
    right = left + smallZzz.getIntrinsicWidth();
    bottom = top + smallZzz.getIntrinsicHeight();
    smallZzzRect = new Rect(left, top, right, bottom);
    smallZzzBounds = new Rect(smallZzzRect);

    // Both zzz images start invisible; updateFrame sets their alpha from then on.
    bigZzz.setAlpha(0);
    smallZzz.setAlpha(0);

    int w = stars.getIntrinsicWidth() / 2;
    int h = stars.getIntrinsicHeight() / 2;
    Rect sRect = new Rect(-w, -h, w, h);
    stars.setBounds(sRect);

    // The moon sits left of the centered stars with a 4dp gap and top edges aligned; the single
    // star's top-left corner is 20dp left of the stars' left edge and 10dp above their bottom
    // edge.
    left = (int) (sRect.left - moon.getIntrinsicWidth() - dp.dpToPx(4));
    top = sRect.top;
    Rect mRect = new Rect(left, top, left + moon.getIntrinsicWidth(), top + moon.getIntrinsicHeight());
    moon.setBounds(mRect);

    left = (int) (sRect.left - dp.dpToPx(20));
    top = (int) (sRect.bottom - dp.dpToPx(10));
    Rect starRect = new Rect(left, top, left + star.getIntrinsicWidth(), top + star.getIntrinsicHeight());
    star.setBounds(starRect);
  }


  /**
   * Keeps the egg's bottom edge fixed and grows it upward, centering the new width on offsetY; a
   * 100x120 egg at scale 1.05 by 1.1 becomes 105 wide and 132 tall. The bottom overlay follows
   * only horizontally.
   */
  private void scaleEgg(float eggScaleX, float eggScaleY) {
    float eggScaledW = eggRect.width() * eggScaleX;
    float eggScaledH = eggRect.height() * eggScaleY;
    eggBodyBounds.top = eggBodyBounds.bottom - (int) eggScaledH;
    eggBodyBounds.left = (int) (-eggScaledW / 2f + offsetY);
    eggBodyBounds.right = (int) (eggScaledW / 2f + offsetY);
    eggBottomBounds.left = eggBodyBounds.left;
    eggBottomBounds.right = eggBodyBounds.right;
  }

  /**
   * Anchors the image at its base rectangle's bottom-left corner, moved right by offsetX and up by
   * offsetY pixels (these parameters hide the fields of the same name), then scales width and
   * height out from that corner.
   */
  private void placeBigZzz(float bigZzzScale, int offsetX, int offsetY) {
    float scaledW = bigZzzRect.width() * bigZzzScale;
    float scaledH = bigZzzRect.height() * bigZzzScale;
    bigZzzBounds.left = bigZzzRect.left + offsetX;
    bigZzzBounds.bottom = bigZzzRect.bottom - offsetY;
    bigZzzBounds.right = (int) (bigZzzBounds.left + scaledW);
    bigZzzBounds.top = (int) (bigZzzBounds.bottom - scaledH);
  }

  private void placeSmallZzz(float smallZzzScale, int offsetX, int offsetY) {
    float scaledW = smallZzzRect.width() * smallZzzScale;
    float scaledH = smallZzzRect.height() * smallZzzScale;
    smallZzzBounds.left = smallZzzRect.left + offsetX;
    smallZzzBounds.bottom = smallZzzRect.bottom - offsetY;
    smallZzzBounds.right = (int) (smallZzzBounds.left + scaledW);
    smallZzzBounds.top = (int) (smallZzzBounds.bottom - scaledH);
  }

  private void setBigAlpha(float alpha) {
    bigZzz.setAlpha((int) (0xff * alpha));
  }

  private void setSmallAlpha(float alpha) {
    smallZzz.setAlpha((int) (0xff * alpha));
  }


  private void updateFrame(int time) {
    if (backgroundBounds == null) return;

    // Scale egg
    boolean stretch = 1000 <= time & time < 2500;
    boolean unStretch = 2500 <= time & time <= 2800;
    // The egg scale rises with ease-out to about 1.05 wide and 1.1 tall, then returns linearly
    // toward 1 over 300 units; outside these windows the last bounds stay as they are.
    if (stretch) {
      float stretchT = interpolator.getInterpolation((time - 1000) / 1500f);
      float eggScaleY = 1f + 0.100000024f * stretchT;
      float eggScaleX = 1f + 0.049999952f * stretchT;
      scaleEgg(eggScaleX, eggScaleY);
    } else if (unStretch) {
      float unStretchT = (time - 2500) / 300f;
      float eggScaleY = 1.1f + -0.100000024f * unStretchT;
      float eggScaleX = 1.05f + -0.049999952f * unStretchT;
      scaleEgg(eggScaleX, eggScaleY);
    }

    // Place big zzz
    if (1000 <= time && time < 2500) {
      float interpolatedTime = time - 1000;
      // Ease-out progress; at time 1750 the input 0.5 gives t 0.75, scale 0.975 and a shift of
      // 7.5dp.
      float t = interpolator.getInterpolation(interpolatedTime / 1500f);
      float bigZzzScale = 0.3f + 0.90000004f * t;
      int offsetX = (int) (t * dp.dpToPx(10));
      int offsetY = (int) (t * dp.dpToPx(10));
      placeBigZzz(bigZzzScale, offsetX, offsetY);
    }

    // Big zzz alpha
    if (1000 <= time && time < 2000) {
      setBigAlpha(1f);
    } else if (2000 <= time && time < 2500) {
      // Full opacity for the first 1000 units, then a linear fade: at 2250 alpha is 0.5, drawn as
      // 127.
      setBigAlpha(1f - (time - 2000) / 500f);
    } else {
      setBigAlpha(0f);
    }

    // Place small zzz
    if (2000 <= time && time < 3500) {
      // The same growth as the big zzz, starting 1000 later with half the shift.
      float interpolatedTime = time - 2000;
      float t = interpolator.getInterpolation(interpolatedTime / 1500f);
      float smallZzzScale = 0.3f + 0.90000004f * t;
      int offsetX = (int) (t * dp.dpToPx(5));
      int offsetY = (int) (t * dp.dpToPx(5));
      placeSmallZzz(smallZzzScale, offsetX, offsetY);
    }

    // Small zzz alpha
    if (2000 <= time && time < 3000) {
      setSmallAlpha(1f);
    } else if (3000 <= time && time < 3500) {
      setSmallAlpha(1f - (time - 3000) / 500f);
    } else {
      setSmallAlpha(0f);
    }
    invalidate();
  }


  public void startAnimation() {
    // Starting only when idle keeps repeated calls from restarting the cycle.
    if (!animator.isRunning()) {
      animator.start();
    }
  }

  public void stopAnimation() {
    animator.cancel();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.translate(getWidth() / 2, getHeight() / 2);
    drawAll(canvas);
  }

  private void drawAll(Canvas canvas) {
    layoutViews();
    // Drawable.setBounds copies the rectangle, so bounds edited by updateFrame must be reapplied
    // on every draw to take effect.
    background.setBounds(backgroundBounds);
    background.draw(canvas);
    eggBody.setBounds(eggBodyBounds);
    eggBody.draw(canvas);
    eggBottom.setBounds(eggBottomBounds);
    eggBottom.draw(canvas);
    bigZzz.setBounds(bigZzzBounds);
    bigZzz.draw(canvas);
    smallZzz.setBounds(smallZzzBounds);
    smallZzz.draw(canvas);
    // Moon, star and stars keep the fixed bounds set in layoutViews.
    moon.draw(canvas);
    star.draw(canvas);
    stars.draw(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Height is always the background's intrinsic height, whatever the parent allows.
    int height = background.getIntrinsicHeight();
    setMeasuredDimension(width, height);
  }

}
