/*
 * Drives an on/off switch drawn inside a given root view through three states: 0 off, 1 in
 * progress, 2 on. Off and on show a coloured text label; in progress hides the text and spins an
 * icon. A click on the switch view moves to state 1 and reports the requested state to the
 * listener. The listener's owner later calls setState with the outcome, and updateView redraws
 * only when the state actually changes.
 */
package com.sysaren.linkme.app.flow.uiflow.customer;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaren.linkme.app.flow.R;

public class FlowButton  {

    // 0: disabled, 1: connecting, 2: connected
    private int state = 0;
    private TextView statusText;
    private ImageView progressIcon;

    /**
     * Index 0 is shown in state 0, index 1 in state 2.
     */
    private String[] labels = {"点击开启","已开启"};
    private ObjectAnimator rotateAnimator;

    private OnStateListener stateListener;

    public FlowButton(View rootView){
        statusText = (TextView)rootView.findViewById(R.id.flow_egg_text);
        progressIcon = (ImageView) rootView.findViewById(R.id.flow_egg_progressBar);
        View switchView = rootView.findViewById(R.id.switch_vpn_view);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked();
            }
        });
        // The first render runs while rotateAnimator is null, so stopRotation has nothing to
        // cancel.
        updateView();
    }

    private void updateView(){

        switch (state){
            case 0:
                statusText.setText(labels[0]);
                statusText.setTextColor(Color.WHITE);
                statusText.setVisibility(View.VISIBLE);
                progressIcon.setVisibility(View.GONE);

                stopRotation();
                break;
            case 1:
                statusText.setVisibility(View.GONE);
                progressIcon.setVisibility(View.VISIBLE);

                startRotation();
                break;
            case 2:
                statusText.setText(labels[1]);
                statusText.setTextColor(Color.rgb(7,254,191));
                statusText.setVisibility(View.VISIBLE);
                progressIcon.setVisibility(View.GONE);

                stopRotation();
                break;
        }
    }

    private void startRotation(){

        if(rotateAnimator == null){
            // One full turn every 400 ms at constant speed, repeating until cancelled.
            rotateAnimator = ObjectAnimator.ofFloat(progressIcon,"rotation",0, 360);

            rotateAnimator.setDuration(400);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }
        rotateAnimator.start();
    }
    private void stopRotation(){

        // The animator is cancelled and dropped, and the next start builds a new one.
        if(rotateAnimator != null){
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * From state 2 the listener is asked for 0, and from state 0 for 1. Clicks in state 1 do
     * nothing, so repeated taps while in progress send no more requests. A listener must be set
     * before the first click.
     */
    public void onButtonClicked(){
        switch (state){
            case 2:
                setState(1);
                stateListener.onStateChanged(0);
                break;
            case 0:
                setState(1);
                stateListener.onStateChanged(1);
                break;
        }
    }

    public void setStateListener(OnStateListener stateListener){
        this.stateListener = stateListener;
    }

    /**
     * An unchanged state returns early, so the spinner is not restarted. Values other than 0, 1
     * and 2 are stored, but updateView draws nothing new for them.
     */
    public void setState(int state){
        if(this.state == state){
            return;
        }
        this.state = state;
        updateView();
    }

    public interface OnStateListener{
        public void onStateChanged(int state);
    }
}
