/*
 * Animates an awake egg scene: a cloud drifts right to left between two edge masks, a star turns
 * and swells once per cycle, and a SparkleLayer is stepped each frame. One linear animator runs 0
 * to 1001 over 15 seconds, repeating, and updateFrame receives ten times its value, so time runs
 * from 0 to 10010. Layout is lazy: onSizeChanged sets needsLayout, onDraw translates to the center
 * and calls layoutViews, and updateFrame does nothing until that first layout has created
 * cloudRect.
 */
package com.sysaren.linkme.app.flow.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.util.DpConverter;

public class FlowEggOpenView extends View {

  private DpConverter dp;
  private Drawable background;
  private Drawable eggBody;
  private Drawable star;
  private Drawable stars;
  private Drawable cloudMaskLeft;
  private Drawable cloudMaskRight;
  private Drawable cloud;

  private ValueAnimator animator;
  private Interpolator interpolator;
  private SparkleLayer sparkles;

  private Rect cloudRect;
  private Rect starRect;
  private Point starCenter;
  private float starRotation = 0f;
  private float offsetX = -8.5f;
  private float offsetY = 6f;
  private boolean needsLayout = false;

  public FlowEggOpenView(Context context) {
    this(context, null);
  }

  public FlowEggOpenView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FlowEggOpenView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    dp = new DpConverter(getContext());

    offsetX = dp.dpToPx(offsetX);
    offsetY = dp.dpToPx(offsetY);

