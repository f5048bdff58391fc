/*
 * Drives the flow tab inside HostActivity against FlowServer: the announcement bar's texts and
 * click targets, the tab's answers to host bus events, the weekly need-jump check, order re-obtain
 * through PinganFlowPresenter, and the VPN report and query requests. setUp resets static state,
 * records every bus event id into bus, and loads this server's CMS items before any tab starts.
 * Tests start the tab with startTab, then drive it with bus events, the linkme.user property and
 * package broadcasts, and check prefs, server request logs, toasts and started intents. tearDown
 * unsubscribes, destroys the host if one was built, stops the VPN and removes VPN auth data so the
 * next test begins without them.
 */
package com.sysaren.linkme.app.flow;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sysaren.linkme.app.flow.manage.AppInfoManager;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.receiver.AppInstallReceiver;
import com.sysaren.linkme.app.flow.request.vpn.QueryVpnStateRequest;
import com.sysaren.linkme.app.flow.request.vpn.VpnStateReportRequest;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.app.flow.ui.ann.AnnManager;
import com.sysaren.linkme.app.flow.ui.ann.AnnView;
import com.sysaren.linkme.app.flow.ui.appflowlist.PinganFlowPresenter;
import com.sysaren.linkme.app.flow.util.FlowUtil;
import com.sysaren.linkme.host.HostActivity;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.net.vpn.QueryVpnStateResponse;
import com.sysaren.linkme.lib.bisflow.net.vpn.VpnStateReportResponse;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.stubs.server.FlowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flow tab's announcement bar, host bus events, weekly service-page check, re-obtain, VPN state requests. */
public class HostEventsTest extends FlowTestBase {
    /**
     * Ids of bus events seen since setUp or the last clear; tests clear it before a step so a
     * later contains check only sees that step's events.
     */
    private final List<Integer> bus = new ArrayList<>();
    /**
     * Kept so tearDown can unsubscribe; a recorder left on the bus would keep adding to a finished
     * test's list.
     */
    private Subscription busRecorder;
    /**
     * Null until startTab runs, which is why tearDown checks it before pausing and destroying.
     */
    private ActivityController<HostActivity> host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both are static fields that outlive a test, so they go back to 0 here; otherwise an
        // earlier test's announcement state or stored flow would carry over.
        AnnManager.lastState = 0;
        PinganFlowPresenter.storeFlow = 0;
        busRecorder = ILibBisBusContract.Factory.getSingleInstance().toObservable()
                .subscribe(e -> bus.add(e.getId()));
        // This server's CMS items, before the tab reads them (the CMS stand-in is process-wide).
        boolean[] loaded = {false};
        // The callback reports whether loading succeeded; waitFor idles the main looper between
        // checks, so a callback posted there still runs, and a false result keeps waiting until
        // the 10 s limit fails the test.
        ILibBisCmsContract.Factory.getSingleInstance().loadFlow(ok -> loaded[0] = ok);
        waitFor(() -> loaded[0]);
    }

    @After
    public void tearDown() throws Exception {
        busRecorder.unsubscribe();
        if (host != null) {
            host.pause().stop().destroy();
        }
        // The main looper is idled before the auth data is removed, so work that stopVpn posts
        // runs first.
        ILibFlowContract.Factory.getInstance().stopVpn();
        shadowOf(Looper.getMainLooper()).idle();
        VpnServiceManager.getInstance().removeAuthData();
    }

    /**
     * A /flow/remain request shows the tab has started loading; the extra 300 ms of looper work
     * gives the io-thread bus subscription time to be made before a test sends events.
     */
    private HostActivity startTab() throws Exception {
        host = Robolectric.buildActivity(HostActivity.class).setup();
        // the tab's bus subscription is made on an io thread
        waitFor(() -> server.requests("/flow/remain").size() > 0);
        settle(300);
        return host.get();
    }

    private AnnView annView() {
        return host.get().findViewById(R.id.ann_view);
    }

    /**
     * Advances the looper's own clock, so delayed posts (the 8 s auto-close, the 2 s re-ask) run
     * without real waiting; settle only runs what is already due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Every activity started since the last call. */
    private List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            out.add(intent);
        }
        return out;
    }

    private static boolean hasView(List<Intent> intents, String uri) {
        for (Intent i : intents) {
            // String.valueOf turns missing data into "null", so an intent without data is skipped
            // instead of failing.
            if (Intent.ACTION_VIEW.equals(i.getAction()) && uri.equals(String.valueOf(i.getData()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the param_url extra of the first intent aimed at ActionItemActivity, or null if none
     * was started.
     */
    private static String webPage(List<Intent> intents) {
        for (Intent i : intents) {
            if (i.getComponent() != null && ActionItemActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i.getStringExtra("param_url");
            }
        }
        return null;
    }

    private void send(int id) {
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(id, null));
    }

    @Test
    public void annBarShowsStateTextOpensItsPageAndAutoClosesWhileResumed() throws Exception {
        // With two opens already counted, the startVpn call later in this test is the third open.
        FlowHelper.getFlowPrefs(app).put("vpn_open_count", 2);
        startTab();
        AnnView ann = annView();
        waitFor(() -> "打开开关，指定应用免流量使用".equals(ann.primaryText.getText().toString()));
        assertEquals(View.VISIBLE, ann.getVisibility());
        // Clears intents started while the tab loaded, so webPage sees only the click's result.
        started();
        ann.primaryText.performClick();
        assertEquals(server.baseUrl() + "/h5/help?from=ann_tech", webPage(started()));

        assertTrue(ann.expanded);
        host.pause();
        // 9000 ms is past the 8 s auto-close delay, so the bar still being open proves the timer
        // does not run while paused.
        idleFor(9000);
        assertTrue("no auto-close while paused", ann.expanded);
        host.resume();
        idleFor(9000);
        assertFalse("auto-closed 8 s after resume", ann.expanded);

        // The VPN opens (third open): the floating-ball tip, code 14, opens the user settings.
        ILibFlowContract.Factory.getInstance().startVpn();
        waitFor(() -> "点亮悬浮球图标，免流量看得见".equals(ann.primaryText.getText().toString()));
        started();
        ann.primaryText.performClick();
        assertTrue(hasView(started(), "user/setting"));
    }

    @Test
    public void hostBusEventsLogoutLoginRefreshAndPackageChanges() throws Exception {
        startTab();
        waitFor(() -> FlowUtil.getFlowRemain(app) > 0);
        ILibFlowContract.Factory.getInstance().startVpn();
        waitFor(() -> ILibFlowContract.Factory.getInstance().getVpnState() == 20009);
        // Auth data and the two prefs below are put in place so the sign-out step can show that it
        // clears them.
        VpnServiceManager.getInstance().putAuthData(new VpnAuthData());
        FlowHelper.getStorageContract(app).getSharedPreference(app, "com.sysaren.linkme.app.service").put("msgRedPtFlow", true);
        FlowHelper.getStorageContract(app).getSharedPreference(app, "com.sysaren.linkme.app.msg").put("m1", "x");

        // 23: signed out
        signIn("");
        send(23);
        waitFor(() -> ILibFlowContract.Factory.getInstance().getVpnState() == 20011);
        assertEquals(0f, FlowUtil.getFlowRemain(app), 0f);
        assertTrue(VpnServiceManager.getInstance().getAllAuthData().isEmpty());
        assertFalse(app.getSharedPreferences("com.sysaren.linkme.app.service", Context.MODE_PRIVATE).contains("msgRedPtFlow"));
        assertTrue(app.getSharedPreferences("com.sysaren.linkme.app.msg", Context.MODE_PRIVATE).getAll().isEmpty());
        waitFor(() -> "登录后即可领取每月免费流量".equals(annView().primaryText.getText().toString()));

        // 0: signed in (s-1003, weekly check due): CMS, black list and jump check again
        signIn("s-1003");
        // Without a stored check date the weekly jump check is due again.
        FlowHelper.getFlowPrefs(app).remove("get_jump_date");
        // Request counts before the event, so the waits below only pass on new requests.
        int cms = server.requests("/cms/flow").size();
        int black = server.requests("/flow/app/blacklist").size();
        send(0);
        waitFor(() -> FlowHelper.getFlowPrefs(app).get("need_jump", false));
        waitFor(() -> server.requests("/cms/flow").size() > cms && server.requests("/flow/app/blacklist").size() > black);
        assertEquals("op-1003", server.lastRequest("/flow/needjump").get("openId"));

        // 36: remaining flow and order state asked again after 2 s
        int remain = server.requests("/flow/remain").size();
        int order = server.requests("/flow/order/state").size();
        send(36);
        // 1500 ms of looper time is under the 2 s delay, so no new /flow/remain request may appear
        // yet; the next 600 ms brings it to 2100 ms, past the delay.
        idleFor(1500);
        settle(300);
        assertEquals(remain, server.requests("/flow/remain").size());
        idleFor(600);
        waitFor(() -> server.requests("/flow/remain").size() > remain && server.requests("/flow/order/state").size() > order);

        // the tab's view made again keeps one package receiver
        MainFragment tab = (MainFragment) host.get().getFragmentManager().findFragmentByTag("flow_tab");
        // Detaching and attaching makes the tab's view again; exactly one AppInstallReceiver
        // afterwards means the new view did not register a second one.
        host.get().getFragmentManager().beginTransaction().detach(tab).commitNow();
        host.get().getFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof AppInstallReceiver).count());

        // package removed / added broadcasts -> 11 / 10 -> AppInfoManager moves the app
        String pkg = "com.linkme.sample.news";
        // The package must be in the loaded list first, or a removal could not move it anywhere.
        waitFor(() -> contains(AppInfoManager.getInstance().getAllAppInfos(), pkg));
        bus.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        waitFor(() -> bus.contains(11));
        assertTrue(contains(AppInfoManager.getInstance().getUninstalledAppInfos(), pkg));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Signs the package with "cert:" plus its name, the same certificate MoreAppsTest.install
        // uses for the server's listed apps.
        info.signatures = new Signature[]{new Signature(("cert:" + pkg).getBytes("UTF-8"))};
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        waitFor(() -> bus.contains(10) && bus.contains(6));
        assertTrue(contains(AppInfoManager.getInstance().getInstalledAppInfos(), pkg));
        assertFalse(contains(AppInfoManager.getInstance().getUninstalledAppInfos(), pkg));
    }

    private static boolean contains(List<FlowAppInfoResponse.DownloadAppInfo> list, String pkg) {
        for (FlowAppInfoResponse.DownloadAppInfo info : list) {
            if (pkg.equals(info.pkgName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void weeklyNeedJumpOpensServicePageAfterVpnOpens() throws Exception {
        signIn("s-1003");
        startTab();
        // The tab's first start with s-1003 runs the weekly check, which stores both need_jump and
        // a nonzero check date.
        waitFor(() -> FlowHelper.getFlowPrefs(app).get("need_jump", false));
        assertTrue(FlowHelper.getFlowPrefs(app).get("get_jump_date", 0L) > 0);
        started();
        bus.clear();
        ILibFlowContract.Factory.getInstance().startVpn();
        waitFor(() -> ILibFlowContract.Factory.getInstance().getVpnState() == 20009);
        // Lets delayed posts that follow the VPN state change run before the started intents are
        // read.
        idleFor(500);
        assertTrue(hasView(started(), "paxklinkme://open?page=service&jmpsrc=1"));
        assertTrue(bus.contains(43) && bus.contains(62));
    }

    /**
     * Builds a new presenter bound to the existing tab and host, so its requests and view updates
     * reach the shown tab.
     */
    private PinganFlowPresenter presenterOnTab() {
        MainFragment tab = (MainFragment) host.get().getFragmentManager().findFragmentByTag("flow_tab");
        return new PinganFlowPresenter(tab, host.get());
    }

    @Test
    public void reObtainFailedOrderMovesItToObtaining() throws Exception {
        signIn("s-1007");
        startTab();
        // The s-1007 account starts with a FAILED order, and the detail badge stays hidden while
        // the order is in that state.
        waitFor(() -> "FAILED".equals(FlowHelper.getPrefString(app, "key_flow_order_state")));
        TextView detailBadge = host.get().findViewById(R.id.bottom_flow_detail_total);
        assertEquals(View.GONE, detailBadge.getVisibility());

        presenterOnTab().getReObtain("T202406010007");
        waitFor(() -> "OBTAINING".equals(FlowHelper.getPrefString(app, "key_flow_order_state")));
        assertEquals("T202406010007", server.lastRequest("/flow/order/reobtain").get("transNo"));
        assertEquals(View.VISIBLE, detailBadge.getVisibility());
    }

    /** Re-obtain answers other than success: cancelled order, wrong state, expired session, no network. */
    @Test
    public void reObtainFailuresToastOrLogin() throws Exception {
        signIn("s-1007");
        startTab();
        PinganFlowPresenter presenter = presenterOnTab();
        // Order-state requests so far, so the 8001 answer can be shown to ask again.
        int states = server.requests("/flow/order/state").size();

        presenter.getReObtain("T-unknown");        // 8001: server text, order state asked again
        waitFor(() -> "订单已取消或不存在".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> server.requests("/flow/order/state").size() > states);

        presenter.getReObtain("T202406010007");    // FAILED -> OBTAINING
        // The second /flow/order/reobtain request is this call's, the first being the T-unknown
        // one.
        waitFor(() -> server.requests("/flow/order/reobtain").size() == 2);
        settle(200);
        // Sends the transNo the server now holds for the account; after the previous call moved
        // the order out of FAILED, this attempt gets the 8002 answer.
        presenter.getReObtain(server.account("s-1007").getAsJsonObject("order").get("transNo").getAsString());
        waitFor(() -> "充值失败，请重试".equals(ShadowToast.getTextOfLatestToast()));  // 8002

        signIn("s-9999");                          // 602 -> login page
        started();
        presenter.getReObtain("T202406010007");
        waitFor(() -> hasView(started(), "paxklinkme://open?page=login"));

        System.setProperty("linkme.server", "http://127.0.0.1:1");  // no server there
        presenter.getReObtain("T202406010007");
        waitFor(() -> "网络异常，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void vpnStateReportThenQueryShowsIt() throws Exception {
        VpnStateReportResponse[] report = new VpnStateReportResponse[1];
        VpnStateReportRequest reportRequest = new VpnStateReportRequest(
                (IRequestCallBack<VpnStateReportResponse>) (status, response) -> report[0] = response);
        reportRequest.uid = "u-1001";
        reportRequest.packageName = "vpnapp2";
        reportRequest.status = "2";
        // The asserts right after exec read the response, so exec returns only after the callback
        // has run.
        reportRequest.exec();
        assertEquals("200", report[0].code);
        FlowServer.Request sent = server.lastRequest("/vpn/report");
        assertEquals("vpnapp2", sent.get("packageName"));
        assertEquals("2", sent.get("status"));

        QueryVpnStateResponse[] query = new QueryVpnStateResponse[1];
        BaseStatus[] queryStatus = new BaseStatus[1];
        QueryVpnStateRequest queryRequest = new QueryVpnStateRequest(
                (IRequestCallBack<QueryVpnStateResponse>) (status, response) -> {
                    queryStatus[0] = status;
                    query[0] = response;
                });
        // The query is made with session s-1001 while the report carried uid u-1001; the server
        // answers with the status "2" just reported.
        queryRequest.jsessionid = "s-1001";
        queryRequest.exec();
        assertTrue(queryStatus[0].isSuccessful());
        assertEquals("200", query[0].code);
        assertEquals("2", query[0].data.status);
        assertEquals("673.50", query[0].data.usedFlow);
        assertEquals("android", server.lastRequest("/vpn/state").get("deviceType"));
    }
}
