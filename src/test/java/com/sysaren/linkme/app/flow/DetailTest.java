/*
 * Drives the detail screen and the app ranking under Robolectric against the local FlowServer. CMS
 * items loaded through loadCms set the notice and the buy row. Clicks are read back as the Intent
 * they started, and the ranking is checked through its visible state, its total and its rows.
 * Tests that change shared server data put it back afterwards, and signIn("") signs out to reach
 * the login paths.
 */
package com.sysaren.linkme.app.flow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysaren.linkme.app.flow.ui.AppFlowListActivity;
import com.sysaren.linkme.app.flow.ui.PinganFlowActivity;
import com.sysaren.linkme.app.flow.ui.model.AppFlowListItem;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;
import com.sysaren.linkme.stubs.server.FlowServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen (PinganFlowActivity) and the app ranking (AppFlowListActivity). */
public class DetailTest extends FlowTestBase {

    /** CMS notice and buy row; records, ranking, notice and buy rows open their pages. */
    @Test
    public void detailShowsCmsNoticeAndOpensRecordsRankingAndBuy() throws Exception {
        // Loads the CMS items and waits for success first, so the notice and buy-row assertions
        // below see them.
        loadCms();
        PinganFlowActivity a = Robolectric.buildActivity(PinganFlowActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_top_notice_container).getVisibility());
        assertEquals("每月1日00:00-02:00系统维护，期间免流服务可能短暂中断", text(a, R.id.tv_notice));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_notice_close).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_quickly_register).getVisibility());
        AnimationDrawable icon =
                (AnimationDrawable) ((ImageView) a.findViewById(R.id.iv_notice_icon)).getDrawable();
        // The notice icon's frame animation runs while the notice is shown and stops when it is
        // closed.
        assertTrue(icon.isRunning());
        assertEquals("流量包特惠，立即购买", text(a, R.id.tv_buy_flow));

        String base = server.baseUrl();
        // Each of these rows opens ActionItemActivity with a URL under the server's base. The
        // notice and buy links carry a from= tag, and the buy page's title is an empty string
        // rather than null.
        assertPage(click(a, R.id.rl_obtain_record_flow), base + "/h5/obtain-records", "流量获取记录");
        assertPage(click(a, R.id.rl_use_record_flow), base + "/h5/use-records", "流量使用记录");
        assertEquals(AppFlowListActivity.class.getName(),
                click(a, R.id.rl_app_consume_flow).getComponent().getClassName());
        assertPage(click(a, R.id.tv_notice), base + "/h5/notice?from=top_notice", null);
        assertPage(click(a, R.id.rl_buy_flow), base + "/h5/buy?from=detail_ad", "");

        click(a, R.id.iv_notice_close);
        assertEquals(View.GONE, a.findViewById(R.id.ll_top_notice_container).getVisibility());
        assertFalse(icon.isRunning());

        // Once signed out, the buy row opens a view Intent for the login link instead of its page.
        signIn("");
        Intent login = click(a, R.id.rl_buy_flow);
        assertEquals(Intent.ACTION_VIEW, login.getAction());
        assertEquals("login?pagesrc=flow", login.getDataString());
    }

    /** A closed notice stays closed; CMS switches off hide notice and buy row; signed out: no notice. */
    @Test
    public void detailNoticeAndBuyRowFollowSwitchesCloseAndSignIn() throws Exception {
        loadCms();
        PinganFlowActivity a = Robolectric.buildActivity(PinganFlowActivity.class).setup().get();
        // Asking setTopNotice again after the close keeps the notice hidden, so the close outlasts
        // the click.
        click(a, R.id.iv_notice_close);
        a.setTopNotice();
        assertEquals(View.GONE, a.findViewById(R.id.ll_top_notice_container).getVisibility());

        // Switches both CMS items off on the server, then reloads the CMS so the new activity sees
        // the change.
        setCmsOpen("FLOW_NOTICE_SWITCH", false);
        setCmsOpen("FLOW_AD_SWITCH", false);
        try {
            loadCms();
            a = Robolectric.buildActivity(PinganFlowActivity.class).setup().get();
            // Forces the notice visible first, so the GONE below comes from setTopNotice and not
            // from the initial layout.
            a.setTopNoticeVisible(true, "旧通知", true);
            a.setTopNotice();
            assertEquals(View.GONE, a.findViewById(R.id.ll_top_notice_container).getVisibility());
            // The buy row turns INVISIBLE rather than GONE, so it still takes up its space in the
            // layout.
            assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_buy_flow).getVisibility());
        } finally {
            // the CMS stand-in is one instance for the whole run: load the usual items again
            setCmsOpen("FLOW_NOTICE_SWITCH", true);
            setCmsOpen("FLOW_AD_SWITCH", true);
            loadCms();
        }

        signIn("");
        a = Robolectric.buildActivity(PinganFlowActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.ll_top_notice_container).getVisibility());
    }

    /** Server down -> fail; reload -> apps largest first with label, amount, share bar; total. */
    @Test
    @Config(qualifiers = "w360dp-h1000dp") // tall enough to lay out all six rows
    public void rankingFailsThenReloadsAndListsAppsLargestFirst() throws Exception {
        // Gives the news app an installed label, which the ranking shows in place of its package
        // name.
        installApp("com.linkme.sample.news", "新闻样例");
        server.stop();
        AppFlowListActivity a = Robolectric.buildActivity(AppFlowListActivity.class).setup().get();
        waitFor(() -> shown(a, R.id.ll_service_loadfail_flow));
        assertFalse(shown(a, R.id.ll_app_list_flow) || shown(a, R.id.rl_service_loading));

        // Restarts the server and points the linkme.server property at its base URL, which can
        // differ from the stopped one's.
        server = FlowServer.start(0);
        System.setProperty("linkme.server", server.baseUrl());
        // Reverses the account's stored app order, yet the rows below are still expected largest
        // first.
        JsonArray used = server.account("s-1001").getAsJsonArray("appUsedFlow");
        JsonArray reversed = new JsonArray();
        for (int i = used.size() - 1; i >= 0; i--) {
            reversed.add(used.get(i));
        }
        server.account("s-1001").add("appUsedFlow", reversed);

        a.findViewById(R.id.tv_reload).performClick();
        // Loading shows at once on the click, before any answer arrives.
        assertTrue(shown(a, R.id.rl_service_loading));
        assertFalse(shown(a, R.id.ll_service_loadfail_flow));
        waitFor(() -> shown(a, R.id.ll_app_list_flow));
        assertFalse(shown(a, R.id.rl_service_loading) || shown(a, R.id.ll_service_loadfail_flow)
                || shown(a, R.id.layout_none));
        assertEquals("op-1001", server.lastRequest("/flow/app/used").get("openId"));
        // The total is 150MB + 50MB + 30MB + 9MB + 716.8KB + 2KB, shown as 239.7 with unit MB.
        assertEquals("239.7", text(a, R.id.tv_all_used_flow));
        assertEquals("MB", text(a, R.id.tv_all_used_flow_unit));

        // Runs a second of pending main-looper work so the list has laid out its rows before they
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = a.findViewById(R.id.lv_app_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ProgressBar share = row.findViewById(R.id.pb_app_used_flow);
            // Each row is its texts plus the share bar's progress, which is the app's percentage
            // of the total with the fraction dropped. For example, 150 / 239.7 = 62.6 gives 62, 9
            // / 239.7 = 3.75 gives 3, and 0.7MB gives 0.
            rows.add(texts(row) + " " + share.getProgress());
        }
        assertEquals(Arrays.asList(
                "[com.linkme.sample.video, 150MB] 62",
                "[新闻样例, 50MB] 20",
                "[com.linkme.sample.music, 30MB] 12",
                "[com.linkme.sample.map, 9MB] 3",
                "[com.linkme.sample.shop, 716.8KB] 0",
                "[com.linkme.sample.read, 2KB] 0"), rows);
    }

    /** The answer picks the state: total in GB, no data for an empty list, fail for a refused user. */
    @Test
    public void rankingStateFollowsTheAnswer() throws Exception {
        // Account s-1002's ranking sums to about 1GB, shown as "1" with unit GB.
        signIn("s-1002");
        AppFlowListActivity gb = Robolectric.buildActivity(AppFlowListActivity.class).setup().get();
        waitFor(() -> shown(gb, R.id.ll_app_list_flow));
        assertEquals("1", text(gb, R.id.tv_all_used_flow));
        assertEquals("GB", text(gb, R.id.tv_all_used_flow_unit));

        // Account s-1005 answers with an empty list, which gives the no-data state and not the
        // list.
        signIn("s-1005");
        AppFlowListActivity none = Robolectric.buildActivity(AppFlowListActivity.class).setup().get();
        waitFor(() -> shown(none, R.id.layout_none));
        assertFalse(shown(none, R.id.ll_app_list_flow) || shown(none, R.id.ll_service_loadfail_flow));

        // When signed out, the request is refused and the fail state shows, not no data.
        signIn("");
        AppFlowListActivity out = Robolectric.buildActivity(AppFlowListActivity.class).setup().get();
        waitFor(() -> shown(out, R.id.ll_service_loadfail_flow));
        assertFalse(shown(out, R.id.ll_app_list_flow) || shown(out, R.id.layout_none));
    }

    /** Ranking row amounts: B below 1 KB, else KB/MB/GB with up to two decimals; unreadable is 0B. */
    @Test
    public void appFlowListItemFormatsBytesInStepsOf1024() {
        // Amounts step by 1024. 1536 / 1024 = 1.5KB; 734003 / 1024 = 716.799 rounds to 716.8KB;
        // 5242880 / 1048576 = 5MB; 1610612736 / 1073741824 = 1.5GB. Trailing zeros are dropped,
        // and non-numeric text or null gives 0B.
        String[] bytes = {"1023", "1536", "734003", "5242880", "1610612736", "abc", null};
        List<String> shown = new ArrayList<>();
        for (String b : bytes) {
            shown.add(item("p", b).getTotalFreeFlow());
        }
        assertEquals(Arrays.asList("1023B", "1.5KB", "716.8KB", "5MB", "1.5GB", "0B", "0B"), shown);
    }

    /** Largest first; a ranking of 32 apps with repeated amounts sorts too (no broken-contract crash). */
    @Test
    public void appFlowListItemsSortLargestFirstAlsoWithEqualAmounts() {
        // a and c hold equal amounts and keep their input order, because Collections.sort is
        // stable.
        List<AppFlowListItem> few = new ArrayList<>(Arrays.asList(
                item("a", "2048"), item("b", "10485760"), item("c", "2048"), item("d", "1048576")));
        Collections.sort(few);
        assertEquals("[b, d, a, c]", names(few));

        // 32 is the size at which the JDK's TimSort starts merging runs, the step that can throw
        // on a comparator that breaks its contract. Half the apps use 0 and half use 1MB, so many
        // compares tie.
        List<AppFlowListItem> many = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            many.add(item("app" + i, i % 2 == 0 ? "0" : "1048576"));
        }
        Collections.sort(many);
        for (int i = 0; i < 32; i++) {
            assertEquals(i < 16 ? 1048576L : 0L, many.get(i).getTotalFreeFlowLong());
        }
    }

    private void loadCms() throws Exception {
        // A one-element array lets the callback lambda set it. null means no answer yet, so
        // waitFor polls until the load reports.
        final Boolean[] done = {null};
        ILibBisCmsContract.Factory.getSingleInstance().loadFlow(ok -> done[0] = ok);
        waitFor(() -> done[0] != null);
        assertTrue(done[0]);
    }

    private void setCmsOpen(String column, boolean open) {
        // Changes every CMS item of the given column in the server's data; the app sees the change
        // only after the next loadCms.
        for (JsonElement e : server.data().getAsJsonArray("cms")) {
            JsonObject item = e.getAsJsonObject();
            if (column.equals(item.get("column").getAsString())) {
                item.addProperty("open", open);
            }
        }
    }

    /**
     * Registers the package with Robolectric's shadow package manager; nonLocalizedLabel is the
     * label the package manager returns for the app.
     */
    private static void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static AppFlowListItem item(String pkg, String bytes) {
        AppFlowListItem item = new AppFlowListItem();
        item.setPackageName(pkg);
        item.setTotalFreeFlow(bytes);
        return item;
    }

    private static String names(List<AppFlowListItem> items) {
        List<String> out = new ArrayList<>();
        for (AppFlowListItem item : items) {
            out.add(item.getPackageName());
        }
        return out.toString();
    }

    /**
     * Returns the next Intent the activity started after the click, or null if the click started
     * none.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Pages open in ActionItemActivity, with the URL and title carried in the param_url and
     * param_title extras.
     */
    private static void assertPage(Intent intent, String url, String title) {
        assertEquals(ActionItemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("param_url"));
        assertEquals(title, intent.getStringExtra("param_title"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Checks only this view's own visibility, not whether its parents are shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