    background = getResources().getDrawable(R.mipmap.picbg);
    eggBody = getResources().getDrawable(R.mipmap.eggboy3);
    star = getResources().getDrawable(R.mipmap.star);
    stars = getResources().getDrawable(R.mipmap.stars);
    cloud = getResources().getDrawable(R.mipmap.cloud);
    cloudMaskLeft = getResources().getDrawable(R.mipmap.cloudmask_left);
    cloudMaskRight = getResources().getDrawable(R.mipmap.cloudmask_right);
    sparkles = new SparkleLayer(getContext());
    setupAnimator();
  }

  private void setupAnimator() {
    interpolator = new DecelerateInterpolator();
    // Values are multiplied by 10 in the listener, giving times 0 to 10010 in steps of 10.
    animator = ValueAnimator.ofInt(0, 1001);
    animator.setDuration(15000);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setRepeatMode(ValueAnimator.RESTART);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) FlowEggOpenView.this.animator.getAnimatedValue();
        updateFrame(value * 10);
      }
    });
    // Linear timing keeps the cloud's speed constant across the cycle.
    animator.setInterpolator(new LinearInterpolator());
  }

  private void layoutViews() {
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

    int left = (int) (-w / 2 + offsetY);
    int top = (int) (-h / 2 + offsetX);
    Rect eggRect = new Rect(left, top, left + w, top + h);

    background.setBounds(bgRect);
    eggBody.setBounds(eggRect);


    // SparkleLayer gets a point 3dp right of the egg's left edge and 35dp above its bottom, plus a
    // third value of 3dp.
    sparkles.setup((int) (left + dp.dpToPx(3)), (int) (eggRect.bottom - dp.dpToPx(35)), (int) dp.dpToPx(3));


    // The star's top-left corner is 28dp right of and 30dp above the center; starCenter is kept as
    // the pivot for rotation and scaling.
    left = (int) dp.dpToPx(28);
    top = (int) -dp.dpToPx(30);
    starCenter = new Point(left + star.getIntrinsicWidth() / 2, top + star.getIntrinsicHeight() / 2);
    starRect = new Rect(left, top, left + star.getIntrinsicWidth(), top + star.getIntrinsicHeight());
    star.setBounds(starRect);

    // The stars are centered horizontally with their bottom edge on the view's center line.
    Rect starsRect = new Rect(
        -stars.getIntrinsicWidth() / 2,
        -stars.getIntrinsicHeight(),
        stars.getIntrinsicWidth() / 2,
        0
    );
    stars.setBounds(starsRect);

    top = (int) (bgRect.top + dp.dpToPx(5));
    // In centered coordinates getWidth()/2 is the right edge, so the cloud starts just off the
    // right side, 5dp below the background's top.
    cloudRect = new Rect(
        getWidth() / 2,
        top,
        getWidth() / 2 + cloud.getIntrinsicWidth(),
        top + cloud.getIntrinsicHeight()
    );
    cloud.setBounds(cloudRect);

    // The masks are pinned to the left and right view edges at the cloud's height.
    Rect leftMaskRect = new Rect(
        -getWidth() / 2,
        top,
        -getWidth() / 2 + cloudMaskLeft.getIntrinsicWidth(),
        top + cloudMaskLeft.getIntrinsicHeight()
    );
    cloudMaskLeft.setBounds(leftMaskRect);

    Rect rightMaskRect = new Rect(
        getWidth() / 2 - cloudMaskRight.getIntrinsicWidth(),
        top,
        getWidth() / 2,
        top + cloudMaskRight.getIntrinsicHeight()
    );
    cloudMaskRight.setBounds(rightMaskRect);
  }

  public void startAnimation() {
    if (!animator.isRunning()) {
      animator.start();
    }
  }

  public void stopAnimation() {
    animator.cancel();
  }

  public void restartSparkles() {
    sparkles.restart();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.translate(getWidth() / 2, getHeight() / 2);
    layoutViews();
    background.draw(canvas);
    eggBody.draw(canvas);
    stars.draw(canvas);
    // Drawable.setBounds copies the rectangle, so the edited cloudRect and starRect must be
    // reapplied on each draw.
    cloud.setBounds(cloudRect);
    cloud.draw(canvas);
    // The masks are drawn after the cloud so they cover it at the view's edges.
    cloudMaskLeft.draw(canvas);
    cloudMaskRight.draw(canvas);
    if (starRotation != 0) {
      // Rotates around starCenter, with starRect centered on the new origin by placeStar, then
      // undoes rotation and translation in reverse order so later drawing is unaffected.
      canvas.translate(starCenter.x, starCenter.y);
      canvas.rotate(starRotation);
      star.setBounds(starRect);
      star.draw(canvas);
      canvas.rotate(-starRotation);
      canvas.translate(-starCenter.x, -starCenter.y);
    } else {
      star.setBounds(starRect);
      star.draw(canvas);
    }
    sparkles.draw(canvas);
  }

  private void updateFrame(int time) {
    if (cloudRect == null) return;
    // Update cloud position
    placeCloud(time / 10000f);

    // Move star
    if (3700 <= time && time < 4000) {
      // From 3700 to 4000 the star eases to 90 degrees and 1.5 times its size; from just after
      // 4000 to 5000 it shrinks linearly back to size 1, unrotated. At exactly 4000 neither branch
      // runs and the star keeps its last rect.
      float t = interpolator.getInterpolation((time - 3700) / 300f);
      starRotation = t * 90f;
      placeStar(1f + t * 0.5f, starRotation);
    } else if (4000 < time && time <= 5000) {
      starRotation = 0f;
      float t = (time - 4000) / 1000f;
      placeStar(1.5f + t * -0.5f, starRotation);
    }

    sparkles.update(time);
    invalidate();
  }

  private void placeStar(float scale, float rotation) {
    if (starRect == null) return;

    int cx = 0;
    int cy = 0;

    // While rotating, the canvas is already translated to the star's center
    if (rotation == 0) {
      cx = starCenter.x;
      cy = starCenter.y;
    }

    // With scale 1.5, a 40px star gets a 60px rect centered on (cx, cy).
    starRect.left =  (int) (cx - star.getIntrinsicWidth() * scale / 2);
    starRect.top =  (int)(cy - star.getIntrinsicHeight() * scale / 2);
    starRect.right =  (int) (cx + star.getIntrinsicWidth() * scale / 2);
    starRect.bottom =  (int)(cy + star.getIntrinsicHeight() * scale / 2);
  }

  private void placeCloud(float time) {
    int w = getWidth() / 2;
    // The time given here is time/10000, about 0 to 1.001, and moves the cloud one view width
    // leftward per unit; with width 1080 and time 0.5 its left edge is at 540 - 540 = 0, the
    // center.
    int left = w - (int) (getWidth() * time);
    if (cloudRect != null) {
      cloudRect.left = left;
      cloudRect.right = left + cloud.getIntrinsicWidth();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = background.getIntrinsicHeight();
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    needsLayout = true;
  }

}
