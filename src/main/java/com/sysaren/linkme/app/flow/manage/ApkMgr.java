/*
 * Manages APK downloads through a shared transfer manager, keyed by caller-supplied strings that
 * map to transfer ids in one static map, and works out each app's install or download state for
 * the UI. init must run before the other calls, because it sets the context, the transfer manager
 * and the APK directory. App lists are cached as Gson JSON in the fixed cache. A bus subscription
 * made at class load watches network changes. Moving from Wi-Fi to mobile hangs up running
 * transfers and may show a warning dialog, and moving back to Wi-Fi restarts up to five pending or
 * failed transfers.
 */
package com.sysaren.linkme.app.flow.manage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.app.flow.ui.customer.AlertDialogActivity;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.NetUtil;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.storage.entity.CacheKey;
import com.sysaren.linkme.lib.trans.ILibTransContract;
import com.sysaren.linkme.lib.trans.ITransMrg;
import com.sysaren.linkme.lib.trans.TransCallback;
import com.sysaren.linkme.lib.trans.entity.TransNode;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.functions.Action1;

public class ApkMgr {
    /**
     * APK directory path, empty until init runs; it ends with a slash, so file names such as
     * fileMD5 are appended directly.
     */
    public static String apkDir = "";

    /**
     * Set by init; methods that look up a transfer dereference it, so calling them before init
     * throws NullPointerException.
     */
    private static ITransMrg transMrg;


    /**
     * Maps a caller key, for example an app's getKey(), to the transfer id given by the manager.
     * Only keys present here are seen by the bulk methods such as pauseTasks or
     * startPendingDownloads, and dropping a key does not by itself stop its transfer.
     */
    private static Map<String, String> taskIds = new HashMap<>();

    /**
     * Context kept from init; the cache helpers and the network-change dialog use it.
     */
    private static Context context;

    /** 上一次网络连接类型 */
    private static int lastNetworkState;

    /** 网络是否切换 */
    private static boolean networkChanged;

    static {
        // Runs at class load, before init, so lastNetworkState is still 0 until init reads the
        // real state.
        subscribeNetworkEvents();
    }

    public static void init(Context context) {
        ApkMgr.context = context;
        transMrg = ILibTransContract.Factory.getSingleInstance().getITransMrg(context);
        // Builds "<cache dir>/apk/"; downloaded files and install lookups are resolved against it.
        apkDir = FlowHelper.getStorageContract(ApkMgr.context).getStorageUtils().getCacheDirectory(context).getAbsolutePath() + "/apk/";
        // Seeds the previous network type so the first change event compares against the real
        // state instead of 0.
        lastNetworkState = NetUtil.getNetworkState(context);
    }

    public static void launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Null when the package is not installed or has no launcher activity; then nothing is
        // started.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        Lg.i("Launcher Intent " + intent);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Serializes the whole Data object to JSON under CacheKey.AppInfo; null input leaves the cache
     * untouched.
     */
    public static void saveAppInfo(FlowAppInfoResponse.Data data) {
        if (data != null) {
            Gson gson = new Gson();
            String json = gson.toJson(data, FlowAppInfoResponse.Data.class);
            FlowHelper.getStorageContract(context).getFixCache().putStringToMemoryDisk(CacheKey.AppInfo,json);
        }
    }

    public static void saveBlackListAppInfo(FlowAppInfoResponse.Data data) {
        if (data != null) {
            Gson gson = new Gson();
            String json = gson.toJson(data, FlowAppInfoResponse.Data.class);
            FlowHelper.getStorageContract(context).getFixCache().putStringToMemoryDisk(CacheKey.BlackListAppInfo,json);
        }
    }

