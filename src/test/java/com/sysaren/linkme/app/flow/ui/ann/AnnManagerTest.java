package com.sysaren.linkme.app.flow.ui.ann;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysaren.linkme.app.flow.FlowTestBase;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.ui.appflowlist.PinganFlowPresenter;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.storage.ISharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Which announcement each sign-in / VPN / preference state picks, and the sticky price and tip states. */
public class AnnManagerTest extends FlowTestBase {
    private Activity activity;
    private AnnView view;
    private AnnManager manager;
    private ISharedPreference prefs;

    @Before
    public void setUp() throws Exception {
        // lastState decides whether a state counts as new, and only a new state expands the bar;
        // resetting it lets the first updateAnn expand.
        AnnManager.lastState = 0;
        // The CMS config must be loaded before any announcement text can be resolved.
        loadCms();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new AnnView(activity);
        manager = new AnnManager(view);
        prefs = FlowHelper.getFlowPrefs(activity);
        // WiFi starts disconnected, which is what makes the not-WiFi state 12 reachable.
        wifi(false);
    }

    @After
    public void tearDown() {
        AnnManager.lastState = 0;
        PinganFlowPresenter.storeFlow = 0;
        // Puts the VPN back into the state the tests start from, so the running-VPN branch does
        // not leak into the next test.
        vpn(20011);
    }

    private static void loadCms() throws Exception {
        boolean[] loaded = {false};
        ILibBisCmsContract.Factory.getSingleInstance().loadFlow(ok -> loaded[0] = ok);
        // Blocks until the load callback reports success.
        waitFor(() -> loaded[0]);
    }

