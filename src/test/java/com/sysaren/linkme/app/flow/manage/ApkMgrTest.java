/*
 * Robolectric tests of how ApkMgr decides a DownloadAppInfo's status and how its downloads react
 * to network-change bus events. Setup points the info at a server path that answers 404, so every
 * download attempt ends in DOWNLOAD_FAILED. Teardown clears ApkMgr's tasks so that a task tracked
 * in one test cannot outrank the file checks of the next. The status test moves through the states
 * by writing files into ApkMgr.apkDir and installing packages through the shadow package manager.
 * The network test sends bus event 13 and watches server request counts and started activities.
 */
package com.sysaren.linkme.app.flow.manage;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.sysaren.linkme.app.flow.FlowTestBase;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse.DownloadAppInfo;
import com.sysaren.linkme.app.flow.ui.customer.AlertDialogActivity;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.stubs.server.FlowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ApkMgr: the app status rules and the network-change branches of its downloads. */
public class ApkMgrTest extends FlowTestBase {
    /**
     * Used both as the package name and as the key for FlowServer.signatureOf; the test expects
     * "cert:" + PKG to match that listed signature.
     */
    private static final String PKG = "com.linkme.sample.news";
    private Application app;
    private DownloadAppInfo info;

    @Before
    public void app() {
        app = RuntimeEnvironment.getApplication();
        info = new DownloadAppInfo();
        info.pkgName = PKG;
        info.signature = FlowServer.signatureOf(PKG);
        // The MD5 names the files on disk: apkDir + md5 for a whole file, apkDir + md5 + ".tmp"
        // for a partial one.
        info.fileMD5 = "0123456789abcdef";
        // 120 makes the numbers easy: a 30-byte partial file gives progress 25, and a 119-byte
        // whole file is still too short.
        info.fileSize = 120;
        info.apkUrl = server.baseUrl() + "/apk/missing.apk";
        info.isDownload = 1;
    }

    @After
    public void forgetTasks() {
        // ApkMgr keeps its tasks statically, so they outlive each test instance.
        ApkMgr.removeAllTasks();
    }

    /** Installed with the listed signature, whole file, tracked task, partial file, downloadable, or not. */
    @Test
    public void appStatusRules() throws Exception {
        ApkMgr.init(app);
        // With no files, no task and isDownload 1 the app is downloadable; isDownload 0 turns that
        // off.
        assertEquals(ApkMgr.APKState.DOWNLOAD_ENABLE, ApkMgr.getAppStatus(app, info));
        info.isDownload = 0;
        assertEquals(ApkMgr.APKState.DOWNLOAD_DISENABLE, ApkMgr.getAppStatus(app, info));
        info.isDownload = 1;
        write(info.fileMD5 + ".tmp", 30);
        assertEquals(ApkMgr.APKState.DOWNLOAD_STOP, ApkMgr.getAppStatus(app, info));
        // Progress is the partial size as a percentage of fileSize: 30 * 100 / 120 = 25.
        assertEquals(25, info.progress);
        // a tracked task wins over the partial file (the URL answers 404)
        ApkMgr.startDownload(info.apkUrl, info.fileMD5, info.getKey(), null);
        waitFor(() -> ApkMgr.getAppStatus(app, info) == ApkMgr.APKState.DOWNLOAD_FAILED);
        // Stopping the failed task leaves it tracked, and it now reads as paused.
        ApkMgr.stopDownload(info.getKey());
        assertEquals(ApkMgr.APKState.DOWNLOAD_PAUSE, ApkMgr.getAppStatus(app, info));
        // only a file of the listed size counts as downloaded
        write(info.fileMD5, 119);
        // One byte short of fileSize, so the tracked paused task still decides the status.
        assertEquals(ApkMgr.APKState.DOWNLOAD_PAUSE, ApkMgr.getAppStatus(app, info));
        write(info.fileMD5, 120);
        // A whole file of exactly fileSize outranks the tracked task.
        assertEquals(ApkMgr.APKState.PACKAGE_EXIST, ApkMgr.getAppStatus(app, info));
        // an installed package counts only when signed with the listed certificate
        install("cert:someone.else");
        assertEquals(ApkMgr.APKState.PACKAGE_EXIST, ApkMgr.getAppStatus(app, info));
        // A package under the same name but with another certificate is ignored, and isInstalled
        // stays false.
        assertFalse(info.isInstalled);
        install("cert:" + PKG);
        assertEquals(ApkMgr.APKState.PACKAGE_INSTALLED, ApkMgr.getAppStatus(app, info));
        assertTrue(info.isInstalled);
    }

    /** Coming from no network asks nothing; mobile -> WiFi restarts failed tasks; WiFi -> mobile asks. */
    @Test
    public void networkChangesFollowThePreviousState() throws Exception {
        // No active network at init, so ApkMgr records "no network" as the previous state.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ApkMgr.init(app);
        ApkMgr.startDownload(info.apkUrl, info.fileMD5, info.getKey(), null);
        waitFor(() -> ApkMgr.getAppStatus(app, info) == ApkMgr.APKState.DOWNLOAD_FAILED);
        // From no network to mobile: no alert is started and the failed task is not retried, so
        // the server still has one request.
        networkEvent(false, true);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, server.requests("/apk/missing.apk").size());
        // From mobile to WiFi the failed task restarts; it fails again on the 404, making two
        // requests.
        networkEvent(true, false);
        waitFor(() -> server.requests("/apk/missing.apk").size() == 2
                && ApkMgr.getAppStatus(app, info) == ApkMgr.APKState.DOWNLOAD_FAILED);
        // From WiFi to mobile ApkMgr starts AlertDialogActivity with type 3, the continue-or-pause
        // download prompt.
        networkEvent(false, true);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(3, alert.getIntExtra("type", 0));
    }

    private void write(String name, int size) throws IOException {
        // The name is appended directly to apkDir, so the file lands inside that directory; the
        // bytes are all zero because only the size matters.
        new File(ApkMgr.apkDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(ApkMgr.apkDir + name)) {
            out.write(new byte[size]);
        }
    }

    private void install(String cert) {
        PackageInfo p = new PackageInfo();
        p.packageName = PKG;
        // One signature whose bytes are the UTF-8 encoding of cert.
        p.signatures = new Signature[]{new Signature(cert.getBytes(StandardCharsets.UTF_8))};
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    private static void networkEvent(boolean wifi, boolean mobile) {
        Bundle extra = new Bundle();
        extra.putBoolean("wifi_connect_info_id", wifi);
        extra.putBoolean("mobile_connect_info_id", mobile);
        // Bus code 13 carries the network flags under these two keys; AlertDialogActivity listens
        // for the same code.
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(13, extra));
    }
}
