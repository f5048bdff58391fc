/*
 * Keeps a catalogue of downloadable apps and splits it into installed and uninstalled entries,
 * asking ApkMgr for each entry's state, then reports changes as bus events. refreshAppInfos drives
 * the main path: it takes local data (the cache, else a bundled asset) and then server data. Each
 * result is merged into the master list and saved. The split lists are then rebuilt and files no
 * entry refers to are deleted from the APK directory. The install and uninstall callbacks move
 * single entries between the split lists without touching the master list.
 */
package com.sysaren.linkme.app.flow.manage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse.DownloadAppInfo;
import com.sysaren.linkme.app.flow.ui.model.FlowApiClient;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.FileUtils;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Singleton owning the app lists. allAppInfos is the master list; installedAppInfos and
 * uninstalledAppInfos are rebuilt from it by refreshInstallStates and then patched by
 * onAppInstalled and onAppUninstalled. Every change and copy of the lists holds the manager's
 * monitor, since refreshes run on an I/O thread and install broadcasts on the main thread.
 */
public class AppInfoManager {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static AppInfoManager instance;
    /// 所有AppInfo数据集合（包含已安装、未安装）
    private ArrayList<DownloadAppInfo> allAppInfos = new ArrayList<>();
    /// 已安装应用数据集合
    private ArrayList<DownloadAppInfo> installedAppInfos = new ArrayList<>();
    /// 未安装应用数据集合
    private ArrayList<DownloadAppInfo> uninstalledAppInfos = new ArrayList<>();

    private FlowApiClient flowApiClient;

    private AppInfoManager() {
        flowApiClient = new FlowApiClient();
    }

    /**
     * The null check and construction both run under the class lock, so callers racing on first
     * use still share one object.
     */
    public static AppInfoManager getInstance() {
        synchronized (AppInfoManager.class) {
            if (instance == null) {
                Log.d("appInfoMar--","appInfoMar");
                instance = new AppInfoManager();
            }
        }
        return instance;
    }

    /**
     * 合并与本地app数据
     *
     * @param appInfoData
     */
    private synchronized void mergeAppInfos(FlowAppInfoResponse.Data appInfoData) {
        // Incoming entries are matched to stored ones through DownloadAppInfo's equals. changeType
        // 0 replaces or appends the entry. 1 drops it and cancels its ApkMgr task. 2 replaces or
        // appends after a possible cancel. Other values are ignored. Example: stored fileMD5 "a",
        // incoming changeType 2 with "b", so the task is removed and the entry replaced.
        for (FlowAppInfoResponse.DownloadAppInfo info : appInfoData.appInfoList) {
            if (info.changeType == 0) {
                if (allAppInfos.contains(info)) {
                    allAppInfos.set(allAppInfos.indexOf(info), info);
                } else {
                    allAppInfos.add(info);
                }
            } else if (info.changeType == 1) {//删除
                ApkMgr.removeTask(info.getKey());
                allAppInfos.remove(info);
            } else if (info.changeType == 2) {
                // Reset before storing, so the entry kept in allAppInfos and later saved carries
                // changeType 0.
                info.changeType = 0;
                if (allAppInfos.contains(info)) {
                    DownloadAppInfo oldInfo = allAppInfos.get(allAppInfos.indexOf(info));
                    // When the stored entry has no MD5 there is nothing to compare, so its task is
                    // kept.
                    if (!StringUtil.isEmpty(oldInfo.fileMD5)) {
                        if (!oldInfo.fileMD5.equals(info.fileMD5)) {
                            ApkMgr.removeTask(info.getKey());
                        }
                    }
                    allAppInfos.set(allAppInfos.indexOf(info), info);
                } else {
                    allAppInfos.add(info);
                }
            }
        }
        // Saving runs after all entries are applied, and event 25 follows the save, on whatever
        // thread the merge ran.
        saveAppInfos(appInfoData);
        notifyAppInfoUpdated();//app状态更新
    }

