/*
 * A popup that, when its guide layout is tapped, closes, records in shared preferences that the
 * main guide has been shown, and then notifies a finish listener if one is set.
 */
package com.sysaren.linkme.app.flow.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.lib.storage.ILibStorageContract;

public class MainScopeGuidePop extends PopupWindow implements View.OnClickListener{
    private Context context;

    @Override
    public void onClick(View v) {
        switch ((v.getId())) {
            case R.id.ll_guide_scope_pop:
                dismiss();
                context = v.getContext();
                ILibStorageContract sp = ILibStorageContract.Factory.getSingleInstance(context);
                // The preference name and key must match those used wherever this flag is read;
                // the stored string marks the guide as seen.
                sp.getSharedPreference(context, "flow_name_sharepre").put("key_key_main_of_guide", "showed");
                // The listener runs after the flag is written, so it can rely on the guide being
                // marked as shown.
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
