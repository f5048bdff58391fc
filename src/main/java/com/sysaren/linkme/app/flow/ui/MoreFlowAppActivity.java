/*
 * Shows the downloadable flow apps in a five-column grid and keeps the grid in step with download
 * and install activity. Each MoreFlowAppContract.View call from DownloadPresenter is passed
 * straight to MoreRecyclerAdapter, which holds the list data. Bus events from FlowHelper arrive on
 * the main thread in onRxBus, which hands install, uninstall and list-reload events to the
 * presenter. Item clicks go back to the presenter with the item and its position.
 */
package com.sysaren.linkme.app.flow.ui;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.contract.MoreFlowAppContract;
import com.sysaren.linkme.app.flow.manage.ApkMgr;
import com.sysaren.linkme.app.flow.manage.AppInfoManager;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.app.flow.ui.appflowlist.DownloadPresenter;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 更多流量应用列表页面
 */

public class MoreFlowAppActivity extends BasicActivity implements MoreFlowAppContract.View {

    private DownloadPresenter mPresenter;
    private MoreRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void initComp() {
        mPresenter = new DownloadPresenter(this, this);
        setTitle(getString(R.string.more_flow_app));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this,5);
        // The lookup reads mAdapter, which is only assigned a few lines below. This works because
        // spans are asked for during layout, after setAdapter. With 5 columns, a title row spans 5
        // and every other row spans 1, so a title always fills a line of its own.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // title rows take the whole line
                return mAdapter.getItem(position).state == ApkMgr.APKState.RECY_TITLE ? 5 : 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new MoreRecyclerAdapter(getApplicationContext());
        // Durations are in milliseconds: 420 for adds and removes, and 550 for moves and changes
        // such as those caused by moveItem and updateItem.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(420L);
        itemAnimator.setRemoveDuration(420L);
        itemAnimator.setMoveDuration(550L);
        itemAnimator.setChangeDuration(550L);
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // The presenter's refresh result is handed to BasicActivity.subscribe, the same route the
        // bus subscription in registerBus takes.
        subscribe(mPresenter.refreshAppInfos());
        TraceUtils.record(DataRecordType.Actions.FLOW_ENTER_APP_LIST);
    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemClickListener(new MoreRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Passes the item found at the position the holder reported at click time,
                // together with that position.
                mPresenter.clickItem(mAdapter.getItem(position), position);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus subscription starts before setContentView. Because events are observed on the
        // main thread, none is handled until onCreate has returned.
        registerBus();
        setContentView(R.layout.activity_more_flowapp);
    }

    private void registerBus(){
        subscribe(FlowHelper.getBusContract().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BusEvent>() {
            @Override
            public void call(BusEvent busEvent) {
                // Exceptions from onRxBus are caught and logged here so that they never reach the
                // error handler, which in RxJava would end this subscription.
                try{
                    onRxBus(busEvent);
                }catch(Exception e){
                    Lg.e("Exception", e);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An RxJava subscription is finished after onError, so the bus is subscribed again
                // to keep receiving events. Each error therefore adds one new subscription.
                Lg.e("registerBus Throwable", throwable);
                registerBus();
            }
        }));
    }
    @Override
    public void onInstallChange(ArrayList<FlowAppInfoResponse.DownloadAppInfo> apps) {
        mAdapter.setInstalledApps(apps);
    }

    @Override
    public void onUninstallChange(ArrayList<FlowAppInfoResponse.DownloadAppInfo> apps) {
        mAdapter.setUninstalledApps(apps);
    }

    @Override
    public void moveItem(FlowAppInfoResponse.DownloadAppInfo appInfo, int from, int fromKind) {
        mAdapter.moveItem(appInfo, from, fromKind);
    }

    @Override
    public void adapterNotify() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getPosition(String packageName) {
        return mAdapter.positionOf(packageName);
    }

    @Override
    public void updateItem(FlowAppInfoResponse.DownloadAppInfo appInfo, int pos) {
        mAdapter.updateItem(appInfo, pos);
    }

    @Override
    public void updateItemProgress(FlowAppInfoResponse.DownloadAppInfo appInfo, int position) {
        mAdapter.updateItemProgress(appInfo, position);
    }

    /**
     * Dispatches by event id and ignores a null event. Ids 10 and 11 read a string from the extras
     * under the key shown and forward it to the presenter. Id 8 only logs, 9 reloads both the
     * installed and uninstalled lists from AppInfoManager, and 25 hands the presenter the complete
     * list.
     */
    protected void onRxBus(BusEvent event) {
        if (event == null) {
            return;
        }
        if (event.getId() == 10) {
            String install = event.getExtra().getString("app_already_install_id");
            Lg.i("收到安装应用-------" + install);
            mPresenter.onAppInstalled(install);
        }else if (event.getId() == 11) {
            String uninstall = event.getExtra().getString("app_already_uninstall_id");
            Lg.i("收到卸载应用-------" + uninstall);
            mPresenter.onAppUninstalled(uninstall);
        } else if (event.getId() == 8){
            Lg.i("flowapp_refresh");
        }  else if (event.getId() == 9) {
            ArrayList<FlowAppInfoResponse.DownloadAppInfo> install = AppInfoManager.getInstance().getInstalledAppInfos();
            ArrayList<FlowAppInfoResponse.DownloadAppInfo> uninstall = AppInfoManager.getInstance().getUninstalledAppInfos();
            mPresenter.loadInstallAppInfos(install);
            mPresenter.loadUninstallAppInfos(uninstall);
        }else if (event.getId() == 25){
            ArrayList<FlowAppInfoResponse.DownloadAppInfo> all = AppInfoManager.getInstance().getAllAppInfos();
            mPresenter.setAppInfos(all);
            Lg.i("加收到应用---"+all.size());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApkMgr.clearCallbacks();
    }
}
