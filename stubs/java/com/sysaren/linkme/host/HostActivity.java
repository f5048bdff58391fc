/**
 * Stand-in for the host app that loads the bundle and shows MainFragment as its tab: a plain
 * host activity (the shared BasicActivity, which the module casts it to) whose content is one
 * FrameLayout holding the flow module's MainFragment.
 */
package com.sysaren.linkme.host;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.sysaren.linkme.app.flow.MainFragment;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

public class HostActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // A fixed id, so a fragment restored after recreation finds its container again.
        content.setId(android.R.id.tabcontent);
        setContentView(content);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(content.getId(), new MainFragment(), "flow_tab")
                    .commit();
        }
    }
}