    /**
     * 本地文件是否被应用数据引用
     *
     * @param fileName
     * @return
     */
    private boolean isFileReferenced(String fileName) {
        // Substring match, so a partial download named from an MD5 plus ".tmp" also counts as
        // referenced. Entries without an MD5 are skipped.
        boolean isExist = false;
        for (DownloadAppInfo info : allAppInfos) {
            if (!StringUtil.isEmpty(info.fileMD5) && fileName.contains(info.fileMD5)) {
                isExist  = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 刷新apk安装状态
     *
     * @param context
     */
    private void refreshInstallStates(Context context) {
        // Both lists are cleared and rebuilt on every call, so entries added by onAppInstalled or
        // onAppUninstalled are replaced. PACKAGE_INSTALLED files an entry as installed; every other
        // state files it as uninstalled.
        installedAppInfos.clear();
        uninstalledAppInfos.clear();
        for (DownloadAppInfo info : allAppInfos) {
            // The state is written onto the shared object, so the same entry in allAppInfos
            // carries it too.
            info.state = ApkMgr.getAppStatus(context, info);
            if (ApkMgr.APKState.PACKAGE_INSTALLED == info.state) {
                installedAppInfos.add(info);
            } else {
                uninstalledAppInfos.add(info);
            }
        }
        // Only the installed list is sorted, by DownloadAppInfo's natural ordering. Uninstalled
        // entries keep master-list order.
        Collections.sort(installedAppInfos);
        // 在主线程通知应用列表变化
        rx.Observable.just(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Runs on the main thread because of observeOn, so event 9 is delivered
                        // asynchronously, possibly after the caller's lock is released.
                        notifyAppListChanged();//app状态更新
                    }
                });
    }

    /**
     * 保存app信息到本地
     *
     * @param remoteData 新获取的数据
     */
    private void saveAppInfos(FlowAppInfoResponse.Data remoteData) {
        // The existing stored record is read first so its other fields survive. Only the list and
        // a non-empty timestamp are replaced.
        FlowAppInfoResponse.Data localAppInfoData = ApkMgr.getAppInfo();//获取本地配置的app数据
        if (localAppInfoData == null) {
            localAppInfoData = new FlowAppInfoResponse.Data();
        }
        // Assigns the live allAppInfos list itself before handing the record to
        // ApkMgr.saveAppInfo.
        localAppInfoData.appInfoList = this.allAppInfos;
        if (!TextUtils.isEmpty(remoteData.timestamp)) {
            localAppInfoData.timestamp = remoteData.timestamp;
        }
        ApkMgr.saveAppInfo(localAppInfoData);
        Lg.i("saveAppInfo:" + this.allAppInfos.size());
    }

    /**
     * 从缓存目录或默认配置加载app信息
     *
     * @param context
     * @return
     */
    private Observable<FlowAppInfoResponse.Data> loadLocalAppInfos(final Context context) {
        // concat subscribes to the sources in turn, and first() stops at the first item. The asset
        // source is reached only when the cache emits nothing past its filter. If the
        // concatenation completes with no item at all, first() signals an error.
        return Observable.concat(getCachedAppInfos(context), getDefaultAppInfos(context))
                .first()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());

    }

    /**
     * 获取本地文件缓存目录下的app信息数据
     * @return
     */
    private Observable<? extends FlowAppInfoResponse.Data> getCachedAppInfos(final Context context) {
        // Exceptions from ApkMgr.getAppInfo are caught here and turn into a null item, which the
        // filter below discards.
        return rx.Observable.create(new rx.Observable.OnSubscribe<FlowAppInfoResponse.Data>() {

            @Override
            public void call(Subscriber<? super FlowAppInfoResponse.Data> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                FlowAppInfoResponse.Data appInfo = null;
                try {
                    appInfo = ApkMgr.getAppInfo();//获取缓存目录下的app信息数据
                } catch (Exception e) {
                    Lg.e("Exception", e);
                    Lg.d("getCacheAppInfo Exception");
                }
                if (null == appInfo) {
                    subscriber.onNext(null);
                    Lg.i("getCacheAppInfo appInfo = null");
                } else {
                    subscriber.onNext(appInfo);
                    Lg.i("getCacheAppInfo:"
                            + (null == appInfo.appInfoList
                            ? 0
                            : appInfo.appInfoList.size()));
                }
                subscriber.onCompleted();
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Lg.d("getCacheAppInfo Exception:" + throwable.getMessage());
                // Any error that reaches doOnError starts a separate server fetch. Its result goes
                // through the same merge, state refresh and cleanup as refreshAppInfos. That
                // subscription is not returned and its errors are dropped.
                fetchRemoteAppInfos().subscribe(new Subscriber<FlowAppInfoResponse.Data>(){

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(FlowAppInfoResponse.Data data) {
                        handleData(data);
                    }

                    public void handleData(FlowAppInfoResponse.Data appInfoData) {
                        if (null == appInfoData) {
                            Lg.d("appInfoData == null");
                        } else {
                            Lg.i("appInfoList="
                                    + (null == appInfoData.appInfoList
                                    ? "0"
                                    : appInfoData.appInfoList.size()));
                            if (null != appInfoData.appInfoList
                                    && appInfoData.appInfoList.size() > 0) {
                                synchronized (AppInfoManager.this) {
                                    mergeAppInfos(appInfoData);
                                    refreshInstallStates(context);
                                    deleteRedundantFiles();
                                }
                            }
                        }
                    }
                });
            }
        }).filter(new Func1<FlowAppInfoResponse.Data, Boolean>() {
            @Override
            public Boolean call(FlowAppInfoResponse.Data appInfoData) {
                // A cache with a missing or empty list counts as no cache, letting concat move on
                // to the asset.
                return appInfoData != null && appInfoData.appInfoList != null && appInfoData.appInfoList.size() > 0;
            }
        });
    }

