package com.sysaren.linkme.app.flow;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.sysaren.linkme.app.flow.manage.ApkMgr;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.ui.ann.AnnManager;
import com.sysaren.linkme.app.flow.ui.appflowlist.PinganFlowPresenter;
import com.sysaren.linkme.host.HostActivity;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.stubs.server.FlowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flow tab's VPN switch and the rules it rests on: auth answers, runtime events, no-flow dialogs. */
public class VpnTest extends FlowTestBase {
    private static final ILibFlowContract.StandIn VPN =
            (ILibFlowContract.StandIn) ILibFlowContract.Factory.getInstance();
    /**
     * These texts are compared exactly with what the UI shows. NUMBER's %s is filled with the
     * account's phone number.
     */
    private static final String ON = "已开启";
    private static final String OFF = "点击开启";
    private static final String NUMBER = "您当前的联网的手机号和登录账号不一致，请确保使用%s的手机联网";
    private static final String RETRY = "服务器繁忙，请重试";
    private static final String QA = "平安流量开启失败,第三方软件或者系统设置会影响流量正常使用。您可以前往常见问题寻找解决方案";

    private Application app;
    private TelephonyManager phone;
    private Activity host;
    private HttpServer proxy;
    /** The CMS switch of the store/buy texts as the server data has it. */
    private boolean cmsSwitch = true;
    /** Answers the proxy gives instead of the server's, by path: a JSON body or an HTTP status. */
    private final Map<String, String> canned = new ConcurrentHashMap<>();

    /** A device fit for the VPN: WiFi off, mobile data connected, SIM ready, phone state granted. */
    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        mobileData(true, null);
        phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The VPN stand-in and the announcement state are static: leave them stopped and clean. */
    @After
    public void stopVpn() {
        // Idling after the stop runs its posted callbacks while the listeners are still attached;
        // the listeners are removed only after that.
        VPN.stopVpn();
        shadowOf(Looper.getMainLooper()).idle();
        VPN.removeAllListener();
        VpnServiceManager.getInstance().removeAuthData();
        // These statics would carry one test's announcement and store state into the next.
        AnnManager.lastState = 0;
        PinganFlowPresenter.storeFlow = 0;
        // Only tests that call proxy() have one.
        if (proxy != null) {
            proxy.stop(0);
        }
    }

    /** Env, network check and auth pass; the auth data carries the pass list; 20009 shows the VPN on. */
    @Test
    public void vpnOnStartsVpnAndShowsSwitchOn() throws Exception {
        // Set before open() so the operator is in place when the tab starts.
        shadowOf(phone).setSimOperator("46003");
        open("s-1003");
        // Waits until the black list and the need_jump flag are loaded, since the pass list and
        // the jump asserted below depend on them.
        waitFor(() -> ApkMgr.getBlackListAppInfo() != null && FlowHelper.getFlowPrefs(app).get("need_jump", false));
        clickSwitch();
        waitSwitch(ON);
        assertEquals(20009, VPN.getVpnState());
        assertEquals("平安流量已开启，支持平安流量的应用使用时不消耗您的手机数据流量，请放心使用",
                ShadowToast.getTextOfLatestToast());
        assertEquals("s-1003", server.lastRequest("/vpn/auth").get("jsessionid"));
        // The DX account's used-up second order is ignored; its pass list leaves out the black-listed app.
        Map<String, VpnAuthData> saved = VpnServiceManager.getInstance().getAllAuthData();
        assertEquals(Collections.singleton("11-CN"), saved.keySet());
        assertEquals(Arrays.asList("com.linkme.sample.news", "com.linkme.sample.music", "com.linkme.sample.map",
                "com.linkme.sample.shop", "com.linkme.sample.read", app.getPackageName()),
                saved.get("11-CN").getPassList());
        assertEquals(1, FlowHelper.getFlowPrefs(app).get("vpn_open_count", 0));
        assertTrue(host.findViewById(R.id.bottom_app_list_total).isShown());
        assertEquals("open", FlowHelper.getPrefString(app, "key_fw_switch"));
        // The jump to the service page is delayed; 500 ms of looper time lets it start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(started().contains("paxklinkme://open?page=service&jmpsrc=1 {}"));
    }

