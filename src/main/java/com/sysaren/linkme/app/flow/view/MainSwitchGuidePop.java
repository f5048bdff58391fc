/*
 * A popup that closes when its home guide layout is clicked and then notifies a finish listener if
 * one is set.
 */
package com.sysaren.linkme.app.flow.view;

import android.view.View;
import android.widget.PopupWindow;

import com.sysaren.linkme.app.flow.R;

public class MainSwitchGuidePop extends PopupWindow implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored, and the listener call is skipped when none is
        // set.
        switch ((v.getId())) {
            case R.id.ll_guide_home_pop:
                dismiss();
                if (finishListener != null) {
                    finishListener.onCardGuideFinish();
                }
                break;
        }
    }

    private OnCardGuideFinishListener finishListener;

    public interface OnCardGuideFinishListener {
        void onCardGuideFinish();
    }
}
