/*
 * Runs the flow tab inside HostActivity against the local FlowServer and checks what it shows,
 * requests and opens. started() collects every launched Intent, oldest first, across a whole test.
 * closeHost tears down the host and the presenter after each test and before each open. The later
 * tests build a PinganFlowPresenter on a plain activity with a recording proxy view. They swap its
 * private flowApiClient to feed it one order-state answer, while its other requests still reach
 * the server.
 */
package com.sysaren.linkme.app.flow;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sysaren.linkme.app.flow.contract.PinganFlowContract;
import com.sysaren.linkme.app.flow.manage.ApkMgr;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.response.BuyFlowStateResponse;
import com.sysaren.linkme.app.flow.ui.MoreFlowAppActivity;
import com.sysaren.linkme.app.flow.ui.appflowlist.PinganFlowPresenter;
import com.sysaren.linkme.app.flow.ui.model.FlowApiClient;
import com.sysaren.linkme.app.flow.util.FlowUtil;
import com.sysaren.linkme.host.HostActivity;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flow tab (MainFragment + PinganFlowPresenter) in its host: its jobs and the rules they rest on. */
public class FlowTabTest extends FlowTestBase {
    /**
     * Data string of the login Intent that session expiry opens.
     */
    private static final String LOGIN = "paxklinkme://open?page=login";
    private ActivityController<HostActivity> host;
    private Activity activity;
    private PinganFlowPresenter presenter;
    /**
     * Intents drained from the application shadow by started(), kept oldest first; only the
     * expired-session check clears them.
     */
    private final List<Intent> started = new ArrayList<>();
    /** Calls the recording view of presenter() got, as "name[args]". */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Also called by open, so the previous host is destroyed before a new one is built.
     */
    @After
    public void closeHost() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        if (presenter != null) {
            presenter.releaseListeners();
        }
    }

    /** Opens the host showing the flow tab for this user. */
    private void open(String user) {
        closeHost();
        signIn(user);
        host = Robolectric.buildActivity(HostActivity.class).setup();
        activity = host.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * isShown also needs every parent to be visible, so a badge inside a hidden section counts as
     * not shown.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    /** Every activity started so far, oldest first (the shadow hands out the newest first). */
    private List<Intent> started() {
        // Each Intent from the shadow is inserted at the same index, which turns newest-first into
        // oldest-first. For example, if C, B, A arrive, the list grows [C], [B, C], [A, B, C].
        int mark = started.size();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(mark, intent);
        }
        return started;
    }

    private int startedUri(String uri) {
        int n = 0;
        for (Intent intent : started()) {
            n += uri.equals(intent.getDataString()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Throws if nothing has been started yet, because the list is then empty.
     */
    private Intent lastStarted() {
        List<Intent> all = started();
        return all.get(all.size() - 1);
    }

    private String click(int id) {
        activity.findViewById(id).performClick();
        Intent intent = lastStarted();
        // Implicit Intents such as the login link are reported by their data string, and the rest
        // as class name plus param_url. A missing extra prints as null.
        return intent.getComponent() == null ? intent.getDataString()
                : intent.getComponent().getClassName() + " " + intent.getStringExtra("param_url");
    }

    @Test
    public void remainingFlowShownSignedOutZeroExpiredLogsIn() throws Exception {
        open("s-1001");
        // Account s-1001 has 350.5 MB remaining. The value is also stored, as the FlowUtil check
        // below shows.
        waitFor(() -> "350.5".equals(text(R.id.tv_flow_remain)));
        assertEquals("MB", text(R.id.tv_flow_remain_unit));
        assertEquals("s-1001", server.lastRequest("/flow/remain").get("jsessionid"));
        assertEquals(350.5f, FlowUtil.getFlowRemain(activity), 0f);

        signIn("");
        server.clearRequests();
        // Pausing and resuming the host makes the tab refresh; when signed out it shows 0 MB
        // without asking the server.
        host.pause().resume();
        settle(300);
        assertEquals("0 MB", text(R.id.tv_flow_remain) + " " + text(R.id.tv_flow_remain_unit));
        assertTrue(server.requests("/flow/remain").isEmpty());

        // Session expired (602): the remaining-flow and the order-state answer each open the login.
        signIn("s-9999");
        // Drains and clears the Intents started so far, so only the logins caused by the expired
        // session are counted.
        started();
        started.clear();
        host.pause().resume();
        waitFor(() -> startedUri(LOGIN) == 2);
    }

    @Test
    public void orderStateStoredBadgeShownSuccessQueriesRemainAgain() throws Exception {
        open("s-1001");
        // Waits for the order to be stored in preferences; an OBTAINING order shows the badge on
        // the flow-detail entry.
        waitFor(() -> "500".equals(FlowHelper.getPrefString(activity, "key_flow_order_obtainflow")));
        assertEquals("OBTAINING", FlowHelper.getPrefString(activity, "key_flow_order_state"));
        assertTrue(shown(R.id.bottom_flow_detail_total));

        // Marks the order credited on the server, lets pending work settle, then clears the
        // request log so only the resume's queries count.
        server.account("s-1001").getAsJsonObject("order").addProperty("status", "SUCCESS");
        settle(300);
        server.clearRequests();
        host.pause().resume();
        // One query from the resume, one more because the order was credited.
        waitFor(() -> server.requests("/flow/remain").size() >= 2);
        assertEquals("SUCCESS", FlowHelper.getPrefString(activity, "key_flow_order_state"));
        // A credited order stores SUCCESS and hides the badge.
        assertFalse(shown(R.id.bottom_flow_detail_total));
    }

    @Test
    public void storehouseAmountOnStoreEntryAndBadge() throws Exception {
        open("s-1002");
        // Account s-1002's storehouse shows as (200MB), and the badge shows before the store page
        // is opened.
        waitFor(() -> "(200MB)".equals(text(R.id.bottom_store_detail_subtitle)));
        waitFor(() -> shown(R.id.bottom_store_detail_total));
        // Once the store page was opened, the badge stays hidden.
        click(R.id.bottom_store_detail);
        server.clearRequests();
        host.pause().resume();
        // Waits for the resume's storehouse answer, then settles so the badge check sees its
        // result.
        waitFor(() -> server.requests("/flow/storehouse").size() == 1);
        settle(300);
        assertFalse(shown(R.id.bottom_store_detail_total));
    }

    @Test
    public void freeFlowAppCountFromDefaultListServerAndBlackList() throws Exception {
        List<Integer> events = new CopyOnWriteArrayList<>();
        // Records every bus event id during the test; the finally block unsubscribes so it does
        // not run into the next test.
        Subscription bus = ILibBisBusContract.Factory.getSingleInstance().toObservable()
                .subscribe(event -> events.add(event.getId()));
        try {
            open("s-1001");
            // The asset default (5 apps, timestamp 0) merged with the server's list (6 apps).
            waitFor(() -> "(6个)".equals(text(R.id.bottom_app_list_subtitle)));
            assertEquals("0", server.lastRequest("/flow/app/list").get("timestamp"));
            waitFor(() -> events.contains(32));
            assertTrue(events.contains(25));
            // The server's black list puts the video app first.
            assertEquals("com.linkme.sample.video", ApkMgr.getBlackListAppInfo().appInfoList.get(0).pkgName);

            // Account s-1003 ends with five apps.
            open("s-1003");
            waitFor(() -> "(5个)".equals(text(R.id.bottom_app_list_subtitle)));
        } finally {
            bus.unsubscribe();
        }
    }

    @Test
    public void bottomEntriesOpenPagesOrLogin() throws Exception {
        open("s-1001");
        // Waits for the badge so the tab has loaded before the clicks.
        waitFor(() -> shown(R.id.bottom_flow_detail_total));
        String base = server.baseUrl();
        assertEquals(ActionItemActivity.class.getName() + " " + base + "/h5/detail?id=1", click(R.id.bottom_flow_detail));
        assertEquals(ActionItemActivity.class.getName() + " " + base + "/h5/store", click(R.id.bottom_store_detail));
        assertEquals(MoreFlowAppActivity.class.getName() + " null", click(R.id.bottom_app_list));
        // The usage-notice link depends on the stored vpn_open_count: id=0 while it is unset, id=1
        // once it is 5.
        assertEquals(ActionItemActivity.class.getName() + " " + base + "/h5/notice?id=0", click(R.id.bottom_use_notice));
        FlowHelper.putPrefInt(activity, "vpn_open_count", 5);
        assertEquals(ActionItemActivity.class.getName() + " " + base + "/h5/notice?id=1", click(R.id.bottom_use_notice));

        // Once signed out, the detail and store entries open the login link instead of their
        // pages.
        signIn("");
        assertEquals("login?pagesrc=flow", click(R.id.bottom_flow_detail));
        assertEquals("login?pagesrc=flow", click(R.id.bottom_store_detail));
    }

    @Test
    public void firstRunOpensFlowHelpVideo() throws Exception {
        String video = "flow/flowHelpVideo?flow_open_video=true";
        open("s-1001");
        // The help video opens on the first open. With is_first_play_flow_guide set, the second
        // open adds none, so the count over all started Intents stays at 1.
        assertEquals(1, startedUri(video));
        FlowHelper.putPrefBoolean(activity, "is_first_play_flow_guide", true);
        open("s-1001");
        assertEquals(1, startedUri(video));
    }

    /** A presenter on a plain activity whose view records its calls. */
    private void presenter() {
        signIn("s-1001");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The proxy view records each call as its name plus Arrays.toString of its arguments and
        // returns null, which suits only void methods. A call without arguments has null args and
        // is recorded as "namenull", which lastCall does not match.
        PinganFlowContract.View view = (PinganFlowContract.View) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {PinganFlowContract.View.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                });
        presenter = new PinganFlowPresenter(view, activity);
    }

    private String lastCall(String name) {
        String last = null;
        for (String call : calls) {
            // Matching the name plus "[" stops one method name from matching a longer name that
            // starts with it.
            last = call.startsWith(name + "[") ? call : last;
        }
        return last;
    }

    /** Runs getBuyFlowState on this answer (it takes every other request to the server). */
    private String orderState(String code, String status, String flow, String monthEnd,
                              String obtainCode) throws Exception {
        final BuyFlowStateResponse answer = new BuyFlowStateResponse();
        answer.code = code;
        answer.data = new BuyFlowStateResponse.Data();
        answer.data.status = status;
        answer.data.obtainFlow = flow;
        answer.data.isMonthEnd = monthEnd;
        answer.data.obtainCode = obtainCode;
        answer.data.transNo = "T7";
        // Replaces the presenter's private flowApiClient with one whose getBuyFlowState returns
        // the canned answer; every other method is FlowApiClient's own.
        Field repository = PinganFlowPresenter.class.getDeclaredField("flowApiClient");
        repository.setAccessible(true);
        repository.set(presenter, new FlowApiClient() {
            @Override
            public Observable<BuyFlowStateResponse> getBuyFlowState(String sessionId) {
                return Observable.just(answer);
            }
        });
        // Clears the log so lastCall sees only this run. Waiting on showBtmDetailTotal as well
        // covers the expired answer, which leads to no setFlowState call, so this returns null.
        calls.clear();
        presenter.getBuyFlowState(false);
        waitFor(() -> lastCall("setFlowState") != null || lastCall("showBtmDetailTotal") != null);
        return lastCall("setFlowState");
    }

    @Test
    public void orderStateTexts() throws Exception {
        presenter();
        // "500.00" is shown as 500MB. The last argument is the order number T7, filled only for a
        // failure outside month end and empty in every other case here.
        assertEquals("setFlowState[OBTAINING, false, 您的500MB流量正在领取中，请耐心等待, ]",
                orderState("200", "OBTAINING", "500.00", "0", ""));
        assertEquals("setFlowState[FAILED, false, 300MB流量领取失败，请重新领取, T7]",
                orderState("200", "FAILED", "300.00", "0", "2001"));
        // Failure code 2305 gets its own text about the phone number.
        assertEquals("setFlowState[FAILED, false, 300MB流量领取失败：当前手机号与购买流量时的手机号不一致, T7]",
                orderState("200", "FAILED", "300.00", "0", "2305"));
        // isMonthEnd "1" sets the flag to true and replaces the failure text with the month-end
        // notice.
        assertEquals("setFlowState[FAILED, true, 每月最后40分钟为运营商结算时间，暂时无法领取流量，请稍后再试, ]",
                orderState("200", "FAILED", "300.00", "1", "2001"));
        // Under account s-1003 the UN_REQUEST text adds the note on delayed arrival.
        signIn("s-1003");
        assertEquals("setFlowState[UN_REQUEST, false, 您的300MB流量正在领取中，电信用户到账可能稍有延迟，请耐心等待, ]",
                orderState("200", "UN_REQUEST", "300.00", "0", ""));
    }

    @Test
    public void orderStateBranches() throws Exception {
        presenter();
        // Credited: banner closed and the remaining flow asked again (also for an unknown status).
        assertEquals("setFlowState[SUCCESS, false, , ]", orderState("200", "SUCCESS", "500.00", "1", ""));
        waitFor(() -> server.requests("/flow/remain").size() == 1);
        assertEquals("setFlowState[, false, , ]", orderState("200", "CLOSED", "500.00", "0", ""));
        waitFor(() -> server.requests("/flow/remain").size() == 2);
        // No amount: banner closed whatever the status, nothing asked.
        assertEquals("setFlowState[, false, , ]", orderState("200", "OBTAINING", "", "0", ""));
        settle(300);
        assertEquals(2, server.requests("/flow/remain").size());
        assertEquals("OBTAINING", FlowHelper.getPrefString(activity, "key_flow_order_state"));
        // Session expired: login, badge hidden.
        assertEquals(null, orderState("602", null, null, null, null));
        assertEquals(1, startedUri(LOGIN));
        // 8 is View.GONE, so the badge is hidden.
        assertEquals("showBtmDetailTotal[8]", lastCall("showBtmDetailTotal"));
    }

    @Test
    public void storehouseLabelUnitsAndBadgeThresholds() throws Exception {
        presenter();
        // Badge visibility uses View's constants: 0 is VISIBLE and 8 is GONE. An M suffix is shown
        // as MB and a G suffix as GB.
        String[][] cases = {
                // storehouse, remaining flow, label, badge visibility
                {"10M", "10", "(10MB)", "0"},
                {"9.5M", "0", "(9.5MB)", "8"},
                {"1.5G", "10.5", "(1.5GB)", "8"},
        };
        for (String[] c : cases) {
            server.account("s-1001").addProperty("storehouse", c[0]);
            // Sets the stored remaining flow for this case, the table's second input beside the
            // storehouse amount.
            FlowUtil.setFlowRemain(activity, Float.parseFloat(c[1]));
            calls.clear();
            presenter.queryStoreHouseFlow();
            waitFor(() -> lastCall("showBtmStoreTotal") != null);
            assertEquals(c[0], "setStoreValue[" + c[2] + "]", lastCall("setStoreValue"));
            assertEquals(c[0], "showBtmStoreTotal[" + c[3] + "]", lastCall("showBtmStoreTotal"));
        }
    }

    @Test
    public void storedRemainingFlowIsForThisMonthOnly() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored remaining flow is tied to a month key; setting key_flow_remain_moth to an
        // older month makes getFlowRemain return 0.
        FlowUtil.setFlowRemain(activity, 42f);
        assertEquals(42f, FlowUtil.getFlowRemain(activity), 0f);
        FlowHelper.putPrefInt(activity, "key_flow_remain_moth", 201901);
        assertEquals(0f, FlowUtil.getFlowRemain(activity), 0f);
    }
}
