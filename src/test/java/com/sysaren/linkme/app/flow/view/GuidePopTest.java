/*
 * Drives the click handlers of the two guide popups with bare Views that carry the ids the
 * handlers check, each created on a Robolectric activity. The first tap must start
 * MoreFlowAppActivity, read from the activity shadow's next started intent. The second must store
 * "showed" under key_key_main_of_guide in the flow_name_sharepre preference.
 */
package com.sysaren.linkme.app.flow.view;

import android.app.Activity;
import android.view.View;

import com.sysaren.linkme.app.flow.FlowTestBase;
import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.ui.MoreFlowAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The guide popups' taps: the more-apps link opens its screen, the scope guide stores that it was shown. */
public class GuidePopTest extends FlowTestBase {
    @Test
    public void guideTapsOpenMoreAppsAndStoreScopeGuideShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View link = new View(activity);
        link.setId(R.id.tv_more_guide_popu);
        new FlowOpenGuidePop().onClick(link);
        assertEquals(MoreFlowAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View scope = new View(activity);
        scope.setId(R.id.ll_guide_scope_pop);
        new MainScopeGuidePop().onClick(scope);
        // The empty default makes a missing entry fail the check rather than return null.
        assertEquals("showed", FlowHelper.getStorageContract(activity)
                .getSharedPreference(activity, "flow_name_sharepre").get("key_key_main_of_guide", ""));
    }
}
