/*
 * Drives MoreFlowAppActivity's grid of apps: its two sections and icons, the download questions
 * for WiFi, mobile data and VPN, MD5-checked installs, pause and resume with a Range header, the
 * five-download limit, and opening installed apps. Each test first opens HostActivity so
 * AppInfoManager loads the app list from FlowServer, then opens the screen and waits until every
 * grid row is laid out; cells are clicked by package name and dialog buttons pressed by label.
 * StallingLink serves the first 64 KiB of an APK and then holds the connection, so a download can
 * be caught halfway while network changes and clicks act on it. Setup clears FileProvider's root
 * cache and ApkMgr tasks and starts on WiFi; teardown destroys every screen, clears tasks and
 * closes the link.
 */
package com.sysaren.linkme.app.flow;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaren.linkme.app.flow.manage.ApkMgr;
import com.sysaren.linkme.app.flow.manage.AppInfoManager;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse.DownloadAppInfo;
import com.sysaren.linkme.app.flow.ui.MoreFlowAppActivity;
import com.sysaren.linkme.app.flow.ui.MoreRecyclerAdapter;
import com.sysaren.linkme.app.flow.ui.customer.AlertDialogActivity;
import com.sysaren.linkme.host.HostActivity;
import com.sysaren.linkme.immutable.utils.MD5;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The more-apps screen (MoreFlowAppActivity with DownloadPresenter and MoreRecyclerAdapter) on the
 * app list the host tab loads through AppInfoManager, downloading from the stand-in server.
 */
public class MoreAppsTest extends FlowTestBase {
    private static final String NEWS = "com.linkme.sample.news";
    private static final String MUSIC = "com.linkme.sample.music";
    private static final String READ = "com.linkme.sample.read";
    /**
     * Display names of the apps that are not installed, in server list order; grid appends these
     * after a test's leading rows.
     */
    private static final String[] UNINSTALLED = {"视频速看", "悦听音乐", "出行地图", "优选商城", "掌上阅读", "敬请期待"};

    /**
     * Every activity a test built, so closeScreens can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;
    /**
     * Made by the first startStalledDownload and shared by later ones in the same test; stays null
     * in tests that never stall a download.
     */
    private StallingLink link;