    /**
     * 获取默认的应用asset配置文件,staging没有默认
     * @return
     */
    private Observable<? extends FlowAppInfoResponse.Data> getDefaultAppInfos(final Context context) {
        return rx.Observable.create(new rx.Observable.OnSubscribe<FlowAppInfoResponse.Data>() {

            @Override
            public void call(Subscriber<? super FlowAppInfoResponse.Data> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                // 读取asset下的json文件获取默认的应用配置文件(staging不使用默认配置)
                if (PAWifiConfig.isStg()) {
                    // This null is not filtered, so first() takes it and the subscriber only logs
                    // it.
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }
                FlowAppInfoResponse.Data appInfo = null;
                InputStreamReader isr = null;
                BufferedReader reader = null;
                try {
                    Lg.i("appInfos result:start");
                    // Lines are trimmed and joined without separators, so the asset's JSON must
                    // not depend on line breaks or on whitespace at line ends.
                    isr = new InputStreamReader(context.getAssets().open("defult_appinfo_list.txt"));
                    reader = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String line = reader.readLine();
                    while (line != null) {
                        sb.append(line.trim());
                        line = reader.readLine();
                    }
                    Lg.i("appInfos result:" + sb.toString());
                    // A missing asset or bad JSON is logged and leaves appInfo null, which is
                    // still emitted.
                    appInfo = new Gson().fromJson(sb.toString(), new TypeToken<FlowAppInfoResponse.Data>() {
                    }.getType());
                } catch (Exception e) {
                    Lg.w(e);
                } finally {
                    // Close errors are ignored. The reader is closed before the underlying
                    // InputStreamReader.
                    try {
                        if (null != reader) {
                            reader.close();
                        }
                        if (null != isr) {
                            isr.close();
                        }
                    } catch (Exception e) {
                    }
                }
                subscriber.onNext(appInfo);
                subscriber.onCompleted();
            }
        });
    }


    /**
     * 删除本地多余的文件(未被任何应用数据引用的文件)
     */
    private void deleteRedundantFiles() {
        // 遍历文件夹，删除多余排除文件
        File f = new File(ApkMgr.apkDir);
        if (null != f && f.exists()) {
            try {
                // Every entry whose name contains no MD5 from allAppInfos is deleted, directories
                // recursively. If listFiles returns null, the resulting exception is caught below
                // and ends the pass.
                File[] childFiles = f.listFiles();
                for (int i = 0; i < childFiles.length; i++) {
                    File childFile = childFiles[i];
                    String name = childFile.getName();
                    if (null != name && !isFileReferenced(name)) {
                        Lg.i("删除冗余文件：" + name);
                        if (childFile.isDirectory()) {
                            FileUtils.deleteFiles(childFile);
                        } else {
                            childFile.delete();
                        }
                    }
                }
            } catch (Exception e) {
                Lg.w(e);
            }
        }
    }