    /** The VPN service reports this state (no start message, so no listener acts on it). */
    private static void vpn(int state) {
        ((ILibFlowContract.StandIn) ILibFlowContract.Factory.getInstance()).reportVpnState(state, "");
        // The VPN state reaches listeners through the main looper, so the looper is idled before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WiFi reads as connected only when connected is true; the network is marked available
        // either way.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /**
     * Returns the server's own JsonObject, so edits to it change what the next loadCms serves; a
     * missing column fails the test with its name.
     */
    private JsonObject cms(String column) {
        for (JsonElement e : server.data().getAsJsonArray("cms")) {
            if (column.equals(e.getAsJsonObject().get("column").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(column);
    }

    /** updateAnn shows this state with the text of this CMS column (or this fixed text). */
    private void expect(int state, String columnOrText) {
        manager.updateAnn();
        // Arguments starting with "FLOW_" name a CMS column whose adTitle is expected; anything
        // else is the literal text.
        String text = columnOrText.startsWith("FLOW_") ? cms(columnOrText).get("adTitle").getAsString() : columnOrText;
        assertEquals("state " + state, text, view.primaryText.getText().toString());
        assertEquals(state, manager.code);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void statePicksColumnFromSignInVpnAndPrefs() {
        expect(10, "FLOW_ANN_TECH_LOGIN");           // signed in, VPN off, fewer than 3 opens
        prefs.put("vpn_open_count", 2);
        expect(10, "FLOW_ANN_TECH_LOGIN");
        prefs.put("vpn_open_count", 3);
        // Three or more opens while not on WiFi switch to state 12.
        expect(12, "FLOW_ANN_TECH3_NOTWIFI_LOGIN");
        wifi(true);
        // With WiFi connected, three opens give state 11.
        expect(11, "FLOW_ANN_ACT");

        vpn(20009);
        prefs.put("vpn_open_count", 0);
        // 20009 is the running-VPN branch; with no opens recorded it gives state 13.
        expect(13, "FLOW_ANN_TECH1_LOGIN");
        prefs.put("vpn_open_count", 3);
        // Three opens while the VPN runs give a fixed text that comes from no CMS column.
        expect(14, "点亮悬浮球图标，免流量看得见");
        prefs.put("need_jump", true);
        // need_jump takes precedence over the open count and gives state 15.
        expect(15, "FLOW_ANN_ACT1_LOGIN");
        prefs.put("key_fw_switch", "open");
        // need_jump together with the switch set to "open" gives state 17; the switch alone gives
        // 16.
        expect(17, "FLOW_ANN_ACT2_LOGIN");
        prefs.put("need_jump", false);
        expect(16, "FLOW_ANN_TECH2_LOGIN");
        vpn(20008);                                   // only 20009 counts as running
        expect(11, "FLOW_ANN_ACT");

        signIn("");
        expect(2, "FLOW_ANN_NOLOGIN");                // signed out after a sign-in
    }

    /** The click reports the item and code shown; a state change expands the bar, a repeat does not. */
    @Test
    public void clickReportsShownItemAndOnlyNewStatesExpand() {
        // Captures the listener's three arguments so they can be checked after the click.
        Object[] clicked = new Object[3];
        manager.setOnAnnClickListener((item, str, code) -> {
            clicked[0] = item;
            clicked[1] = str;
            clicked[2] = code;
        });
        manager.updateAnn();
        assertTrue(view.expanded);
        // Collapsing by hand and then updating to the same state 10 shows that a repeated state
        // does not expand the bar again.
        view.collapseIfExpanded();
        manager.updateAnn();
        assertFalse("same state stays collapsed", view.expanded);
        // The secondary text also reports the click, with the shown item, the code as a string and
        // the code as an int.
        view.secondaryText.performClick();
        assertEquals("ann_tech", ((ConfigConstant.Item) clicked[0]).statisticId);
        assertEquals("10", clicked[1]);
        assertEquals(10, clicked[2]);

        prefs.put("vpn_open_count", 3);
        manager.updateAnn();
        // Three opens change the state to 12, which is new, so the bar expands again.
        assertTrue(view.expanded);
        view.primaryText.performClick();
        assertEquals("ann_tech3", ((ConfigConstant.Item) clicked[0]).statisticId);
        assertEquals(12, clicked[2]);
    }

    /** 18/19 by storehouse price, then 20/21 tips: each sticks through later updates. */
    @Test
    public void priceAndTipStatesStick() {
        // A price of 10 selects state 18 with the FLOW_NO_ANN_CK text.
        manager.showByPrice(10f);
        assertEquals(18, manager.code);
        assertEquals(cms("FLOW_NO_ANN_CK").get("adTitle").getAsString(), view.primaryText.getText().toString());
        signIn("");
        PinganFlowPresenter.storeFlow = 12f;
        // Even after sign-out, updateAnn stays in the price states: a storehouse flow of 12 gives
        // 18 and 9.99 gives 19.
        expect(18, "FLOW_NO_ANN_CK");                 // kept, picked again by the storehouse flow
        PinganFlowPresenter.storeFlow = 9.99f;
        expect(19, "FLOW_NO_ANN_BUY");

        manager.showCodeTip(7);                       // no text for other codes: nothing changes
        assertEquals(19, manager.code);
        manager.showCodeTip(20);
        // Tip 20 shows its fixed text, and the updateAnn inside expect keeps it.
        expect(20, "没有WiFi的时候记得来使用星云流量哦");
        manager.showCodeTip(21);
        expect(21, "星云流量已断开，请重新开启开关");        // 21 keeps its own text
    }

    /** A column without a title hides the bar and keeps the last code. */
    @Test
    public void columnWithoutTitleHidesBar() throws Exception {
        expect(10, "FLOW_ANN_TECH_LOGIN");
        // Removes state 12's title from the served data and reloads, so the next pick finds a
        // column with no title.
        JsonElement title = cms("FLOW_ANN_TECH3_NOTWIFI_LOGIN").remove("adTitle");
        loadCms();
        prefs.put("vpn_open_count", 3);
        manager.updateAnn();
        assertEquals(View.INVISIBLE, view.getVisibility());
        // The hidden bar keeps the last code shown, 10, rather than the one that failed.
        assertEquals(10, manager.code);
        cms("FLOW_ANN_TECH3_NOTWIFI_LOGIN").add("adTitle", title);
        loadCms();                                    // the CMS stand-in is process-wide
    }
}