    @Before
    public void freshManagers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots of its first use; each test has its own data directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Tests begin with no ApkMgr tasks and with WiFi as the active network, so the first
        // download question is the WiFi one unless a test switches networks.
        forgetAppLists();
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        forgetAppLists();
        // Closing the link also closes its stalled client sockets, which ends downloads still
        // waiting on them.
        if (link != null) {
            link.close();
        }
    }

    /** ApkMgr is a process singleton (FlowTestBase renews AppInfoManager); each test starts and ends like a fresh process. */
    private static void forgetAppLists() throws Exception {
        ApkMgr.removeAllTasks();
    }

    /** Installed and not-installed sections with titles, the trailing row and icons from the server. */
    @Test
    public void gridShowsSectionsTitlesAndIcons() throws Exception {
        // Installed before the list loads, so the news app lands in the installed section.
        install(NEWS);
        MoreFlowAppActivity screen = openScreen();
        assertEquals(grid("已安装的免流应用", "资讯快报", "未安装的免流应用"), gridTexts(screen));
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // Cells at positions 1, 3 and 7 are the installed app and two not-installed ones;
        // iconWidth gives -1 until a cell exists and holds a bitmap, and 96 is the width the test
        // expects once server icons have loaded.
        until(() -> iconWidth(grid, 1) == 96 && iconWidth(grid, 3) == 96 && iconWidth(grid, 7) == 96);
        assertFalse(server.requests("/icon/" + NEWS + ".png").isEmpty());
    }

    /** A click asks with the size, downloads the APK, checks its MD5 and opens the installer. */
    @Test
    public void clickDownloadsCheckedApkAndOpensInstaller() throws Exception {
        MoreFlowAppActivity screen = openScreen();
        click(screen, NEWS);
        // The size text comes from the app's listed size, and the WiFi wording from the network
        // set in freshManagers.
        assertTrue(dialogTexts().contains("当前为WiFi网络，安装包大小0.25MB，确定下载吗？"));
        press("确定下载");
        // The installer intent is started only after the download ends and the file passes its MD5
        // check.
        Intent install = nextStarted(i -> "application/vnd.android.package-archive".equals(i.getType()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.sysaren.linkme.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        DownloadAppInfo news = item(screen, NEWS);
        // The APK is stored in ApkMgr.apkDir under a file named by its MD5, and its content must
        // hash to that name.
        assertEquals(news.fileMD5, MD5.getFileMD5(new File(ApkMgr.apkDir, news.fileMD5)));
        assertNotNull(server.lastRequest("/apk/" + NEWS + ".apk"));
        assertEquals(View.VISIBLE, cell(screen, NEWS).findViewById(R.id.iv_install).getVisibility());
    }

    /** Install and uninstall broadcasts move the app between the two sections. */
    @Test
    public void installAndUninstallMoveTheAppBetweenSections() throws Exception {
        MoreFlowAppActivity screen = openScreen();
        // The package is installed after the screen loaded, so only the broadcast can move it.
        install(NEWS);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NEWS)));
        until(() -> gridTexts(screen).equals(grid("已安装的免流应用", "资讯快报", "未安装的免流应用")));
        shadowOf(app.getPackageManager()).deletePackage(NEWS);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NEWS)));
        // After removal the installed section shows its empty-row text, and grid puts the news app
        // first in the not-installed section, ahead of the UNINSTALLED names.
        until(() -> gridTexts(screen).equals(grid("已安装的免流应用", "暂无应用", "未安装的免流应用", "资讯快报")));
    }

    /** WiFi -> mobile hangs the running download and asks (type 3); mobile -> WiFi resumes it. */
    @Test
    public void wifiToMobileHangsDownloadAndWifiResumesIt() throws Exception {
        MoreFlowAppActivity screen = openScreen();
        // The news app is now stuck at StallingLink.HEAD bytes, still downloading.
        DownloadAppInfo news = startStalledDownload(screen, NEWS);
        // The active network changes before bus event 13, so code that reads the network during
        // the event already sees mobile data.
        network(ConnectivityManager.TYPE_MOBILE);
        networkEvent(false, true);
        Intent alert = nextStarted(i -> i.getComponent() != null
                && AlertDialogActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals(3, alert.getIntExtra("type", 0));
        until(() -> news.state == ApkMgr.APKState.DOWNLOAD_PAUSE);
        network(ConnectivityManager.TYPE_WIFI);
        networkEvent(true, false);
        nextStarted(i -> "application/vnd.android.package-archive".equals(i.getType()));
        // The resumed download asks the link again; as a repeat path it is redirected to the
        // server with the Range kept, so with HEAD 65536 the header is "bytes=65536-".
        assertEquals("bytes=" + StallingLink.HEAD + "-", server.lastRequest("/apk/" + NEWS + ".apk").header("range"));
        assertEquals(news.fileMD5, MD5.getFileMD5(new File(ApkMgr.apkDir, news.fileMD5)));
    }

    /** Mobile data and VPN change the download question; cancel, no network and no APK download nothing. */
    @Test
    public void downloadQuestionFollowsNetworkAndVpn() throws Exception {
        // Clears isDownload on the sixth app of the server's list before the host loads it; the
        // READ click later expects the no-download toast.
        server.data().getAsJsonArray("appList").get(5).getAsJsonObject().addProperty("isDownload", 0);
        MoreFlowAppActivity screen = openScreen();
        network(ConnectivityManager.TYPE_MOBILE);
        click(screen, NEWS);
        assertTrue(dialogTexts().contains("当前为移动网络，下载安装包（0.25MB）将消耗手机数据流量，是否继续下载？"));
        press("取消");
        // The factory instance here is an ILibFlowContract.StandIn, whose reportVpnState sets the
        // VPN state directly without starting a VPN.
        ILibFlowContract.StandIn vpn = (ILibFlowContract.StandIn) ILibFlowContract.Factory.getInstance();
        vpn.reportVpnState(20009, "VPN启动成功");
        // The finally block resets the VPN state even when an assert fails, so later clicks here
        // and the next test do not run with the VPN on.
        try {
            settle(0);
            click(screen, NEWS);
            assertTrue(dialogTexts().contains("您已开启畅享流量，下载安装包（0.25MB）将使用畅享流量，是否继续下载？"));
            press("取消");
        } finally {
            vpn.reportVpnState(20011, "VPN已停止");
            settle(0);
        }
        // With no active network at all, the click must end in a toast instead of a dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(screen, NEWS);
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        click(screen, READ);
        assertEquals("该应用暂不支持下载", ShadowToast.getTextOfLatestToast());
        settle(300);
        // None of the refused clicks may reach the server, and the news app must still be offered
        // for download.
        assertTrue(server.requests("/apk/" + NEWS + ".apk").isEmpty());
        assertEquals(ApkMgr.APKState.DOWNLOAD_ENABLE, item(screen, NEWS).state);
    }

    /** A click on a running download pauses it; the next click resumes it from where the file ended. */
    @Test
    public void clickPausesAndResumesDownload() throws Exception {
        MoreFlowAppActivity screen = openScreen();
        DownloadAppInfo news = startStalledDownload(screen, NEWS);
        // A click on a running download pauses it; the item and ApkMgr's stored status must both
        // say so.
        click(screen, NEWS);
        assertEquals(ApkMgr.APKState.DOWNLOAD_PAUSE, news.state);
        assertEquals(ApkMgr.APKState.DOWNLOAD_PAUSE, ApkMgr.getAppStatus(app, news));
        // Resuming asks the same question again before the download goes on.
        click(screen, NEWS);
        press("确定下载");
        nextStarted(i -> "application/vnd.android.package-archive".equals(i.getType()));
        assertEquals("bytes=" + StallingLink.HEAD + "-", server.lastRequest("/apk/" + NEWS + ".apk").header("range"));
    }

    /** At most five downloads run at once; the sixth is refused with a toast. */
    @Test
    public void sixthDownloadIsRefused() throws Exception {
        MoreFlowAppActivity screen = openScreen();
        // Five stalled downloads, each holding a running slot until closeScreens closes the link.
        String[] pkgs = {NEWS, "com.linkme.sample.video", MUSIC, "com.linkme.sample.map", "com.linkme.sample.shop"};
        for (String pkg : pkgs) {
            startStalledDownload(screen, pkg);
        }
        // READ is pointed at the link too, so had it started, it would stall like the others
        // instead of finishing.
        item(screen, READ).apkUrl = link.url(READ);
        click(screen, READ);
        press("确定下载");
        assertEquals("最多同时下载5个应用，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(ApkMgr.APKState.DOWNLOAD_ENABLE, item(screen, READ).state);
    }

    /** An APK already on disk installs when its MD5 matches; otherwise it is deleted and offered again. */
    @Test
    public void apkOnDiskIsCheckedBeforeInstall() throws Exception {
        // Only the host is opened here, so the APK files below are on disk before the more-apps
        // screen reads app states.
        openHost();
        DownloadAppInfo news = managed(NEWS);
        DownloadAppInfo music = managed(MUSIC);
        File good = new File(ApkMgr.apkDir, news.fileMD5);
        File bad = new File(ApkMgr.apkDir, music.fileMD5);
        good.getParentFile().mkdirs();
        // The good file is the server's real APK, so its MD5 matches its name.
        try (InputStream in = new URL(news.apkUrl).openStream(); OutputStream out = new FileOutputStream(good)) {
            in.transferTo(out);
        }
        try (OutputStream out = new FileOutputStream(bad)) {
            // The bad file has the listed size but only zero bytes, so its size fits while its MD5
            // does not.
            out.write(new byte[(int) music.fileSize]);
        }
        MoreFlowAppActivity screen = openMoreApps();
        // The size-matching file already shows the install mark; the MD5 check only happens on
        // click.
        assertEquals(View.VISIBLE, cell(screen, MUSIC).findViewById(R.id.iv_install).getVisibility());
        click(screen, NEWS);
        nextStarted(i -> "application/vnd.android.package-archive".equals(i.getType()));
        click(screen, MUSIC);
        // The failed check deletes the file at once and sets the app back to downloadable, before
        // any button is pressed.
        assertTrue(dialogTexts().contains("安装包校验失败，是否重新下载？"));
        assertFalse(bad.exists());
        assertEquals(ApkMgr.APKState.DOWNLOAD_ENABLE, item(screen, MUSIC).state);
        press("重新下载");
        assertTrue(dialogTexts().contains("当前为WiFi网络，安装包大小0.38MB，确定下载吗？"));
    }

    /** An installed app opens at once on WiFi, and only after a question on mobile data without VPN. */
    @Test
    public void installedAppOpensOrAsksFirst() throws Exception {
        install(NEWS);
        // Registers a launcher activity for the package, so the package manager can resolve the
        // intent that opens it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(NEWS);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = NEWS;
        launcher.activityInfo.name = NEWS + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
        MoreFlowAppActivity screen = openScreen();
        click(screen, NEWS);
        assertEquals(NEWS, nextStarted(i -> i.getComponent() != null).getComponent().getPackageName());
        network(ConnectivityManager.TYPE_MOBILE);
        click(screen, NEWS);
        // Drains all started intents and checks none opened the app before the question was
        // answered.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            assertTrue(i.getComponent() == null || !NEWS.equals(i.getComponent().getPackageName()));
        }
        assertTrue(dialogTexts().contains("当前未连接WiFi且未开启畅享流量，打开资讯快报将消耗手机数据流量，是否继续？"));
        press("继续打开");
        assertEquals(NEWS, nextStarted(i -> i.getComponent() != null).getComponent().getPackageName());
    }

    // ------------------------------------------------------------------ helpers

    /** waitFor, letting the main looper's clock run too (Volley and the views post delayed work). */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Each check also moves the looper clock on by 100 ms, so delayed posts run, while
        // waitFor's 10 s real-time limit still applies.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * Every controller is kept in started so closeScreens can tear it down.
     */
    private <T extends Activity> T start(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        started.add(c);
        return c.get();
    }

    /** The host tab, which loads the app list through AppInfoManager as the app does. */
    private void openHost() throws Exception {
        start(HostActivity.class);
        waitFor(() -> {
            List<DownloadAppInfo> all = AppInfoManager.getInstance().getAllAppInfos();
            // More than five apps whose first APK URL starts with this test's server address shows
            // the list came from this server and not from an earlier one.
            return all.size() > 5 && all.get(0).apkUrl.startsWith(server.baseUrl());
        });
    }

    private MoreFlowAppActivity openMoreApps() throws Exception {
        MoreFlowAppActivity screen = start(MoreFlowAppActivity.class);
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // Waits until every adapter row has a laid-out child, so cell lookups by position find
        // views.
        until(() -> grid.getAdapter().getItemCount() >= 9 && grid.getChildCount() == grid.getAdapter().getItemCount());
        return screen;
    }

    private MoreFlowAppActivity openScreen() throws Exception {
        openHost();
        return openMoreApps();
    }

    /** The rows the grid shows: the given leading rows, then the not-installed apps in list order. */
    private static List<String> grid(String... head) {
        List<String> rows = new ArrayList<>(Arrays.asList(head));
        for (String name : UNINSTALLED) {
            if (!rows.contains(name)) {
                rows.add(name);
            }
        }
        return rows;
    }

    private static List<String> gridTexts(MoreFlowAppActivity screen) {
        return texts((View) screen.findViewById(R.id.recyclerView));
    }

    private static MoreRecyclerAdapter adapter(MoreFlowAppActivity screen) {
        return (MoreRecyclerAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static DownloadAppInfo item(MoreFlowAppActivity screen, String pkg) {
        // Goes through positionOf, so the item is found by package name wherever the grid places
        // it.
        return adapter(screen).getItem(adapter(screen).positionOf(pkg));
    }

    /**
     * Reads AppInfoManager's list instead of the grid; an absent package fails with its name as
     * the message.
     */
    private static DownloadAppInfo managed(String pkg) {
        for (DownloadAppInfo info : AppInfoManager.getInstance().getAllAppInfos()) {
            if (pkg.equals(info.pkgName)) {
                return info;
            }
        }
        throw new AssertionError(pkg);
    }

    private static View cell(MoreFlowAppActivity screen, String pkg) {
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // Null while the row at that position is not laid out.
        return grid.getLayoutManager().findViewByPosition(adapter(screen).positionOf(pkg));
    }

    private static void click(MoreFlowAppActivity screen, String pkg) throws Exception {
        until(() -> cell(screen, pkg) != null);
        cell(screen, pkg).performClick();
        // Idles the looper so a dialog or toast posted by the click shows before the caller checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int iconWidth(RecyclerView grid, int position) {
        View cell = grid.getLayoutManager().findViewByPosition(position);
        // -1 means no cell at that position or no bitmap in its icon yet.
        Drawable d = cell == null ? null : ((ImageView) cell.findViewById(R.id.iv_appicon)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog exists and is still showing.
        assertTrue(dialog != null && dialog.isShowing());
        return texts(dialog.getWindow().getDecorView());
    }

    /** Presses the button with this label in the shown dialog. */
    private static void press(String label) {
        // Searches the latest dialog even if it has closed; the assert names the label when no
        // view shows it.
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull(label, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, returning the first TextView with exactly this text, whether visible or not.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a started activity matching the test; others started meanwhile are passed over. */
    private Intent nextStarted(Predicate<Intent> test) throws Exception {
        Intent[] found = new Intent[1];
        until(() -> {
            // Intents that do not match are drained and lost, so a later nextStarted cannot find
            // them.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (test.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Installs the package with the signing certificate the server lists for it. */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The "cert:" plus package name bytes are the certificate the server lists, so the app
        // counts as the listed one.
        info.signatures = new Signature[]{new Signature(("cert:" + pkg).getBytes(StandardCharsets.UTF_8))};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void network(int type) {
        // A connected network of the given type, set as active so the screen's network checks see
        // it.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** The host's network change event (bus 13). */
    private static void networkEvent(boolean wifi, boolean mobile) {
        // The two booleans are the payload the screen reads to tell WiFi from mobile data.
        Bundle extra = new Bundle();
        extra.putBoolean("wifi_connect_info_id", wifi);
        extra.putBoolean("mobile_connect_info_id", mobile);
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(13, extra));
    }

    /** Starts the app's download over a link that stalls after its first bytes, and waits for them. */
    private DownloadAppInfo startStalledDownload(MoreFlowAppActivity screen, String pkg) throws Exception {
        if (link == null) {
            link = new StallingLink();
        }
        DownloadAppInfo info = item(screen, pkg);
        // Only this item is pointed at the link; other apps keep their server URLs.
        info.apkUrl = link.url(pkg);
        click(screen, pkg);
        press("确定下载");
        // The partial file is apkDir plus the MD5 plus ".tmp"; waiting for HEAD bytes and the
        // progress state shows the download is running and stalled.
        File tmp = new File(ApkMgr.apkDir + info.fileMD5 + ".tmp");
        until(() -> tmp.length() == StallingLink.HEAD && info.state == ApkMgr.APKState.DOWNLOAD_PROCESS_CHANGE);
        return info;
    }

    /**
     * A slow link to the server's APKs: the first request for a path gets the headers and the
     * first HEAD bytes, then nothing until the client hangs up; later requests are redirected to
     * the server (the client keeps its Range header).
     */
    private final class StallingLink {
        /**
         * Bytes sent before stalling; tests expect resumes to ask for "bytes=65536-".
         */
        static final int HEAD = 65536;
        final ServerSocket socket;
        /**
         * Paths already served once; Set.add returns false on a repeat, which is how serve picks
         * the redirect.
         */
        final Set<String> stalled = ConcurrentHashMap.newKeySet();
        /**
         * Every accepted client, so close can end stalled connections.
         */
        final Set<Socket> clients = ConcurrentHashMap.newKeySet();

        StallingLink() throws IOException {
            // Port 0 gives a free port, bound only to loopback with a backlog of 50.
            socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(() -> {
                // The loop ends when close makes accept throw, so the thread stops with the link.
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        clients.add(client);
                        Thread t = new Thread(() -> serve(client));
                        // Daemon threads do not keep the JVM alive if a client never hangs up.
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }

        /** Ends the stalled responses too, so the download threads are free again. */
        void close() throws IOException {
            socket.close();
            for (Socket c : clients) {
                c.close();
            }
        }

        String url(String pkg) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/apk/" + pkg + ".apk";
        }

        private void serve(Socket client) {
            try (Socket c = client) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
                // The request line "GET /apk/x.apk HTTP/1.1" gives "/apk/x.apk"; other headers are
                // read past and ignored.
                String path = in.readLine().split(" ")[1];
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    // request headers are not needed
                }
                OutputStream out = c.getOutputStream();
                if (!stalled.add(path)) {
                    out.write(("HTTP/1.1 307 Temporary Redirect\r\nLocation: " + server.baseUrl() + path
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
                // Fetches the real APK from the server to learn its full length and first HEAD
                // bytes.
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
                byte[] head = conn.getInputStream().readNBytes(HEAD);
                // The full length is announced while only HEAD bytes follow, so the client keeps
                // waiting for the rest.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + conn.getContentLengthLong() + "\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                conn.disconnect();
                out.write(head);
                out.flush();
                // Read returns -1 when the client closes its side; closing the socket from close
                // ends it with an IOException instead.
                while (in.read() != -1) {
                    // stalls until the client hangs up
                }
            } catch (IOException e) {
                // the client hung up
            }
        }
    }
}
