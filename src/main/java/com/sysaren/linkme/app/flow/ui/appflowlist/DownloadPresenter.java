/*
 * Presents the downloadable-app list. A click on a list item triggers an action chosen by the
 * item's state: confirm and start a download, pause it, verify and install a finished APK, or
 * launch an installed app. Download progress reports from ApkMgr arrive through a TransCallback
 * and are posted to the Android main thread with RxJava. They go through updateDownloadState,
 * which changes the state and progress on the same DownloadAppInfo objects before asking the view
 * to redraw the row. The lists of all, installed and uninstalled apps are each filled by a
 * separate entry point, and loadUninstallAppInfos must finish before restoreDownloadCallbacks has
 * anything to reattach to. One shared dialog field holds whichever confirmation or error dialog
 * was built last, and most new dialogs first dismiss the one showing.
 */
package com.sysaren.linkme.app.flow.ui.appflowlist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.contract.MoreFlowAppContract;
import com.sysaren.linkme.app.flow.manage.ApkMgr;
import com.sysaren.linkme.app.flow.manage.AppInfoManager;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.BaseUtil;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.MD5;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.trans.TransCallback;
import com.sysaren.linkme.lib.trans.entity.TransNode;
import com.sysaren.linkme.lib.widget.SpecialDialog;
import com.sysaren.linkme.lib.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The view is used only through getPosition, updateItem, updateItemProgress, moveItem,
 * onInstallChange and onUninstallChange.
 */
public class DownloadPresenter implements MoreFlowAppContract.Presenter {

    /**
     * Application context, which is not tied to the activity's lifetime. It is used for network
     * checks, APK install and status lookups, while dialogs and toasts are built on the activity.
     */
    private Context context;
    private Activity activity;
    private MoreFlowAppContract.View view;

    /**
     * The single dialog this presenter last built. It is replaced each time a confirmation, error
     * or launch dialog is created.
     */
    private SpecialDialog dialog;

    /**
     * Full list searched by package name on install and uninstall events. setAppInfos replaces it
     * with the caller's own list object.
     */
    private ArrayList<FlowAppInfoResponse.DownloadAppInfo> appInfos = new ArrayList<FlowAppInfoResponse.DownloadAppInfo>();


    /**
     * Adopted from the first loadUninstallAppInfos call that gets a non-null list. While it is
     * empty, restoreDownloadCallbacks does nothing and a later load call can still replace it.
     */
    private ArrayList<FlowAppInfoResponse.DownloadAppInfo> uninstallAppInfos = new ArrayList<>();
    /**
     * Replaced only while empty, so the first non-empty list passed to loadInstallAppInfos sticks.
     */
    private ArrayList<FlowAppInfoResponse.DownloadAppInfo> installAppInfos = new ArrayList<>();

    /**
     * Wall-clock time of the last progress redraw, read and written by shouldUpdateProgress. It
     * starts at zero, so the first Running report always redraws.
     */
    private long lastProgressTime;

    /**
     * The activity must be non-null because its application context is read right away.
     */
    public DownloadPresenter(MoreFlowAppContract.View view, Activity activity){
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.view = view;
    }