    /**
     * 从服务器获取远端的app信息数据
     */
    private Observable<FlowAppInfoResponse.Data> fetchRemoteAppInfos() {
        // Entries missing a package name, signature, icon, name or MD5, or with a non-positive
        // size, are removed. Example: three entries, one with fileSize 0, leave two. A null or
        // empty response becomes null. A list emptied by filtering stays non-null, and handleData
        // then skips it.
        return flowApiClient.getFlowAppInfo()
                .map(new rx.functions.Func1<FlowAppInfoResponse.Data, FlowAppInfoResponse.Data>() {
                    public FlowAppInfoResponse.Data call(FlowAppInfoResponse.Data appInfo) {
                        if (null != appInfo && null != appInfo.appInfoList && appInfo.appInfoList.size() > 0) {
                            // 去除掉有空值的app元素，确保应用完整性
                            Iterator<DownloadAppInfo> iterator = appInfo.appInfoList.iterator();
                            while (iterator.hasNext()) {
                                DownloadAppInfo info = iterator.next();
                                if (!StringUtil.isEmpty(info.pkgName)
                                        && !StringUtil.isEmpty(info.signature)
                                        && !StringUtil.isEmpty(info.appIcon)
                                        && !StringUtil.isEmpty(info.appName)
                                        && !StringUtil.isEmpty(info.fileMD5)
                                        && info.fileSize > 0) {
                                    continue;
                                }
                                iterator.remove();
                            }
                            Lg.i("远端appInfoList.size=" + appInfo.appInfoList.size());
                        } else {
                            appInfo = null;
                        }
                        return appInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }


    /**
     * 刷新app信息(本地和远端的)
     * @param context
     * @return
     */
    public Subscription refreshAppInfos(final Context context) {
        Subscription subscription = null;
        // A full reload runs when either split list is empty. Otherwise the current lists are only
        // re-announced and null is returned, so callers must accept a null Subscription.
        if (this.installedAppInfos.size() == 0 || this.uninstalledAppInfos.size() == 0) {
            subscription = fetchRemoteAppInfos()
                    .startWith(loadLocalAppInfos(context))//从本地加载app信息数据
                    .subscribe(new Subscriber<FlowAppInfoResponse.Data>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(FlowAppInfoResponse.Data data) {
                            handleData(data);
                        }

                        public void handleData(FlowAppInfoResponse.Data appInfoData) {
                            if (null == appInfoData) {
                                Lg.d("appInfoData == null");
                            } else {
                                Lg.i("appInfoList="
                                        + (null == appInfoData.appInfoList
                                        ? "0"
                                        : appInfoData.appInfoList.size()));
                                if (null != appInfoData.appInfoList
                                        && appInfoData.appInfoList.size() > 0) {
                                    // Merge, state rebuild and file cleanup run as one step under
                                    // the manager lock, so the synchronized getters never copy
                                    // half-rebuilt lists. The lock is reentrant, so the
                                    // synchronized mergeAppInfos can take it again.
                                    synchronized (AppInfoManager.this) {
                                        mergeAppInfos(appInfoData);
                                        refreshInstallStates(context);
                                        deleteRedundantFiles();
                                    }
                                }
                            }
                        }
                    });
        } else {
            notifyAppListChanged();
            notifyAppInfoUpdated();
        }
        return subscription;
    }

    /**
     * 安装一个app
     *
     * @param pkgName
     */
    public synchronized void onAppInstalled(String pkgName, Context context) {

        if (!StringUtil.isEmpty(pkgName)) {


            // Only the first uninstalled entry with this package name is handled, because of the
            // break below.
            for (int i = 0; i < uninstalledAppInfos.size(); i++) {
                final DownloadAppInfo info = uninstalledAppInfos.get(i);
                if (pkgName.equals(info.pkgName)) {
                    // 若应用已安装，删除缓存的安装包
                    File file = new File(ApkMgr.apkDir + info.fileMD5);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The download task is cancelled before the partial ".tmp" file is deleted.
                    ApkMgr.removeTask(info.getKey());
                    // 若正在下载，删除缓存
                    File deleteFile = new File(ApkMgr.apkDir + info.fileMD5 + ".tmp");
                    if (deleteFile.exists()) {
                        deleteFile.delete();
                    }
                    // 判断应用安装状态
                    info.state = ApkMgr.getAppStatus(context, info);
                    // Only PACKAGE_INSTALLED moves the entry to the installed list. Any other state
                    // leaves it uninstalled and sends event 8.
                    if (ApkMgr.APKState.PACKAGE_INSTALLED == info.state) {
                        installedAppInfos.add(info);
                        // Removal by index is safe because the loop breaks before the next
                        // iteration.
                        uninstalledAppInfos.remove(i);
                        // 发送安装成功事件
                        if (FlowHelper.getBusContract().hasObservers()) {
                            // Event 6 reports a successful install and is sent only when the bus
                            // has observers.
                            FlowHelper.getBusContract().send(new BusEvent(6, null));
                        }
                        // Once nothing is left to install, one installed END_ADD entry is
                        // removed. The break ends iteration right after removal.
                        if (uninstalledAppInfos.size() == 0) {
                            for (DownloadAppInfo temp : installedAppInfos) {
                                if (ApkMgr.APKState.END_ADD == temp.state) {
                                    installedAppInfos.remove(temp);
                                    Lg.i("mUninstallAppInfos.size() == 0,清除添加入口");
                                    break;
                                }
                            }
                        }
                        // Re-sorted because the new entry was appended at the end.
                        Collections.sort(installedAppInfos);
                        notifyAppListChanged();//app状态更新
                        Lg.i("onInstallSuc");
                    } else {
                        if (FlowHelper.getBusContract().hasObservers()) {
                            FlowHelper.getBusContract().send(new BusEvent(8, null));
                        }
                        Lg.i("Install app not right");
                    }

                    Lg.i("onInstall mUninstallAppInfos:" + uninstalledAppInfos.size());
                    break;

                }
            }
        }
    }

    public int getAppInfoCount() {
        // Master-list size, which counts entries in either split list, including any the callbacks
        // have moved.
        return allAppInfos.size();

    }

    /**
     * 卸载一个app
     *
     * @param pkgName
     */
    public synchronized void onAppUninstalled(String pkgName, Context context) {
        if (!StringUtil.isEmpty(pkgName)) {
            // A matching entry moves to the uninstalled list whatever state ApkMgr reports. Event
            // 7 is sent before it leaves the installed list. The uninstalled list is not
            // re-sorted.
            for (int i = 0; i < installedAppInfos.size(); i++) {
                DownloadAppInfo info = installedAppInfos.get(i);
                if (pkgName.equals(info.pkgName)) {
                    info.state = ApkMgr.getAppStatus(context, info);
                    uninstalledAppInfos.add(info);
                    //发送卸载成功事件
                    if (FlowHelper.getBusContract().hasObservers()) {
                        FlowHelper.getBusContract().send(new BusEvent(7, null));
                    }
                    // Index removal is safe here because the loop breaks right after.
                    installedAppInfos.remove(i);

                    notifyAppListChanged();//app状态更新
                    break;
                }
            }
        }
    }

    //getter
    public synchronized ArrayList<DownloadAppInfo> getAllAppInfos() {
        // The getters return shallow copies, so callers can reorder or edit the lists freely. The
        // elements are the manager's own objects, and later refreshes change their state fields.
        return (ArrayList<DownloadAppInfo>) allAppInfos.clone();
    }

    public synchronized ArrayList<DownloadAppInfo> getInstalledAppInfos() {
        return (ArrayList<DownloadAppInfo>) installedAppInfos.clone();
    }

    public synchronized ArrayList<DownloadAppInfo> getUninstalledAppInfos() {
        return (ArrayList<DownloadAppInfo>) uninstalledAppInfos.clone();
    }

    /**
     * 通知应用程序刷新内容
     */
    public void notifyAppListChanged() {
        // Event 9 is the list-changed signal used after every split-list rebuild or move.
        if (FlowHelper.getBusContract().hasObservers()) {
            FlowHelper.getBusContract().send(new BusEvent(9, null));
        }
    }

    /**
     * 通知应用信息数据更新
     */
    public void notifyAppInfoUpdated() {
        if (FlowHelper.getBusContract().hasObservers()) {
            // Event 25 follows each merge and each re-announcement in refreshAppInfos.
            FlowHelper.getBusContract().send(new BusEvent(25, null));
        }
    }
}
