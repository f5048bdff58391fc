/*
 * Tests that open AlertDialogActivity from the intents DialogUtil starts, or from intents built by
 * hand the way ApkMgr builds them. Each test reads the visible dialog texts, clicks buttons by
 * their text and then checks that the activity finishes, what the flow preferences hold and which
 * activity started next. The CMS config is loaded first because dialog texts such as the
 * FLOW_UDP_GUIDE value come from config items. The UDP notice's counter and its don't-remind flag
 * are stored under "udp_" + PKG.
 */
package com.sysaren.linkme.app.flow.ui.customer;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sysaren.linkme.app.flow.FlowTestBase;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.util.DialogUtil;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alert dialogs the module opens from non-activity contexts. */
public class AlertDialogActivityTest extends FlowTestBase {
    /**
     * Keys the UDP notice preference as "udp_" + PKG.
     */
    private static final String PKG = "com.linkme.sample.video";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        boolean[] loaded = {false};
        ILibBisCmsContract.Factory.getSingleInstance().loadFlow(ok -> loaded[0] = ok);
        waitFor(() -> loaded[0]);
    }

    /** Opens the alert the module just started; null when it closed without a dialog. */
    private AlertDialogActivity open() {
        // Consumes the next started activity and fails unless it targets AlertDialogActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    private static AlertDialogActivity open(Intent intent) {
        // Resetting first keeps getLatestDialog from returning a dialog left by an earlier
        // activity; a null there then means this activity showed none.
        ShadowDialog.reset();
        // setup runs create, start and resume, which is when the dialog appears.
        return Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or it is not showing; otherwise the texts found under its
        // decor view.
        return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the dialog's view with this text and lets the dismissal run. */
    private static void click(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // performClick returns true only when a click listener ran, so a text with no listener
        // fails the test.
        assertTrue("no " + text, button != null && button.performClick());
        // Dismissal and finish are posted to the main looper, so it is idled before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // A depth-first search for the first shown TextView, buttons included, whose text matches
        // exactly; hidden views with the same text are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void alertTypesShowTheirDialogAndFinishWhenDismissed() {
        DialogUtil.startAlertDialogActivity(app, "服务器异常,请稍后重试");     // type 1
        // Peeking does not consume the intent, so open() still finds it; type 1 asks for a single
        // button.
        assertTrue(shadowOf(app).peekNextStartedActivity().getBooleanExtra("isSingleBt", false));
        AlertDialogActivity activity = open();
        assertEquals(List.of("提示", "×", "服务器异常,请稍后重试", "知道了"), dialogTexts());
        click("知道了");
        assertTrue(activity.isFinishing());

        DialogUtil.startAlert(app, 2, PKG);                              // type 2, first time
        activity = open();
        // On first use, type 2 shows the FLOW_UDP_GUIDE text.
        assertTrue(dialogTexts().contains(FlowHelper.getConfigItem(ConfigConstant.Column.FLOW_UDP_GUIDE).cfgValue));
        click("知道了");
        // After the first showing the stored value is "1|-1"; the next test continues from that
        // value.
        assertEquals("1|-1", FlowHelper.getFlowPrefs(app).get("udp_" + PKG, ""));
        assertTrue(activity.isFinishing());

        // ApkMgrTest checks that ApkMgr starts type 3, so here the intent is built directly.
        activity = open(new Intent(app, AlertDialogActivity.class).putExtra("type", 3));  // type 3, as ApkMgr opens it
        assertTrue(dialogTexts().containsAll(List.of("当前已切换到移动网络，继续下载将消耗手机数据流量，是否继续下载？", "暂停下载", "继续下载")));
        click("暂停下载");
        assertTrue(activity.isFinishing());

        DialogUtil.startAlert(app, 4, "您的平安流量暂时无法使用");            // type 4
        activity = open();
        click("立即反馈");
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(ActionItemActivity.class.getName(), help.getComponent().getClassName());
        // The feedback button opens ActionItemActivity at the server's help page through the
        // param_url extra.
        assertEquals(server.baseUrl() + "/h5/help", help.getStringExtra("param_url"));
        assertTrue(activity.isFinishing());
    }

    /** UDP notice: "continue" counts up, "don't remind" is stored, after which no dialog shows. */
    @Test
    public void udpNoticeCountsAndStopsAfterDontRemind() {
        // Seeds the value as if the notice had been shown once.
        FlowHelper.getFlowPrefs(app).put("udp_" + PKG, "1|-1");
        DialogUtil.startAlert(app, 2, PKG);
        open();
        click("继续使用");
        assertEquals("2|-1", FlowHelper.getFlowPrefs(app).get("udp_" + PKG, ""));

        DialogUtil.startAlert(app, 2, PKG);
        open();
        click("不再提醒");
        // "Continue" raised the counter from 1 to 2; "don't remind" raises it to 3 and sets the
        // flag to 1.
        assertEquals("3|1", FlowHelper.getFlowPrefs(app).get("udp_" + PKG, ""));

        DialogUtil.startAlert(app, 2, PKG);
        AlertDialogActivity activity = open();
        // With the flag set no dialog appears, and the activity finishes on its own.
        assertNull(dialogTexts());
        assertTrue(activity.isFinishing());
    }

    /** The download dialog closes itself when WiFi connects (bus 13), not on other network news. */
    @Test
    public void downloadDialogClosesWhenWifiConnects() {
        AlertDialogActivity activity = open(new Intent(app, AlertDialogActivity.class).putExtra("type", 3));
        Bundle mobile = new Bundle();
        mobile.putBoolean("wifi_connect_info_id", false);
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(13, mobile));
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(13, null));
        shadowOf(Looper.getMainLooper()).idle();
        // A bus 13 event with WiFi false and one with no extras both leave the dialog open.
        assertFalse(activity.isFinishing());
        Bundle wifi = new Bundle();
        wifi.putBoolean("wifi_connect_info_id", true);
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(13, wifi));
        shadowOf(Looper.getMainLooper()).idle();
        // Only a WiFi connection closes the download prompt.
        assertTrue(activity.isFinishing());
    }
}