    /**
     * Builds the progress callback for one item and hands it to the network confirmation step. The
     * download starts only if the user confirms. The callback looks up the row position again by
     * package name on every report, because moveItem can shift rows, so the position passed in is
     * used only for the first enqueue.
     */
    private void startDownload(final int position, final FlowAppInfoResponse.DownloadAppInfo info) {
        final TransCallback callback = new TransCallback() {
            @Override
            public void onTrans(final TransNode node) {
                // Each report is posted to the main thread before the info fields and the view are
                // touched.
                Observable.just(null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                int currentPosition = view.getPosition(info.pkgName);
                                updateDownloadState(node, info, currentPosition);
                            }
                        });
            }
        };
        checkNetAndDownload(position, info,callback);
    }

    /**
     * Always asks for confirmation before downloading, showing the file size, with different text
     * for Wi-Fi and other networks. The positive button starts the download through
     * enqueueDownload. The negative button, or a click type of 0, calls ApkMgr.pauseTask with this
     * item's key.
     */
    private void checkNetAndDownload(final int position, final FlowAppInfoResponse.DownloadAppInfo info, final TransCallback callback) {
        Lg.i("*****Download***** checkNetAndDownloadApp ");
        if (DeviceUtil.isWiFiNetWork(context)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new SpecialDialog(activity);
            dialog.setNoTitle();
            dialog.setCloseButtonInvisible();
            dialog.setPadding(0, 0, 0, 0);
            // fileSize is compared with file.length() elsewhere, so it is in bytes. Dividing twice
            // by 1024 gives megabytes: 5242880 bytes becomes 5.0, which formatFlowValue turns into
            // two strings that are joined for the message.
            String[] downloadSize = StringUtil.formatFlowValue((float) info.fileSize / 1024 / 1024);
            String downloadSizeTip = downloadSize[0] + downloadSize[1];
            dialog.setMessage(activity.getResources().getString(R.string.use_wifi_download_tips, downloadSizeTip));
            // The dialog cannot be dismissed by touching outside it, so it is normally closed
            // through its buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setNegativeButton(activity.getResources().getString(1510211584));
            dialog.setPositiveButton(activity.getResources().getString(R.string.sure_download));
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int type) {
                    if (type == DialogInterface.BUTTON_POSITIVE) {
                        // 开始下载
                        enqueueDownload(info, callback, position);
                    } else if (type == DialogInterface.BUTTON_NEGATIVE || type == 0) {
                        // 取消下载
                        ApkMgr.pauseTask(info.getKey());
                    }
                }
            });
            dialog.show();
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new SpecialDialog(activity);
            dialog.setNoTitle();
            dialog.setCloseButtonInvisible();
            String[] downloadSize = StringUtil.formatFlowValue((float) info.fileSize / 1024 / 1024);
            String downloadSizeTip = downloadSize[0] + downloadSize[1];
            dialog.setPadding(0, 0, 0, 0);
            String msg = "";
            // Off Wi-Fi, the message depends on the flow library's VPN state. The value 20009
            // selects the use_flownet_tips text, and any other value selects use_mobilenet_tips.
            if (ILibFlowContract.Factory.getInstance().getVpnState() == 20009) {
                msg = activity.getResources().getString(R.string.use_flownet_tips, downloadSizeTip);
            } else {
                msg = activity.getResources().getString(R.string.use_mobilenet_tips, downloadSizeTip);
            }
            dialog.setMessage(msg);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setNegativeButton(activity.getResources().getString(1510211584));
            dialog.setPositiveButton(activity.getResources().getString(R.string.continue_download));
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int type) {
                    if (type == DialogInterface.BUTTON_POSITIVE) {
                        // 开始下载
                        enqueueDownload(info, callback, position);
                    } else if (type == DialogInterface.BUTTON_NEGATIVE || type == 0) {
                        // 取消下载
                        ApkMgr.pauseTask(info.getKey());
                    }
                }
            });
            dialog.show();
        }
    }
    /**
     * Maps one TransNode status to the item's state and progress, then redraws the row at the
     * given position. A null node is ignored and leaves the item unchanged.
     */
    private void updateDownloadState(TransNode node, FlowAppInfoResponse.DownloadAppInfo info, int position) {
        if (node == null) {
            return;
        }
        switch (node.getTransStatus()) {
            case Waiting:
                Lg.i("应用准备下载回调");
                info.progress = 0;
                info.state = ApkMgr.APKState.DOWNLOAD_START;
                view.updateItem(info, position);
                break;
            case Running:
                // Percentage of bytes done over the total, computed in float and then truncated.
                // For example, 3 of 8 MB gives 37.5, stored as 37.
                info.progress = (int)(node.getCompleteSize() * 100.0f / node.getTotalSize());
                // The full row redraw happens only on the first Running report after another
                // state. Later reports update just the progress bar, at most once per 800 ms.
                if (ApkMgr.APKState.DOWNLOAD_PROCESS_CHANGE != info.state) {
                    info.state = ApkMgr.APKState.DOWNLOAD_PROCESS_CHANGE;
                    view.updateItem(info, position);
                }
                if (shouldUpdateProgress()){
                    view.updateItemProgress(info, position);
                }
                break;
            // Paused and Pending both show as DOWNLOAD_PAUSE and keep the current progress value.
            case Paused:
            case Pending:
                info.state = ApkMgr.APKState.DOWNLOAD_PAUSE;
                view.updateItem(info, position);
                Lg.i("应用下载任务Paused/Pending");
                break;
            case Canceled:
                // A canceled task is removed from ApkMgr entirely, and the row shows
                // DOWNLOAD_STOP.
                ApkMgr.removeTask(info.getKey());
                info.state = ApkMgr.APKState.DOWNLOAD_STOP;
                view.updateItem(info, position);
                Lg.i("应用下载任务Canceled");
                break;
            case Succeed:
                // The finished task is forgotten by ApkMgr, and the file in apkDir named by the
                // expected MD5 is checked. A size mismatch or an MD5 mismatch deletes the file and
                // resets the item to DOWNLOAD_ENABLE. A missing file also resets it, without
                // deleting anything. Only a matching MD5 leads to install.
                ApkMgr.forgetTask(info.getKey());
                boolean success = true;
                File file = new File(ApkMgr.apkDir + info.fileMD5);
                if (file.exists()) {
                    // A fileSize of 0 or less skips the size check and goes straight to the MD5
                    // comparison.
                    if (info.fileSize > 0 && file.length() != info.fileSize) {
                        file.delete();
                        info.state = ApkMgr.APKState.DOWNLOAD_ENABLE;
                        info.progress = 0;
                        success = false;
                        Lg.i("apk下载成功，大小不一致");
                    } else {
                        String md5 = MD5.getFileMD5(file);
                        if (md5 != null && md5.equals(info.fileMD5)) {
                            info.state = ApkMgr.APKState.PACKAGE_EXIST;
                            info.progress = 100;
                            // Installation starts 200 ms later on the main thread. The row is
                            // already redrawn as PACKAGE_EXIST below, so the inner updateItem runs
                            // only if the state changed during that delay.
                            Observable.just(null)
                                    .delay(200, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Object>() {
                                        @Override
                                        public void call(Object o) {
                                            ApkMgr.installApk(context, info.fileMD5);
                                            if (ApkMgr.APKState.PACKAGE_EXIST != info.state) {
                                                info.state = ApkMgr.APKState.PACKAGE_EXIST;
                                                view.updateItem(info, position);
                                            }
                                        }
                                    });
                            Lg.i("apk下载成功，开始安装");
                        } else {
                            file.delete();
                            info.state = ApkMgr.APKState.DOWNLOAD_ENABLE;
                            info.progress = 0;
                            success = false;
                            Lg.i("apk下载成功，MD5校验失败");
                        }
                    }
                } else {
                    success = false;
                    info.state = ApkMgr.APKState.DOWNLOAD_ENABLE;
                }
                // The row is redrawn once here for each outcome of the checks above.
                view.updateItem(info, position);
                // Any failed check offers a redownload. Its positive button calls clickItem,
                // which, with the item now in DOWNLOAD_ENABLE, leads back to the network
                // confirmation dialog.
                if (!success) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = new SpecialDialog(activity);
                    dialog.setNoTitle();
                    dialog.setCloseButtonInvisible();
                    dialog.setMessage(context.getResources().getString(R.string.apk_err));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setNegativeButton(context.getResources().getString(1510211584));
                    dialog.setPositiveButton(context.getResources().getString(R.string.redownload));
                    dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int type) {
                            if (type == DialogInterface.BUTTON_POSITIVE) {
                                clickItem(info, position);
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case Failed:
                Lg.i("应用下载任务Failed");
                // A leftover .tmp file next to the expected APK means partial data exists, so the
                // row shows DOWNLOAD_STOP and keeps its progress. Without that file, progress
                // resets to 0 and the item becomes DOWNLOAD_ENABLE.
                file = new File(ApkMgr.apkDir + info.fileMD5 + ".tmp");
                if (file.exists()){
                    //存在tmp文件，显示继续下载的状态
                    info.state = ApkMgr.APKState.DOWNLOAD_STOP;
                    view.updateItem(info, position);
                }else {
                    info.progress = 0;
                    info.state = ApkMgr.APKState.DOWNLOAD_ENABLE;
                    view.updateItem(info, position);
                }
                // The failure toast is skipped when UiUtil.isFastDoubleClick returns true. The row
                // state set above is updated either way.
                if (UiUtil.isFastDoubleClick()){
                    return;
                }
                ToastUtil.toast(activity,activity.getString(R.string.download_fail));
                break;
        }
    }

    // 限制进度刷新频率，800ms内只刷新一次
    private boolean shouldUpdateProgress() {
        // Returns true and records the time only when more than 800 ms have passed since the last
        // true result. For example, after a redraw at 1000, reports at 1500, 1900 and 2000 give
        // false, true and false.
        long now = System.currentTimeMillis();
        if (now - lastProgressTime > 800) {
            lastProgressTime = now;
            return true;
        }
        return false;
    }

    /**
     * Delegates to AppInfoManager and returns its Subscription, which the caller can unsubscribe.
     */
    public Subscription refreshAppInfos() {
        return AppInfoManager.getInstance().refreshAppInfos(context.getApplicationContext());
    }

    /**
     * Asks ApkMgr to start the task with this callback. When it returns false, the item keeps its
     * state and a task-limit toast formatted with the literal "5" is shown.
     */
    public void enqueueDownload(final FlowAppInfoResponse.DownloadAppInfo info,TransCallback callback, int position) {
        boolean add = ApkMgr.startDownload(info.apkUrl, info.fileMD5, info.getKey(), callback);
        if (add) {
            info.state = ApkMgr.APKState.DOWNLOAD_START;
            view.updateItem(info, position);
        } else {
            String content = activity.getString(R.string.is_to_maxtask, "5");
            ToastUtil.toast(activity,content);
        }

    }

    /**
     * After notifying AppInfoManager, finds the first entry in appInfos with a matching package
     * name. It refreshes that entry's state from ApkMgr.getAppStatus, redraws it, and moves its
     * row with the argument 4. Entries with a null package name are skipped, and no match does
     * nothing.
     */
    public void onAppInstalled(String pkgName) {
        AppInfoManager.getInstance().onAppInstalled(pkgName, activity);
        for (int findCount = 0;findCount < appInfos.size(); findCount++){

            if(appInfos.get(findCount).pkgName != null && appInfos.get(findCount).pkgName.equals(pkgName)) {
                int position = view.getPosition(pkgName);
                FlowAppInfoResponse.DownloadAppInfo info = appInfos.get(findCount);
                info.state = ApkMgr.getAppStatus(activity, info);
                view.updateItem(info, position);

                Lg.i("安装--"+info.appName+"+++"+position+"  "+info.state);
                view.moveItem(info, position,4);

                break;
            }
        }



    }

    /**
     * Keeps the given list object itself, so install and uninstall lookups see any later changes
     * the caller makes to it.
     */
    public void setAppInfos(ArrayList<FlowAppInfoResponse.DownloadAppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    /**
     * Attaches a new progress callback to each uninstalled-app entry whose task ApkMgr still holds
     * but that has no callback. This lets such a download keep updating the list. Unlike
     * startDownload's callback, this one drops reports when getPosition returns -1.
     */
    public void restoreDownloadCallbacks() {
        for (int i = 0; i < uninstallAppInfos.size(); i++) {
            final FlowAppInfoResponse.DownloadAppInfo info = uninstallAppInfos.get(i);
            if (ApkMgr.containsTask(info.getKey()) && ApkMgr.getCallback(info.getKey()) == null) {
                ApkMgr.setCallback(info.getKey(), new TransCallback() {
                    @Override
                    public void onTrans(final TransNode node) {
                        Observable.just(null)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Object>() {
                                    @Override
                                    public void call(Object o) {
                                        int position = view.getPosition(info.pkgName);
                                        if (position != -1){
                                            updateDownloadState(node, info, position);
                                        }
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * Same search as onAppInstalled, but it does not call updateItem before moving the row, and it
     * moves the row with the argument 2.
     */
    public void onAppUninstalled(String pkgName) {
        AppInfoManager.getInstance().onAppUninstalled(pkgName, activity);
        for (int findCount = 0;findCount < appInfos.size(); findCount++){

            if(appInfos.get(findCount).pkgName != null && appInfos.get(findCount).pkgName.equals(pkgName)) {
                int position = view.getPosition(pkgName);
                FlowAppInfoResponse.DownloadAppInfo info = appInfos.get(findCount);
                info.state = ApkMgr.getAppStatus(activity, info);
                Lg.i("卸载--"+info.appName+"+++"+position);

                view.moveItem(info, position, 2);

                break;
            }
        }
    }

    /**
     * Accepts a list only while installAppInfos is empty, stores it by reference and passes it to
     * the view. Calls made after a non-empty list was stored are ignored.
     */
    public void loadInstallAppInfos(ArrayList<FlowAppInfoResponse.DownloadAppInfo> appInfos) {
        if (installAppInfos.size() == 0) {
            installAppInfos = appInfos;
            view.onInstallChange(installAppInfos);
        }
    }


    /**
     * Starts work only when uninstallAppInfos is empty and the argument is non-null; otherwise it
     * returns null. On an io thread it adopts the list, refreshes states and sorts it. Then, on
     * the main thread, it hands the list to the view and restores callbacks. Errors reach an empty
     * onError.
     */
    public Subscription loadUninstallAppInfos(final ArrayList<FlowAppInfoResponse.DownloadAppInfo> appInfos) {

        Subscription subscription = null;
        if (uninstallAppInfos.size() == 0 ) {

            if (appInfos != null) {
                subscription = Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        if (!subscriber.isUnsubscribed()) {

                            uninstallAppInfos = appInfos;
                            for (FlowAppInfoResponse.DownloadAppInfo info : uninstallAppInfos) {
                                // Only items that have a task in ApkMgr get a fresh status. The
                                // others keep the state they arrived with.
                                if (ApkMgr.containsTask(info.getKey())) {
                                    info.state = ApkMgr.getAppStatus(context, info);
                                }
                            }
                            // Collections.sort requires DownloadAppInfo to be Comparable. Because
                            // the list is the caller's object, the caller's list is reordered too.
                            Collections.sort(uninstallAppInfos);
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Object o) {

                                Lg.i("mUninstallAppInfos:" + uninstallAppInfos.size());
                                view.onUninstallChange(uninstallAppInfos);
                                // Runs after uninstallAppInfos holds the new list, since
                                // restoreDownloadCallbacks iterates that list.
                                restoreDownloadCallbacks();
                            }
                        });
            }else {
                Lg.i("test");
            }
        }
        return subscription;
    }



    /**
     * Chooses the action from the item's current state and records a FLOW_CLICK_APP_DOWNLOAD trace
     * whose code marks the branch: 8 not downloadable; 5, 6 and 7 start, start failure and no
     * network; 1, 2 and 3 install, MD5 retry and MD5 cancel; 4 pause; 0 launch.
     */
    @Override
    public void clickItem(final FlowAppInfoResponse.DownloadAppInfo info, final int position) {
        switch (info.state) {
            case ApkMgr.APKState.DOWNLOAD_DISENABLE:
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_APP_DOWNLOAD,
                        "code", "8", "msg", "应用下载失败,不可下载","app",info.pkgName);
                ToastUtil.toast(activity,activity.getResources().getString(R.string.no_install_tips));
                break;
            case ApkMgr.APKState.DOWNLOAD_ENABLE:
            case ApkMgr.APKState.DOWNLOAD_STOP:
            case ApkMgr.APKState.DOWNLOAD_PAUSE:
            case ApkMgr.APKState.DOWNLOAD_FAILED:
                // Without a network connection, only a toast is shown and the state stays
                // unchanged. With a connection, the confirmation dialog from checkNetAndDownload
                // follows.
                if (BaseUtil.isNetAvailable(context)) {
                    TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_APP_DOWNLOAD,
                            "code", "5", "msg", "下载应用", "app", info.pkgName);

                    try {
                        startDownload(position, info);
                        Lg.i("应用支持下载,不在任务集合中，新建下载任务");
                    } catch (Exception e) {
                        info.state = ApkMgr.APKState.DOWNLOAD_ENABLE;
                        view.updateItem(info, position);
                        TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_APP_DOWNLOAD,
                                "code", "6", "msg", "应用下载任务创建失败", "app", info.pkgName);
                        Lg.i("启动下载任务失败");
                        Lg.w(e);
                    }
                }else {
                    TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_APP_DOWNLOAD,
                            "code", "7", "msg", "应用下载失败,网络异常","app",info.pkgName);
                    ToastUtil.toast(activity,"网络异常，请检查网络后重试");
                }
                break;
            case ApkMgr.APKState.DOWNLOAD_SUCCESS:
            case ApkMgr.APKState.PACKAGE_EXIST:
                // A finished APK is verified by MD5 again before each install attempt. On a
                // mismatch it is deleted, the state is recomputed by ApkMgr, and the same
                // redownload dialog as in updateDownloadState is shown.
                File file = new File(ApkMgr.apkDir + info.fileMD5);
                String md5 = MD5.getFileMD5(file);
                if (md5 != null && md5.equals(info.fileMD5)) {
                    try {
                        TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_APP_DOWNLOAD,
                                "code", "1", "msg", "下载成功开始安装", "app", info.pkgName);
                        ApkMgr.installApk(context,info.fileMD5);
                    } catch (Exception e) {
                        // If install throws, the state is recomputed from ApkMgr rather than left
                        // as it was.
                        info.state = ApkMgr.getAppStatus(context,info);
                        view.updateItem(info, position);
                        Lg.w(e);
                    }
                }else {
                    file.delete();
                    info.state = ApkMgr.getAppStatus(context,info);
                    info.progress = 0;
                    view.updateItem(info, position);
                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    dialog = new SpecialDialog(activity);
                    dialog.setNoTitle();
                    dialog.setCloseButtonInvisible();
                    dialog.setMessage(context.getResources().getString(R.string.apk_err));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setNegativeButton(context.getResources().getString(1510211584));
                    dialog.setPositiveButton(context.getResources().getString(R.string.redownload));
                    dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int type) {
                            if (type == DialogInterface.BUTTON_POSITIVE) {
                                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_APP_DOWNLOAD,
                                        "code", "2", "msg", "md5校验失败, 重新下载","app",info.pkgName);
                                clickItem(info,position);
                            }else{
                                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_APP_DOWNLOAD,
                                        "code", "3", "msg", "md5校验失败, 用户取消重新下载","app",info.pkgName);
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case ApkMgr.APKState.DOWNLOAD_PROCESS_CHANGE:
            case ApkMgr.APKState.DOWNLOAD_START:
                // Clicking a running or starting download pauses it. The row shows DOWNLOAD_PAUSE
                // before ApkMgr.stopDownload is called.
                info.state = ApkMgr.APKState.DOWNLOAD_PAUSE;
                view.updateItem(info, position);
                ApkMgr.stopDownload(info.getKey());
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_APP_DOWNLOAD,
                       "code", "4", "msg", "暂停下载","app", info.pkgName);
                break;
            case ApkMgr.APKState.PACKAGE_INSTALLED:
                // On Wi-Fi, or when getVpnState returns 20009, the app launches directly.
                // Otherwise a dialog asks first. This dialog replaces the field without dismissing
                // any earlier one.
                if (!DeviceUtil.isWiFiNetWork(context) && ILibFlowContract.Factory.getInstance().getVpnState() != 20009) {
                    dialog = new SpecialDialog(activity);
                    dialog.setNoTitle();
                    dialog.setMessage(String.format(activity.getResources().getString(R.string.dialog_open_app_msg), info.appName));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setNegativeButton(context.getResources().getString(R.string.dialog_open_app_nega));
                    dialog.setPositiveButton(context.getResources().getString(R.string.dialog_open_app_posi));
                    dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int type) {
                            if (type == DialogInterface.BUTTON_POSITIVE) {
                                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_APP_DOWNLOAD,
                                        "code", "0", "msg", "启动APP", "app", info.pkgName);
                                ApkMgr.launchApp(context,info.pkgName);
                            }
                        }
                    });
                    dialog.show();
                } else {
                    TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_APP_DOWNLOAD,
                            "code", "0", "msg", "启动APP", "app", info.pkgName);
                    ApkMgr.launchApp(context, info.pkgName);
                }
                break;
            // Any other state only writes a log line.
            default:
                Lg.i("其他情况");
        }
    }
}
