/*
 * Holds the eye drawables of the character and picks which one to draw, and where, for each
 * animation fraction. setScale converts the swing distances and eye size to pixels and centres
 * eyeBounds near the origin. Three frame methods each map a fraction onto their own timeline:
 * looking around, smiling and fading. drawEyes draws the current drawable only while eyeState is
 * not 0. Until setScale runs, eyeBounds is an empty rect.
 */
package com.sysaren.linkme.app.flow.uiflow.customer.togepi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.util.DensityConverter;

public class TogepiEyes {

    /**
     * Swing distances in dp; updateSizes multiplies them by scale and converts them to pixels.
     */
    private final int swingLeft = 16;// 眼动的左边界
    private final int swingRight = 32;// 眼动的右边界
    private final int swingCenter = 16;

    // 0: eyes hidden, 2: eyes shown
    private int eyeState = 0;
    private Drawable currentEye;
    private Drawable eyeNone;
    private Drawable eyeOpen;
    private Drawable eyeClosed;
    private Drawable eyeSmile;
    private Rect eyeBounds = new Rect();
    private int eyeOffsetX;
    private int eyeOffsetY;
    /**
     * The pixel versions of the swing distances; the initial values are only used before the first
     * setScale.
     */
    private float leftShift = 16;
    private float rightShift = 32;
    private float returnShift = 16;
    private float scale = 1.0F;
    private final DensityConverter density;

    public TogepiEyes(Context context){
        Resources res =context.getResources();
        eyeOpen = res.getDrawable(R.mipmap.togepi_eye_open);
        eyeClosed = res.getDrawable(R.mipmap.togepi_eye_close);
        eyeSmile = res.getDrawable(R.mipmap.togepi_eye_smile);
        eyeNone = res.getDrawable(R.mipmap.togepi_eye_none);
        currentEye = eyeClosed;
        density = new DensityConverter(context);
    }

    private void updateSizes() {
        leftShift = density.toPx(swingLeft * scale);
        rightShift = density.toPx(swingRight * scale);
        returnShift = density.toPx(swingCenter * scale);
        int width = (int) (eyeOpen.getIntrinsicWidth() * scale);
        int height = (int) (eyeOpen.getIntrinsicHeight() * scale);
        eyeOffsetX = -width / 2;
        // The eye is centred horizontally on the origin and vertically 15 scaled dp above it. For
        // a 40x20 eye at scale 1 and density 2, bounds are x -20..20, y -40..-20.
        eyeOffsetY = -(int) density.toPx(15 * scale) - height / 2;
        eyeBounds.set(eyeOffsetX, eyeOffsetY, eyeOffsetX + width, eyeOffsetY + height);
    }


    public void setScale(float scale) {
        this.scale = scale;
        updateSizes();
    }

    public void drawEyes(Canvas canvas){
        if(eyeState != 0){
            currentEye.setBounds(eyeBounds);
            currentEye.draw(canvas);
        }
    }

    /**
     * The fraction is stretched to frames 0..6.15. The eyes glance left over frames 0.2 to 0.5,
     * then blink. They move from -leftShift to -leftShift+rightShift over 2.2 to 2.8, blink again,
     * and come back from +returnShift to centre over 4.5 to 5.1. Frames between the listed ranges
     * keep the last drawable and position. For example, frame 0.35 is halfway through the first
     * glance, so the eye sits leftShift/2 left of centre.
     */
    public void applyLookAroundFrame(float fraction) {
        eyeState = 2;
        float frame = fraction * (2 * 3.075f);
        if (frame <= 0.2) {
            currentEye = eyeOpen;
        }
        else if (frame >= 0.2 && frame <= 0.5) {
            currentEye = eyeOpen;
            eyeBounds.offsetTo(eyeOffsetX - (int) (leftShift * ((frame - 0.2) / 0.3f)), eyeOffsetY);
        }
        else if (frame > 1.5 && frame <= 1.55) {
            currentEye = eyeClosed;
        }
        else if (frame > 1.55 && frame <= 1.6) {
            currentEye = eyeOpen;
        }
        else if (frame >= 2.2 && frame <= 2.8) {
            currentEye = eyeOpen;
            eyeBounds.offsetTo(eyeOffsetX + (int) (-leftShift + rightShift * ((frame - 2.2) / 0.6f)), eyeOffsetY);
        }
        else if (frame >= 3.8 && frame <= 3.85) {
            currentEye = eyeClosed;
        }
        else if (frame > 3.85 && frame <= 3.9) {
            currentEye = eyeOpen;
        }
        else if (frame >= 4.5 && frame <= 5.1) {
            currentEye = eyeOpen;
            eyeBounds.offsetTo(eyeOffsetX + (int) (returnShift - returnShift * ((frame - 4.5) / 0.6f)), eyeOffsetY);
        }
        else if (frame >= 6.1 && frame <= 6.15) {
            currentEye = eyeClosed;
        }
    }

    /**
     * The fraction is stretched to frames 0..1.8, and the eye is re-centred on every call. It
     * shows open until 0.3, smile to 0.6, open briefly to 0.7, smile to 1.7, then open.
     */
    public void applySmileFrame(float fraction) {
        eyeState = 2;
        float frame = 1.8f * fraction;
        eyeBounds.offsetTo(eyeOffsetX, eyeOffsetY);
        if (frame <= 0.3) {
            currentEye = eyeOpen;
        }
        else if (frame > 0.3 && frame <= 0.6) {
            currentEye = eyeSmile;
        }
        else if (frame > 0.6 && frame <= 0.7) {
            currentEye = eyeOpen;
        }
        else if (frame > 0.7 && frame <= 1.7) {
            currentEye = eyeSmile;
        }
        else if (frame > 1.7) {
            currentEye = eyeOpen;
        }
    }
    /**
     * The fraction is used directly. Values above 0.6 show the empty eye and set eyeState to 0, so
     * drawEyes stops drawing. This method never sets eyeState back to 2, so lower values only swap
     * the drawable.
     */
    public void applyFadeFrame(float fraction) {
        eyeBounds.offsetTo(eyeOffsetX, eyeOffsetY);
        float frame = fraction;
        if (frame <= 0.3) {
            currentEye = eyeOpen;
        }
        else if (frame > 0.3 && frame <= 0.6) {
            currentEye = eyeClosed;
        }
        else if (frame > 0.6 && frame <= 1.0f) {
            currentEye = eyeNone;
            eyeState = 0;
        }
    }

}