    /**
     * Reads back what saveAppInfo stored; returns null when nothing is cached or the JSON does not
     * parse, and the parse error is logged.
     */
    public static FlowAppInfoResponse.Data getAppInfo() {
        String json =  FlowHelper.getStorageContract(context).getFixCache().getStringFromMemoryDisk(CacheKey.AppInfo);
        FlowAppInfoResponse.Data data = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                data = gson.fromJson(json, FlowAppInfoResponse.Data.class);
            }catch (JsonSyntaxException e) {
                Lg.w(e);
            }
            return data;
        }
        return data;
    }

    /**
     * Same as getAppInfo but for the black-list entry written by saveBlackListAppInfo.
     */
    public static FlowAppInfoResponse.Data getBlackListAppInfo() {
        String json =  FlowHelper.getStorageContract(context).getFixCache().getStringFromMemoryDisk(CacheKey.BlackListAppInfo);
        FlowAppInfoResponse.Data data = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                data = gson.fromJson(json, FlowAppInfoResponse.Data.class);
            }catch (JsonSyntaxException e) {
                Lg.w(e);
            }
            return data;
        }
        return data;
    }

    /**
     * Checks run in a fixed order and the first match wins: installed with matching signature,
     * complete file on disk, tracked transfer status, partial .tmp file, downloadable, else
     * disabled. Besides returning a code it writes isInstalled and, when a .tmp file exists,
     * progress on the passed object.
     */
    public static int getAppStatus(Context context, FlowAppInfoResponse.DownloadAppInfo downloadAppInfo) {
        String installedSignature = AppUtil.getInstalledApkSignatureMd5(context,downloadAppInfo.pkgName);
        // Installed only counts when the installed signature MD5 equals the expected one; a
        // same-named package with another signature is treated as not installed.
        if (null != AppUtil.getAppInfoByPackageName(context, downloadAppInfo.pkgName) && installedSignature != null
                && installedSignature.equals(downloadAppInfo.signature)) {
            downloadAppInfo.isInstalled = true;
            return APKState.PACKAGE_INSTALLED;
        }

        downloadAppInfo.isInstalled = false;
        File file = new File(ApkMgr.apkDir + downloadAppInfo.fileMD5);
        // A finished download is the file named by fileMD5, and it only counts when its length
        // equals fileSize exactly, so a truncated file falls through to the later checks.
        if (file.exists() && file.length() == downloadAppInfo.fileSize) {
            return APKState.PACKAGE_EXIST;
        }

        // getTransId gives null for keys this class does not track; the node the manager returns
        // for that id decides the branch.
        TransNode transNode = transMrg.getTransNode(getTransId(downloadAppInfo.getKey()));
        if (transNode != null) {
            File tmpFile = new File(ApkMgr.apkDir + downloadAppInfo.fileMD5 + ".tmp");
            if (tmpFile.exists()) {
                if (downloadAppInfo.fileSize > 0) {
                    // Percent done from the partial file, e.g. 3,000,000 of 12,000,000 bytes gives
                    // 25. The fileSize check avoids dividing by zero, and the long multiplication
                    // keeps large files from overflowing int.
                    downloadAppInfo.progress = (int) (tmpFile.length() * 100 / downloadAppInfo.fileSize);
                }
            }
            if (TransNode.TransStatus.Waiting == transNode.getTransStatus()) {
                return APKState.DOWNLOAD_START;
            } else if (TransNode.TransStatus.Running == transNode.getTransStatus()) {
                return APKState.DOWNLOAD_PROCESS_CHANGE;
            } else if (TransNode.TransStatus.Paused == transNode.getTransStatus() ||
                    TransNode.TransStatus.Canceled == transNode.getTransStatus() ||
                    TransNode.TransStatus.Pending == transNode.getTransStatus()) {
                // Paused, Canceled and Pending all show to the UI as paused.
                return APKState.DOWNLOAD_PAUSE;
            } else if (TransNode.TransStatus.Succeed == transNode.getTransStatus()) {
                return APKState.DOWNLOAD_SUCCESS;
            } else if (TransNode.TransStatus.Failed == transNode.getTransStatus()) {
                return APKState.DOWNLOAD_FAILED;
            }
        }

        // Reached when no transfer is tracked, or its status matched none of the cases above; a
        // leftover .tmp file then means an interrupted download.
        File tmpFile = new File(ApkMgr.apkDir + downloadAppInfo.fileMD5 + ".tmp");
        if (tmpFile.exists()) {
            if (downloadAppInfo.fileSize > 0) {
                downloadAppInfo.progress = (int) (tmpFile.length() * 100 / downloadAppInfo.fileSize);
            }
            return APKState.DOWNLOAD_STOP;
        }

        // Offered for download only when a URL exists and isDownload equals 1.
        if (!StringUtil.isEmpty(downloadAppInfo.apkUrl) && downloadAppInfo.isDownload == 1) {
            return APKState.DOWNLOAD_ENABLE;
        }

        return APKState.DOWNLOAD_DISENABLE;

    }

    /**
     * 重新开始等待或失败状态的任务，最多5个
     */
    public static void startPendingDownloads() {
        // Order follows HashMap iteration, so which five tasks restart first is not defined.
        Iterator<Map.Entry<String, String>> iterator = taskIds.entrySet().iterator();
        int startedCount = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            TransNode transNode = transMrg.getTransNode(entry.getValue());
            if (transNode != null &&
                    (transNode.getTransStatus() == TransNode.TransStatus.Pending || transNode.getTransStatus() == TransNode.TransStatus.Failed)) {
                // Checked before starting, so at most five tasks start; the method returns on
                // meeting a sixth eligible task. Tasks set to Paused by pauseTasks are not picked.
                if (startedCount == 5) {
                    return;
                }
                transMrg.start(entry.getValue());
                startedCount++;
            }
        }
    }

    public static void stopDownload(String key) {
        transMrg.stop(getTransId(key));
    }

    public static void setCallback(String key, TransCallback callback) {
        // Untracked keys are ignored, so a callback can only be attached after startDownload has
        // registered the key.
        if (containsTask(key)) {
            transMrg.setTransCallback(getTransId(key), callback);
        }
    }

    /**
     * 判断是否已经达到下载最大限度
     * @return
     */
    private static boolean isDownloadLimitReached() {
        // Counts Running and Waiting transfers; the pre-increment returns true the moment the
        // count reaches five, without scanning the rest.
        int activeCount = 0;
        Iterator<Map.Entry<String, String>> iterator = taskIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String,String> entry = iterator.next();
            TransNode transNode = transMrg.getTransNode(entry.getValue());
            if (transNode != null) {
                if ((TransNode.TransStatus.Running == transNode.getTransStatus()
                        || TransNode.TransStatus.Waiting == transNode.getTransStatus())
                        && ++activeCount == 5) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean startDownload(String url, String name, String key, TransCallback callback) {
        // With five transfers already running or waiting, returns false and starts nothing.
        if (isDownloadLimitReached()) {
            return false;
        }

        String transId =getTransId(key);
        // First request for this key creates a breakpoint-resumable transfer writing to apkDir +
        // name; a repeat request restarts the existing transfer instead of adding another.
        if (transId == null) {
            TransNode transNode = new TransNode.Builder().url(url).local(ApkMgr.apkDir + name).supportBreakpoint().cancleAutoActive().build();
            transMrg.add(transNode, callback, true);
            // A null key still starts the transfer but it is never recorded, so later key-based
            // calls cannot reach it.
            if (key != null) {
                taskIds.put(key, transNode.getId());
            }
        } else {
            transMrg.start(transId);
        }
        return true;
    }

    public static void removeAllTasks() {
        // Every tracked transfer is removed from the manager before the map is cleared, since the
        // ids are only known through the map.
        Iterator<Map.Entry<String, String>> iterator = taskIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String,String> entry = iterator.next();
            transMrg.remove(entry.getValue());
        }
        taskIds.clear();
    }

    public static void removeTask(String key) {
        // The transfer is removed before the mapping because its id is looked up through the map.
        transMrg.remove(getTransId(key));
        if (containsTask(key)) {
            taskIds.remove(key);
        }
    }

    public static void pauseTasks() {
        // Only Pending and Failed transfers become Paused, set directly on the node, so
        // startPendingDownloads no longer picks them; running and waiting transfers are left
        // alone.
        for (Map.Entry<String, String> entry : taskIds.entrySet()) {
            TransNode transNode = transMrg.getTransNode(entry.getValue());
            if (transNode != null &&
                    (transNode.getTransStatus() == TransNode.TransStatus.Pending
                            || transNode.getTransStatus() == TransNode.TransStatus.Failed)) {
                transNode.setTransStatus(TransNode.TransStatus.Paused);
            }
        }
    }

    /**
     * 取消对任务的关注
     */
    public static void forgetTask(String key) {
        // Drops the key mapping only; the transfer stays in the manager, but the methods here no
        // longer see it.
        if (containsTask(key)) {
            taskIds.remove(key);
        }
    }

    public static void pauseTask(String key) {
        // Single-key form of pauseTasks; an untracked key or a node in any other state is left
        // unchanged.
        TransNode transNode = transMrg.getTransNode(getTransId(key));
        if (transNode != null && (TransNode.TransStatus.Pending == transNode.getTransStatus() || TransNode.TransStatus.Failed == transNode.getTransStatus())) {
            transNode.setTransStatus(TransNode.TransStatus.Paused);
        }
    }

    public static TransCallback getCallback(String key) {
        if (containsTask(key)) {
            // Untracked keys yield null.
            return transMrg.getTransCallback(getTransId(key));
        }
        return null;
    }

    public static void clearCallbacks() {
        Iterator<Map.Entry<String, String>> iterator = taskIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Each tracked key goes through setCallback with null, detaching listeners while the
            // transfers themselves keep their state.
            setCallback(entry.getKey(), null);
        }
    }

    public static void hangupRunningTasks() {
        Iterator<Map.Entry<String, String>> iterator = taskIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            TransNode transNode = transMrg.getTransNode(entry.getValue());
            if (transNode != null
                    && transNode.getTransStatus() == TransNode.TransStatus.Running) {
                transMrg.hangupTask(entry.getValue());
            }
        }
    }

    public static boolean containsTask(String key) {
        return taskIds.containsKey(key);
    }

    public static void installApk(Context context, String name) {
        // A null context or empty name makes the call do nothing, while a name whose file is
        // missing or not a regular file throws RuntimeException below.
        if (context != null && !TextUtils.isEmpty(name)) {
            File file = new File(ApkMgr.apkDir, name);
            Intent intent = new Intent("android.intent.action.VIEW");
            boolean result;
            if (file.exists()) {
                if (file != null && file.isFile()) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }

            if (result) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(context, "com.sysaren.linkme.fileprovider", file);
                    // NEW_TASK lets the installer start from a context that is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                context.startActivity(intent);
            } else {
                throw new RuntimeException("apk is not exist");
            }
        }

    }

    /**
     * True if any tracked transfer is Pending, Failed, Waiting or Running, meaning it still has
     * work left.
     */
    private static boolean hasActiveTasks() {
        Iterator<Map.Entry<String, String>> iterator = taskIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String,String> entry = iterator.next();
            TransNode transNode = transMrg.getTransNode(entry.getValue());
            if ((transNode != null)
                    && (TransNode.TransStatus.Pending == transNode.getTransStatus()
                    || TransNode.TransStatus.Failed == transNode.getTransStatus()
                    || TransNode.TransStatus.Waiting == transNode.getTransStatus()
                    || TransNode.TransStatus.Running == transNode.getTransStatus())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null for any key not in taskIds, including a null key.
     */
    private static String getTransId(String key) {
        if (containsTask(key)) {
            return taskIds.get(key);
        } else {
            return null;
        }
    }

    private static void subscribeNetworkEvents() {
        // Events arrive as plain Objects; only a BusEvent with id 13 is handled.
        FlowHelper.getBusContract().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                try {
                    if (o != null && o instanceof BusEvent) {
                        BusEvent event = (BusEvent) o;
                        // 13：网络连接变化事件
                        if (event.getId() == 13) {
                            Lg.i("ConnectEvent:网络切换");

                            // A missing extras Bundle counts as not connected for both flags.
                            boolean wifiConnected = event.getExtra() != null
                                    && event.getExtra().getBoolean("wifi_connect_info_id");

                            boolean mobileConnected = event.getExtra() != null
                                    &&  event.getExtra().getBoolean("mobile_connect_info_id");
                            Lg.d("net3 state , wifi:" + wifiConnected + "mobile:" + mobileConnected);

                            // 1：WIFI，2：移动网络，0：未连接
                            int networkState = wifiConnected
                                    ? 1 : (mobileConnected
                                    ? 2 : 0);

                            networkChanged = (networkState != lastNetworkState);

                            // After a change to state 2 with a non-zero previous state, that
                            // previous state must have been 1, so this branch is exactly Wi-Fi to
                            // mobile; going from no connection to mobile does nothing.
                            if(networkChanged && !wifiConnected && mobileConnected && lastNetworkState != 0 ){
                                //网络从WIFI切换到移动网络
                                hangupRunningTasks();

                                if (!taskIds.isEmpty()) {
                                    // Dialog type 3 is shown only if a tracked transfer still has
                                    // work left, checked after the hangup.
                                    if (hasActiveTasks()) {
                                        if(context != null){
                                            Intent intent = new Intent(context, AlertDialogActivity.class);
                                            // NEW_TASK allows the dialog activity to start from
                                            // the stored context even when it is not an activity.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("type", 3);
                                            intent.putExtras(bundle);
                                            context.startActivity(intent);
                                        }
                                    }
                                }

                            }else if(networkChanged && wifiConnected && lastNetworkState == 2){
                                //从移动网络切换成WIFI
                                Lg.i("ConnectEvent:WiFi连接上，移动切换到WiFi");
                                // Only a change from mobile (2) to Wi-Fi restarts pending or
                                // failed downloads; coming from no connection does not.
                                startPendingDownloads();

                            }

                            // Updated after the branches so that they compare against the previous
                            // state.
                            lastNetworkState = networkState;

                        }

                    }
                } catch (Exception e) {
                    // Catching here keeps one bad event from reaching onError and ending the
                    // subscription.
                    Lg.w(e);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Lg.w(throwable);
                // An Rx error terminates the subscription, so it subscribes again to keep
                // receiving network events.
                subscribeNetworkEvents();
            }
        });
    }

    /**
     * getAppStatus returns 0 to 9: 8 and 9 come from the install and file checks, 0 to 7 from the
     * download checks; getAppStatus never returns 10 to 13.
     */
    public interface APKState {
        int DOWNLOAD_DISENABLE = 0;
        int DOWNLOAD_ENABLE = 1;
        int DOWNLOAD_STOP = 2;
        int DOWNLOAD_PAUSE = 3;
        int DOWNLOAD_FAILED = 4;
        int DOWNLOAD_SUCCESS = 5;
        int DOWNLOAD_PROCESS_CHANGE = 6;
        int DOWNLOAD_START = 7;

        int PACKAGE_EXIST = 8;
        int PACKAGE_INSTALLED = 9;

        int END_ADD = 10;
        int RECY_NONE = 11;
        int RECY_TITLE = 12;
        int RECY_EXPECT = 13;
    }
}