    /** Auth answers 2302, the device is activated and auth runs again, then the VPN starts. */
    @Test
    public void authNeedingActivationActivatesAndStartsVpn() throws Exception {
        open("s-1004");
        clickSwitch();
        waitSwitch(ON);
        // One activation lies between the two auth calls.
        assertEquals(1, server.requests("/vpn/activate").size());
        assertEquals(2, server.requests("/vpn/auth").size());
        assertEquals(20009, VPN.getVpnState());
    }

    /** Switching off stops the VPN (20010, 20011) and shows the switch off. */
    @Test
    public void vpnOffStopsVpnAndShowsSwitchOff() throws Exception {
        open("s-1001");
        clickSwitch();
        waitSwitch(ON);
        clickSwitch();
        waitSwitch(OFF);
        assertEquals(20011, VPN.getVpnState());
    }

    /** A node error on a down node fails the node check, switches node and restarts the VPN on it. */
    @Test
    public void nodeErrorSwitchesNodeAndRestartsVpn() throws Exception {
        open("s-1008");
        clickSwitch();
        waitSwitch(ON);
        // Stands for a node error reported by the running VPN.
        VPN.reportNodeState(1005, "节点错误");
        waitFor(() -> "开启成功，快去上网吧！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(anyHas(started(), "msg=服务器异常,请稍后重试"));
        FlowServer.Request request = server.lastRequest("/vpn/switch");
        assertEquals("127.0.0.1", request.get("ip"));
        // The switch request names the failing node's ip with error code 2, and the VPN comes back
        // on node n1's port.
        assertEquals("2", request.get("errorCode"));
        assertEquals(port("n1"), VPN.getVpnAuthData().getPort());
        assertEquals(20009, VPN.getVpnState());
        assertEquals(ON, switchText());
    }

    /** Two orders: both failing, or one with a code other than 2601/2406, fail; saved data is only this answer's. */
    @Test
    public void authRulesForOrdersAndSavedData() throws Exception {
        proxy();
        open("s-1001");
        // Both orders failing with 2601 and 2406 gives the used-up toast, not a dialog.
        failAuth(auth("2601", "2406"));
        assertEquals("您本月的平安流量已用完", ShadowToast.getTextOfLatestToast());
        // The order of the two orders does not matter: either way the 2305 order shows the number
        // dialog.
        for (String[] orders : new String[][]{{"200", "2305"}, {"2305", "200"}}) {
            failAuth(auth(orders));
            assertTrue(dialog().contains(String.format(NUMBER, "13800138001")));
            // Dismissed so the next dialog() call cannot read this stale dialog.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // An ignorable failure beside a good order: only the good order is saved (protocol from platform).
        canned.put("/vpn/auth", auth("2406/21-CN", "200/11-CN"));
        clickSwitch();
        waitSwitch(ON);
        assertEquals(Collections.singleton("11-CN"), VpnServiceManager.getInstance().getAllAuthData().keySet());
        assertTrue(VPN.getVpnAuthData().toString().contains("protocolType=fdn,"));
        clickSwitch();
        waitSwitch(OFF);
        canned.put("/vpn/auth", auth("200/21-CN", "2601/11-CN"));
        clickSwitch();
        waitSwitch(ON);
        assertEquals(Collections.singleton("21-CN"), VpnServiceManager.getInstance().getAllAuthData().keySet());
        assertTrue(VPN.getVpnAuthData().toString().contains("protocolType=socks5,"));
        clickSwitch();
        waitSwitch(OFF);
        // Three orders are not checked one by one: none valid leaves nothing saved -> retry dialog.
        failAuth(auth("2601", "2601", "2601"));
        waitFor(() -> dialog().contains(RETRY));
        assertTrue(VpnServiceManager.getInstance().getAllAuthData().isEmpty());
    }

    /** Each auth failure code gets its own handling, and the switch goes off. */
    @Test
    public void authFailureCodesShowTheirHandling() throws Exception {
        proxy();
        open("s-1001");
        failAuth(auth("2001"));
        waitFor(() -> dialog().contains(RETRY));
        press("重试");
        // Retry sends a second auth request, gets the same canned answer and shows the same
        // dialog.
        waitFor(() -> server.requests("/vpn/auth").size() == 2 && dialog().contains(RETRY));
        press("取消");
        String[][] cases = {
                {auth("2305"), String.format(NUMBER, "13800138001")},
                {auth("9001"), "m9001"},
                {auth("999"), "您的应用版本过低，请升级到最新版本后进行使用"},
                {"{\"code\":\"602\",\"msg\":\"登录已失效\"}", RETRY}};
        for (String[] c : cases) {
            failAuth(c[0]);
            waitFor(() -> dialog().contains(c[1]));
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertTrue(started().contains("paxklinkme://open?page=login {}"));
        // "500" does not start with "{", so the proxy answers with HTTP status 500.
        failAuth("500");
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }

    /** A failed activation turns the switch off: 2305 shows the number dialog, other codes offer to retry. */
    @Test
    public void failedActivationTurnsSwitchOff() throws Exception {
        proxy();
        open("s-1004");
        canned.put("/vpn/activate", "{\"code\":\"2305\",\"msg\":\"x\"}");
        clickSwitch();
        waitSwitch(OFF);
        assertTrue(dialog().contains(String.format(NUMBER, "13900139004")));
        ShadowDialog.getLatestDialog().dismiss();
        // The proxy forwards every request to the server first, so the server marked the account
        // activated. This reset makes the next auth ask for activation again.
        server.account("s-1004").addProperty("activated", false);
        canned.put("/vpn/activate", "{\"code\":\"2500\",\"msg\":\"x\"}");
        clickSwitch();
        waitSwitch(OFF);
        assertTrue(dialog().contains("激活失败，请重试"));
        press("重新激活");
        // Three activation requests in all: one for each click, plus the one from "重新激活".
        waitFor(() -> server.requests("/vpn/activate").size() == 3);
        assertEquals(20011, VPN.getVpnState());
        waitSwitch(OFF);
        ShadowDialog.getLatestDialog().dismiss();
        server.account("s-1004").addProperty("activated", false);
        canned.put("/vpn/activate", "500");                          // no answer: off as well
        clickSwitch();
        waitSwitch(OFF);
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }

    /** Gates before auth: sign-in, permission, SIM, WiFi, mobile data, WAP, carrier, network check. */
    @Test
    public void startGatesStopBeforeAuth() throws Exception {
        proxy();
        open("s-1001");
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        clickSwitch();
        waitFor(() -> dialog().contains("开启畅享流量需要读取手机状态的权限，请授权后重试"));
        press("去授权");
        waitSwitch(OFF);
        assertEquals("您没有授予读取手机状态权限，无法启动平安流量", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        gate("未检测到您的手机SIM卡，请检查后重试。", "知道了");
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        mobileData(false, null);
        gate("使用畅享流量需要开启移动网络，请前往\"系统设置>移动网络\"开启开关", "去设置");
        mobileData(true, "cmwap");
        gate("您当前系统使用的网络接入点（APN）设置为WAP类型，请修改为NET类型后重试", "取消");
        mobileData(true, null);
        shadowOf(phone).setSimOperator("46001");
        gate("您是双卡手机，请检查是否使用13800138001手机号进行联网", "知道了");
        shadowOf(phone).setSimOperator("46000");
        canned.put("/check", "503");
        gate("当前移动网络不畅通或信号不好，请重新开启开关", "知道了");
        // None of the gates above got as far as an auth request.
        assertTrue(server.requests("/vpn/auth").isEmpty());
        // WiFi on: the dialog closes WiFi and starts again 2 s later.
        canned.clear();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        clickSwitch();
        waitFor(() -> dialog().contains("开启畅享流量需要关闭WiFi，开启畅享流量后，支持畅享流量的应用不会消耗您的手机数据流量，是否关闭WiFi？"));
        press("关闭WiFi");
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        // The restart after closing WiFi is delayed 2 s; idling that long starts it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitSwitch(ON);
        // Signed out: a login dialog.
        clickSwitch();
        waitSwitch(OFF);
        // An empty user signs out.
        signIn("");
        clickSwitch();
        waitFor(() -> dialog().contains("登录后才能使用平安流量"));
        press("登录");
        assertTrue(started().contains("login?pagesrc=data {}"));
    }

    /** Node errors: dialog per code, announcement state, tracking bucket; a second 1005 within 10 min does not switch. */
    @Test
    public void nodeErrorsShowDialogsAnnouncementsAndTracking() throws Exception {
        open("s-1001");
        clickSwitch();
        waitSwitch(ON);
        String node = "ip=127.0.0.1, port=" + port("n1");
        node(1001, "", "msg=您的平安流量暂时无法使用,可以把问题反馈给我们,我们会尽快帮您解决, type=4",
                "星云流量已断开，请重新开启开关", "FLOW_NODE_ERROR {code=1001, msg=token不存在, " + node + "}");
        node(1003, "", "msg=您的平安流量已使用完,继续上网将会消耗您的运营商流量,请注意使用哦",
                "流量已用完，仓库还有存量，点此领取", "FLOW_TRAFFIC_EXCEED");
        node(2106, "", "msg=您的平安流量已使用完", "星云流量已断开，请重新开启开关", "FLOW_TRAFFIC_EXCEED");
        node(4002, "WiFi已连上", "msg=WiFi已连上", "没有WiFi的时候记得来使用星云流量哦",
                "FLOW_VPN_RUNNING_ERROR {code=4002, msg=WiFi已连接}");
        // Events are counted first, so only the ones 4001 adds are searched.
        int traced = TraceUtils.recorded().size();
        node(4001, "UDP应用", "msg=UDP应用, type=2", "星云流量已断开，请重新开启开关", null);
        assertFalse(anyHas(TraceUtils.recorded().subList(traced, TraceUtils.recorded().size()), "code=4001"));
        node(7777, "", "msg=您的平安流量暂时无法使用,继续上网将会消耗您的运营商流量,请注意使用哦",
                "星云流量已断开，请重新开启开关", "FLOW_VPN_RUNNING_ERROR {code=7777, msg=}");
        // 1005: the node answers, so the QA dialog is offered and the switch goes off.
        VPN.reportNodeState(1005, "");
        waitFor(() -> dialog().contains(QA));
        waitSwitch(OFF);
        assertTrue(anyHas(started(), "msg=服务器异常,请稍后重试"));
        press("立即前往");
        assertTrue(started().get(0).endsWith("/h5/qa}"));
        // A second 1005 within ten minutes warns instead of checking the node again.
        VPN.reportNodeState(1005, "");
        // Lets any node check or switch run; none may happen within the ten minutes.
        settle(2000);
        List<String> alerts = started();
        assertTrue(anyHas(alerts, "msg=服务器异常,请稍后重试"));
        assertTrue(anyHas(alerts, "msg=您的平安流量暂时无法使用,继续上网将会消耗您的运营商流量,请注意使用哦"));
        assertTrue(dialog().isEmpty());
        assertTrue(server.requests("/vpn/switch").isEmpty());
    }

    /** VPN states: later opens toast shorter and hide the app badge from the 3rd; 20007, 20013, 20016. */
    @Test
    public void vpnStatesDriveSwitchDialogsAndNodeChecks() throws Exception {
        open("s-1001");
        clickSwitch();
        waitSwitch(ON);
        // These two reports plus the open above make 3 opens. From the 3rd open the badge is
        // hidden and the shorter toast is shown.
        VPN.reportVpnState(20009, "VPN启动成功");
        VPN.reportVpnState(20009, "VPN启动成功");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开启成功，快去上网吧！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, FlowHelper.getFlowPrefs(app).get("vpn_open_count", 0));
        assertFalse(host.findViewById(R.id.bottom_app_list_total).isShown());
        VPN.reportVpnState(20007, "");
        waitFor(() -> dialog().contains("VPN创建失败,若手机已在使用VPN,请关闭后重试"));
        waitSwitch(OFF);
        press("重试");
        waitSwitch(ON);
        // 20013: the first two check the node (it answers: QA dialog), the third gives up.
        for (int i = 0; i < 2; i++) {
            VPN.reportVpnState(20013, "");
            waitFor(() -> dialog().contains(QA));
            ShadowDialog.getLatestDialog().dismiss();
        }
        VPN.reportVpnState(20013, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开启失败,请稍后重试", ShadowToast.getTextOfLatestToast());
        VPN.reportVpnState(20016, "");
        waitFor(() -> dialog().contains("请授权系统VPN权限后重试"));
        press("取消");
        List<String> events = TraceUtils.recorded();
        assertTrue(events.get(events.size() - 1).startsWith("FLOW_VPN_RE_AUTH_CANCEL"));
    }

    /** Failover failures: an expired session asks for login, no free node toasts; the switch goes off. */
    @Test
    public void failoverFailuresTurnSwitchOff() throws Exception {
        open("s-1008");
        clickSwitch();
        waitSwitch(ON);
        // An unknown session stands in for an expired one during failover.
        signIn("s-9999");
        VPN.reportNodeState(1005, "");
        waitSwitch(OFF);
        assertEquals("登录凭证过期，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(started().contains("paxklinkme://open?page=login {}"));
        signIn("s-1008");
        // With both nodes down, failover finds no free node.
        for (String name : new String[]{"n1", "n2"}) {
            nodeData(name).addProperty("state", "down");
        }
        VPN.reportVpnState(20013, "");
        waitFor(() -> "当前免费流量服务无法使用,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // One switch request came from the 1005 above and one from this 20013.
        assertEquals(2, server.requests("/vpn/switch").size());
    }

    /** No flow left: a pending order, storehouse flow, the DX redirect and the fixed buy dialog each lead to their page. */
    @Test
    public void noFlowDialogsOfferOrderStoreOrBuy() throws Exception {
        server.account("s-1001").addProperty("remainingFlow", "0");
        noFlow("s-1001", "500MB流量正在充值中，请稍候片刻，充值到账后再来使用平安流量", "查看使用须知", "/h5/notice}");
        noFlow("s-1002", "您本月的免费流量已用完，流量仓库还有存量，领取后即可继续使用", "去仓库领取",
                "/h5/store?from=no_flow}");
        server.account("s-1003").addProperty("remainingFlow", "0");
        noFlow("s-1003", "电信用户本月免费流量已用完，参加活动可再领流量", "立即参与", "/h5/buy?from=dx_used_up}");
        server.account("s-1003").addProperty("obtainRecordExist", false);
        noFlow("s-1003", "电信用户专享：领取本月免费流量", "立即参与", "/h5/store?from=dx_not_obtain}");
        server.account("s-1005").addProperty("remainingFlow", "0");
        // The server's CMS item and cmsSwitch must change together; noFlow waits until the app
        // reads the new value.
        for (com.google.gson.JsonElement item : server.data().getAsJsonArray("cms")) {
            if ("FLOW_NO_BUY_SWITCH".equals(item.getAsJsonObject().get("column").getAsString())) {
                item.getAsJsonObject().addProperty("open", false);
            }
        }
        cmsSwitch = false;
        noFlow("s-1005", "未订购平安流量，请订购后使用", "立即购买", "/h5/buy}");
        assertTrue(server.requests("/vpn/auth").isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the tab for a user without flow, clicks the switch, presses the dialog's button, sees the page. */
    private void noFlow(String user, String message, String button, String page) throws Exception {
        open(user);
        // The default passed is the opposite of the expected value. The check only equals
        // cmsSwitch once the config is really loaded.
        waitFor(() -> FlowHelper.isConfigOpen(ConfigConstant.Column.FLOW_NO_BUY_SWITCH, !cmsSwitch) == cmsSwitch);
        clickSwitch();
        waitSwitch(OFF);
        waitFor(() -> dialog().contains(message));
        // Drains earlier starts, so index 0 below is the page the button opened.
        started();
        press(button);
        String jump = started().get(0);
        assertTrue(jump, jump.endsWith(page));
    }

    /** Clicks the switch with this auth answer and waits for it to go off. */
    private void failAuth(String answer) throws Exception {
        canned.put("/vpn/auth", answer);
        clickSwitch();
        waitSwitch(OFF);
    }

    /** Clicks the switch, expects a dialog with this message, presses the button, sees the switch off. */
    private void gate(String message, String button) throws Exception {
        clickSwitch();
        waitFor(() -> dialog().contains(message));
        press(button);
        waitSwitch(OFF);
    }

    /** Reports a node state; checks the alert started, the announcement text and the last tracked event. */
    private void node(int code, String msg, String alert, String ann, String trace) throws Exception {
        VPN.reportNodeState(code, msg);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(code + " alert", anyHas(started(), alert));
        assertTrue(code + " ann", texts(host.findViewById(R.id.ann_view)).contains(ann));
        if (trace != null) {
            List<String> events = TraceUtils.recorded();
            // Only the last two tracked events are searched.
            assertTrue(code + " trace", anyHas(events.subList(events.size() - 2, events.size()), trace));
        }
    }

    /** Opens the host with the flow tab for this user and waits for the remaining flow, store and app count. */
    private void open(String user) throws Exception {
        signIn(user);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // "**" is the remaining-flow text before it loads; the two subtitles are empty until the
        // store and app data arrive.
        waitFor(() -> !"**".equals(text(R.id.tv_flow_remain)) && !text(R.id.bottom_store_detail_subtitle).isEmpty()
                && !text(R.id.bottom_app_list_subtitle).isEmpty());
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** The switch label, or "" while it spins. */
    private String switchText() {
        TextView label = host.findViewById(R.id.flow_egg_text);
        // The label is hidden while the switch spins, so "" marks that state.
        return label.isShown() ? label.getText().toString() : "";
    }

    private void clickSwitch() {
        host.findViewById(R.id.switch_vpn_view).performClick();
    }

    private void waitSwitch(String label) throws Exception {
        waitFor(() -> label.equals(switchText()));
    }

    private void mobileData(boolean connected, String apn) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, connected ? NetworkInfo.State.CONNECTED
                : NetworkInfo.State.DISCONNECTED);
        // The APN goes in extraInfo; null stands for no WAP APN.
        shadowOf(info).setExtraInfo(apn);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
        // Both the mobile entry and the active network are set, so either lookup sees the same
        // state.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private JsonObject nodeData(String name) {
        for (com.google.gson.JsonElement n : server.data().getAsJsonArray("nodes")) {
            if (name.equals(n.getAsJsonObject().get("name").getAsString())) {
                return n.getAsJsonObject();
            }
        }
        // A node name missing from the server data fails the test here.
        throw new AssertionError(name);
    }

    private String port(String node) {
        return nodeData(node).get("port").getAsString();
    }

    /** Texts of the dialog on screen, or none. */
    private static List<String> dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A fresh empty list, so contains() is simply false when no dialog is showing.
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : new ArrayList<>();
    }

    /** Presses the button with this label on the dialog on screen. */
    private static void press(String label) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertTrue(label, button != null);
        button.performClick();
        // Idling runs what the click posted before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String label) {
        // contentEquals compares the CharSequence as shown, spans included. The search is
        // depth-first and returns the first match.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activities started since last asked, each "Class-or-uri {extras}". */
    private List<String> started() {
        List<String> out = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so each call sees only activities
        // started since the last call.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // A TreeMap sorts the extras, so the string is stable; no extras gives "{}".
            Map<String, Object> extras = new TreeMap<>();
            Bundle b = i.getExtras();
            for (String key : b == null ? Collections.<String>emptySet() : b.keySet()) {
                extras.put(key, b.get(key));
            }
            // Explicit intents show their class name, URI intents their data string.
            String target = i.getComponent() != null ? i.getComponent().getShortClassName() : i.getDataString();
            out.add(target + " " + extras);
        }
        return out;
    }

    private static boolean anyHas(List<String> list, String part) {
        for (String s : list) {
            if (s.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** An auth answer (code 200) with these orders, each "code" or "code/orderPlatform". */
    private static String auth(String... orders) {
        List<String> json = new ArrayList<>();
        for (String order : orders) {
            String[] p = order.split("/");
            // %1$s repeats the code in msg, so "9001" gives msg "m9001". A missing platform
            // defaults to 11-CN: "2406/21-CN" gives code 2406 on 21-CN, "2601" gives 2601 on
            // 11-CN.
            json.add(String.format("{\"code\":\"%s\",\"msg\":\"m%1$s\",\"orderPlatform\":\"%s\","
                    + "\"packageName\":\"vpnapp2\",\"ip\":\"127.0.0.1\",\"port\":\"9\",\"dns\":\"127.0.0.1\","
                    + "\"flowLimit\":\"100\",\"flowCurrent\":\"10\"}", p[0], p.length > 1 ? p[1] : "11-CN"));
        }
        return "{\"code\":\"200\",\"data\":{\"json\":[" + String.join(",", json) + "]}}";
    }

    /** Puts a proxy before the server: every request reaches the server; canned paths get the canned answer. */
    private void proxy() throws IOException {
        // Port 0 picks a free port; the real one is read below.
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        proxy.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            // The output stream is opened only when there is a body, so body-less requests keep
            // their method.
            if (body.length > 0) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                c.getOutputStream().write(body);
            }
            // The server is always called first, so it records the request and changes its state
            // even when a canned answer replaces its reply.
            int status = c.getResponseCode();
            // Statuses of 400 and up have their body on the error stream; getInputStream throws
            // for them.
            byte[] out = (status < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
            String answer = canned.get(ex.getRequestURI().getPath());
            if (answer != null) {
                // A canned answer starting with "{" is a JSON body sent with 200. Any other answer
                // is read as a status number and also sent as the body.
                status = answer.startsWith("{") ? 200 : Integer.parseInt(answer);
                out = answer.getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        proxy.start();
        // Points the app at the proxy, so its requests go through it.
        System.setProperty("linkme.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
    }
}
