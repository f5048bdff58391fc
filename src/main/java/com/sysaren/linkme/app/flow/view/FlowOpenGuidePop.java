/*
 * A popup window that, when its guide link view is clicked, opens MoreFlowAppActivity and then
 * closes itself.
 */
package com.sysaren.linkme.app.flow.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.ui.MoreFlowAppActivity;

public class FlowOpenGuidePop extends PopupWindow implements View.OnClickListener{
    private Context context;

    @Override
    public void onClick(View v) {
        // Only the tv_more_guide_popu id is handled; clicks from any other view are ignored and
        // the popup stays open.
        switch ((v.getId())) {
            case R.id.tv_more_guide_popu:
                // The link's own context starts the screen.
                context = v.getContext();
                Intent intent = new Intent(context, MoreFlowAppActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
        }
    }

    public interface OnCardGuideFinishListener {
        void onCardGuideFinish();
    }
}
