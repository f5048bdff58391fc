/*
 * Lays out, rotates and draws two mirrored hand images with a cover image over them. setScale
 * converts dp sizes to pixels and picks a pose. animateTo moves the hands between a raised,
 * 56%-size pose turned 78° (progress 0) and a lowered, full-size, unturned pose (progress 1).
 * applyAnimation snaps to the lowered pose and sets the angle from a factor. draw paints with the
 * bounds, pivots and angle left by the last of these calls.
 */
package com.sysaren.linkme.app.flow.uiflow.customer.togepi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.util.DensityConverter;

public class TogepiHands {
    private int handOffsetX = -64;
    private Point handPosition = new Point();
    private Point handBasePosition = new Point();
    private float handRise = 10.0f;

    private float handRotation = 0.0f;
    private float rotationStart = 78.0f;
    private float rotationDelta = 0.0f - rotationStart;
    private float progress = 0.0f;
    private float progressThreshold = 0.56f;

    /**
     * The layout size factor runs from progressThreshold up to progressThreshold + progressSpan.
     */
    private float progressSpan = 1- progressThreshold;

    private float rotationBase = 0.0f;
    private float rotationRange = -80.0f;


    private Point rightPivotOffset = new Point();
    private Point leftPivotOffset = new Point();

    private Point rightPivot = new Point();
    private Point leftPivot = new Point();

    private Rect leftHandBounds = new Rect();
    private Rect rightHandBounds = new Rect();

    private DensityConverter dpConverter;

    private Drawable leftHandDrawable;
    private Drawable rightHandDrawable;
    private float leftHandWidth, leftHandHeight;
    private float rightHandWidth, rightHandHeight;

    private Drawable handCoverDrawable;

    private float scale = 1f;

    public TogepiHands(Context context) {
        dpConverter = new DensityConverter(context);

        leftHandDrawable = context.getResources()
                .getDrawable(R.mipmap.togepi_hand_left);
        rightHandDrawable = context.getResources()
                .getDrawable(R.mipmap.togepi_hand_right);
        handCoverDrawable = context.getResources()
                .getDrawable(R.mipmap.hand_cover);
    }

    private void resetLayout(int status) {
        this.handRise = dpConverter.toPx(26 * scale);

        this.handPosition.set((int)dpConverter.toPx(32 * scale), (int)dpConverter.toPx(0));
        // The base position sits handRise above handPosition (y = 0), so at base the hands' top
        // edges are 26 dp × scale above the origin.
        this.handBasePosition.set(this.handPosition.x, (int)(this.handPosition.y - this.handRise));
        this.handOffsetX = (int)dpConverter.toPx(-64 * scale);

        this.rightPivotOffset.set((int)dpConverter.toPx(28 * scale), (int)(dpConverter.toPx(-4) * scale));
        this.leftPivotOffset.set((int)dpConverter.toPx(-28 * scale), (int)(dpConverter.toPx(-4)*scale));

        // The cover is centred on x = 0, with its top 26 dp × scale above the origin.
        int coverTop = (int)dpConverter.toPx(-26*scale);
        int coverWidth = (int) (handCoverDrawable.getIntrinsicWidth() * scale);
        int coverHeight = (int) (handCoverDrawable.getIntrinsicHeight() * scale);
        Rect rect = new Rect(-coverWidth/2, coverTop, coverWidth/2, coverTop + coverHeight);
        handCoverDrawable.setBounds(rect);

        // Lays out for the new scale first, because animateTo reads its pivots from the current
        // bounds before it lays out again.
        layoutHands(handBasePosition, progressThreshold);

        if (status == 0) {
            animateTo(0, 0);
        } else {
            animateTo(1, 0);
        }

    }

    //apply animation to the hands
    public void applyAnimation(float factor) {
        // Snaps once to full size at the lowered position (base + rise, y = 0). Later calls only
        // change the angle.
        if (progress != 1) {
            progress = 1;
            handPosition.y = (int) (handBasePosition.y + handRise);

            layoutHands(handPosition, progress);
        }

        rightPivot.set(rightPivotOffset.x, leftPivotOffset.y);
        leftPivot.set(leftPivotOffset.x, leftPivotOffset.y);

        // Example: factor 0.5 gives -40°, which draw applies as -40° to the right hand and +40° to
        // the left.
        handRotation = rotationBase + rotationRange * factor;
    }

    public void setScale(float scale, int status) {
        this.scale = scale;
        resetLayout(status);
    }

    /**
     * Each hand is turned about its pivot by moving the pivot to the origin, rotating and moving
     * back. The left hand uses the opposite angle, and the cover is drawn last so it lies over
     * both.
     */
    public void draw(Canvas canvas, int status) {
        canvas.save();
        canvas.translate(rightPivot.x, rightPivot.y);
        canvas.rotate(handRotation);
        canvas.translate(-rightPivot.x, -rightPivot.y);
        rightHandDrawable.setBounds(rightHandBounds);
        rightHandDrawable.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(leftPivot.x, leftPivot.y);
        canvas.rotate(-handRotation);
        canvas.translate(-leftPivot.x, -leftPivot.y);
        leftHandDrawable.setBounds(leftHandBounds);
        leftHandDrawable.draw(canvas);
        canvas.restore();

        handCoverDrawable.draw(canvas);
    }

    /**
     * Sizes are minimum size × factor × scale. The right hand's top-left goes to point, and the
     * left hand's left edge goes to point.x + handOffsetX - rightHandWidth. With equal widths W,
     * the hands span 32 dp to 32 dp + W and -32 dp - W to -32 dp (times scale), mirrored across x
     * = 0.
     */
    public void layoutHands(Point point, float factor) {
        // right hand
        this.rightHandWidth =
                this.rightHandDrawable.getMinimumWidth() * factor * this.scale;
        this.rightHandHeight =
                this.rightHandDrawable.getMinimumHeight() * factor * this.scale;

        this.leftHandWidth =
                this.leftHandDrawable.getMinimumWidth() * factor * this.scale;
        this.leftHandHeight =
                this.leftHandDrawable.getMinimumHeight() * factor * this.scale;

        this.rightHandBounds.set(0, 0, (int) this.rightHandWidth, (int) this.rightHandHeight);
        this.rightHandBounds.offsetTo(point.x, point.y);

        this.leftHandBounds.set(0, 0, (int) this.leftHandWidth, (int) this.leftHandHeight);
        this.leftHandBounds.offsetTo((int) (point.x + this.handOffsetX - this.rightHandWidth), point.y);
    }

    public void animateTo(float progress, int status) {
        // When the size factor already sits at the raised end with status 0, or at the lowered end
        // with status 1, the request is forced to that end.
        if (this.progress == this.progressThreshold && status == 0) {
            progress = 0f;
        }

        if (this.progress == this.progressThreshold + this.progressSpan && status == 1) {
            progress = 1f;
        }

        // Example: progress 0.5 gives y = base + rise/2, a size factor of 0.78 and an angle of
        // 39°.
        this.handPosition.y = (int) (this.handBasePosition.y + this.handRise * progress);
        this.progress = this.progressThreshold + this.progressSpan * progress;
        this.handRotation = this.rotationStart + this.rotationDelta * progress;
        // Pivots come from the previous layout's bounds, since layoutHands runs afterwards. The
        // right hand turns about its top-left corner and the left about its top-right.
        this.rightPivot.set(this.rightHandBounds.left, this.rightHandBounds.top);
        this.leftPivot.set(this.leftHandBounds.right, this.leftHandBounds.top);

        layoutHands(this.handPosition, this.progress);
    }
}
