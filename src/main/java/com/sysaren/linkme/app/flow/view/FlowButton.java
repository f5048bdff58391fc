/*
 * Drives a three-state switch on views found under a given root: an off label, a spinning progress
 * image while turning on, and an on label in a green tint. Clicks on the switch view reach
 * onToggleClick, which shows the spinner and tells the listener which target was asked for; the
 * caller then sets the final state through setState. updateView maps the single state field to
 * text, color, visibility and the rotation animator.
 */
package com.sysaren.linkme.app.flow.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaren.linkme.app.flow.R;

public class FlowButton {
    private static final int DURATION_DEFAULT = 400;

    public static final int OFF = 0, TURNING_ON = 1, ON = 2;    //开关状态  初始--正在打开--已开启
    /**
     * labels[0] is shown in the OFF state and labels[1] in the ON state.
     */
    private static final String[] labels = {"\u70b9\u51fb\u5f00\u542f", "\u5df2\u5f00\u542f"};

    public interface OnStateListener {
        void onStateChanged(int state);
    }

    /**
     * Starts OFF; the constructor's updateView paints this look before any click.
     */
    private int state = OFF;
    private TextView textView;
    private ImageView progressView;
    private ObjectAnimator rotateAnimator;

    private OnStateListener stateListener;

    /**
     * The root must contain the text, progress and switch views; a listener should be set before
     * the first click, since onToggleClick calls it without a null check.
     */
    public FlowButton(View rootView) {
        textView = (TextView) rootView.findViewById(R.id.flow_egg_text);
        progressView = (ImageView) rootView.findViewById(R.id.flow_egg_progressBar);

        rootView.findViewById(R.id.switch_vpn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClick();
            }
        });
        updateView();
    }

    private void updateView() {
        switch (state) {
            case OFF:
                textView.setText(labels[0]);
                textView.setTextColor(Color.WHITE);
                textView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                stopRotation();
                break;
            case TURNING_ON:
                textView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                startRotation();
                break;
            case ON:
                textView.setText(labels[1]);
                textView.setTextColor(Color.rgb(7, 254, 191));
                textView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                stopRotation();
                break;
        }
    }

    /**
     * Built on first use and reused until stopRotation drops it; each full turn takes 400 ms at
     * constant speed and repeats forever.
     */
    private void startRotation() {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(progressView, "rotation", 0, 360);
            rotateAnimator.setDuration(DURATION_DEFAULT);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        }
        rotateAnimator.start();
    }

    /**
     * Cancel and clear, so the next startRotation builds a fresh animator starting from 0 degrees.
     */
    private void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * for switch
     */
    public void onToggleClick() {
        // TURNING_ON has no case, so clicks while the spinner shows do nothing. Both branches show
        // the spinner, but the listener gets the requested target: TURNING_ON when switching on,
        // OFF when switching off.
        switch (state) {
            case OFF:
                setState(TURNING_ON);
                stateListener.onStateChanged(TURNING_ON);
                break;
            case ON:
                setState(TURNING_ON);
                stateListener.onStateChanged(OFF);
                break;
        }
    }

    public void setState(int state) {
        // Repeated calls with the current state are ignored, so the view and animator change only
        // on a real transition.
        if (this.state != state) {
            this.state = state;
            updateView();
        }
    }

    public void setStateListener(OnStateListener stateListener) {
        this.stateListener = stateListener;
    }
}
