/*
 * Runs the data-flow screen: a VPN toggle with animations, the remaining-flow figure, an
 * announcement banner and three bottom entries (flow detail, store, app list) with badge counters,
 * acting as the View side of the presenter contract. onCreate builds the presenter, then
 * onCreateView subscribes to the event bus, finds views, starts loads, attaches listeners and
 * registers a package receiver, in that order because initData and initListener use views that
 * initComp sets. The presenter calls back into the setters, badge methods and turnOn/Off methods,
 * and those touching animations or dialogs post to the Handler made in the constructor. onResume
 * and re-showing the fragment repeat the refresh calls, onDestroyView stops animations and
 * callbacks, and onDestroy releases the receiver, presenter listeners and APK tasks.
 */
package com.sysaren.linkme.app.flow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysaren.linkme.app.flow.receiver.AppInstallReceiver;
import com.sysaren.linkme.app.flow.contract.PinganFlowContract;
import com.sysaren.linkme.app.flow.manage.ApkMgr;
import com.sysaren.linkme.app.flow.manage.AppBlackListLoader;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.app.flow.ui.MoreFlowAppActivity;
import com.sysaren.linkme.app.flow.ui.appflowlist.PinganFlowPresenter;
import com.sysaren.linkme.app.flow.ui.ann.AnnManager;
import com.sysaren.linkme.app.flow.ui.ann.AnnView;
import com.sysaren.linkme.app.flow.uiflow.customer.FlowButton;
import com.sysaren.linkme.app.flow.uiflow.customer.FlowWaveView;
import com.sysaren.linkme.app.flow.uiflow.customer.togepi.TogepiView;
import com.sysaren.linkme.app.flow.util.DialogUtil;
import com.sysaren.linkme.app.flow.util.FlowUtil;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.bisnav.ILibBisNavContract;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.activity.BaseRxFragment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.wequick.small.Small;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainFragment extends BaseRxFragment implements View.OnClickListener, PinganFlowContract.View {
    /**
     * Set in onAttach and used by the loaders, preferences, receiver and page jumps, so none of
     * those may run before the fragment is attached.
     */
    private Context mContext;
    private PinganFlowPresenter mPresenter;
    private TextView totalDetailTv, totalStoreTv, flowStoreSubTv, totalAppTv, flowAppSubTv;
    private View mRoot, useNoticeView, flowAppView, flowDetailView, flowStoreView, rlDetailFlow;
    private Handler handler;
    private FlowButton switchVpn;
    private TextView mTvFlowRemain;
    private TextView mTvFlowRemainUnit;
    private TogepiView togepiView;
    private FlowWaveView flowWaveView;
    private AnnManager annManager;
    private AppInstallReceiver mAppInstallReceiver;
    /**
     * Starts true and mirrors the inverse of the hidden flag from onHiddenChanged;
     * showFirstOpenGuide acts only while it is true.
     */
    private boolean isFlowTab = true;
    private final String TAG_FLOW_IS_MONTH_END = "flow_is_month_end";
    public MainFragment() {
        // A Handler built with no Looper binds to the constructing thread's Looper, so every
        // Runnable posted by the dialog and VPN methods runs on that thread.
        handler = new Handler();
    }

    /**
     * Both views stay null when onCreateView never ran, so the checks let onDestroyView and
     * onHiddenChanged call this at any time.
     */
    private void cancelAnima() {
        if (flowWaveView != null) {
            flowWaveView.stopScrolling();
        }
        if (togepiView != null) {
            togepiView.cancelWaves();
        }
    }

    /**
     * 初始化BroadcastReceiver
     */
    private void initBroadcastReceiver() {
        // onCreateView runs again whenever the view is rebuilt, and this guard keeps a second
        // receiver from being registered for the same broadcasts.
        if (mAppInstallReceiver != null) {
            return;
        }
        mAppInstallReceiver = new AppInstallReceiver();
        IntentFilter statusChangeFilter = new IntentFilter();
        // A higher priority places this receiver earlier among the receivers of an ordered
        // broadcast.
        statusChangeFilter.setPriority(9999);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme would
        // match none of them.
        statusChangeFilter.addDataScheme("package");
        statusChangeFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        statusChangeFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        statusChangeFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Registered once, by the first onCreateView, and unregistered in onDestroy.
        mContext.registerReceiver(mAppInstallReceiver, statusChangeFilter);
    }

    /**
     * view and mRoot are the same object here because onCreateView passes mRoot, so both lookups
     * search one layout.
     */
    private void initComp(View view) {
        mTvFlowRemain = view.findViewById(R.id.tv_flow_remain);
        mTvFlowRemainUnit = view.findViewById(R.id.tv_flow_remain_unit);
        rlDetailFlow = mRoot.findViewById(R.id.rl_detail_flow);

        togepiView = mRoot.findViewById(R.id.togepi_view);
        flowDetailView = mRoot.findViewById(R.id.bottom_flow_detail);
        flowStoreView = mRoot.findViewById(R.id.bottom_store_detail);
        flowStoreSubTv = mRoot.findViewById(R.id.bottom_store_detail_subtitle);
        flowAppView = mRoot.findViewById(R.id.bottom_app_list);
        flowAppSubTv = mRoot.findViewById(R.id.bottom_app_list_subtitle);
        totalDetailTv = mRoot.findViewById(R.id.bottom_flow_detail_total);
        totalStoreTv = mRoot.findViewById(R.id.bottom_store_detail_total);
        totalAppTv = mRoot.findViewById(R.id.bottom_app_list_total);
        useNoticeView = mRoot.findViewById(R.id.bottom_use_notice);

        AnnView annView = mRoot.findViewById(R.id.ann_view);
        annManager = new AnnManager(annView);
        annManager.setOnAnnClickListener(new AnnManager.AnnOnClickListener() {
            @Override
            public void onAnnClick(ConfigConstant.Item item, String codeString, int code) {
                Lg.d("ann  onClick--  " + codeString);
                // Code 14 records a trace event and opens the user settings URI, codes 20 and 21
                // are deliberately ignored, and any other code is handed to the presenter with the
                // clicked item.
                switch (code) {
                    case 14:
                        TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_NOTIFY_CLICK,
                                new String[]{"code", codeString});
                        Small.openUri("user/setting", getActivity());
                        break;
                    case 20:
                    case 21:
                        break;
                    default:
                        mPresenter.jumpToAnnConfig(item, codeString);
                }
            }
        });
        // annManager was assigned just above, so this is the first refreshAnn call that is not a
        // no-op.
        refreshAnn();
        flowWaveView = mRoot.findViewById(R.id.flow_wave_view);
        // The button must exist before initListener attaches its state listener.
        switchVpn = new FlowButton(mRoot);
    }

    /**
     * The CMS config load is asynchronous and refreshes the banner when it completes; each
     * Observable the presenter and blacklist loader return is handed to subscribe().
     */
    private void initData() {
        loadCmsConfig();
        ApkMgr.init(mContext.getApplicationContext());
        mPresenter.refreshAppInfos();
        mPresenter.refreshAll();
        mPresenter.checkJumpServiceWeekly();
        subscribe(mPresenter.getRemainFlow());
        subscribe(mPresenter.getBuyFlowState(false));
        subscribe(AppBlackListLoader.loadBlackList());
        // Plays the help video only when the flow guide check for this context says it should be
        // shown.
        if (FlowUtil.shouldShowFlowGuide(mContext)) {
            FlowUtil.openFlowHelpVideo(mContext);
        }
    }

    private void initListener() {
        rlDetailFlow.setOnClickListener(this);
        flowDetailView.setOnClickListener(this);
        flowStoreView.setOnClickListener(this);
        flowAppView.setOnClickListener(this);
        useNoticeView.setOnClickListener(this);

        // State 1 starts the intro animation and asks the presenter to turn the VPN on, state 0
        // asks it to turn it off, and any other value, such as the 2 set by turnOnVPN, is ignored
        // here.
        switchVpn.setStateListener(new FlowButton.OnStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (1 == state) {
                    togepiView.startIntro();
                    mPresenter.clickVPN(true);
                } else if (state == 0) {
                    mPresenter.clickVPN(false);
                }
            }
        });
    }

    /**
     * 配置更新
     */
    private void loadCmsConfig() {
        // The callback refreshes the banner whether or not the load succeeded, so a failed load
        // still redraws from whatever config is held.
        ILibBisCmsContract.Factory.getSingleInstance().loadFlow(new ILibBisCmsContract.LoaderCallback() {
            @Override
            public void onLoadComplete(boolean isSuccess) {
                refreshAnn();
            }
        });
    }

    /**
     * Dispatches on the event id, and ids matching no branch are ignored; an exception thrown
     * here, for example from a missing extra bundle, is caught and logged by registerBus.
     */
    private void onRxBus(BusEvent event) {
        if (event.getId() == 25) {
            mPresenter.refreshAppNum();
        } else if (event.getId() == 10) {
            // The installed and uninstalled app ids arrive under different extra keys, and each is
            // passed on to the matching presenter method.
            String appId = event.getExtra().getString("app_already_install_id");
            Lg.i("应用安装成功:" + appId);
            mPresenter.onAppInstalled(appId);
        } else if (event.getId() == 11) {
            String appId = event.getExtra().getString("app_already_uninstall_id");
            Lg.i("应用卸载成功:" + appId);
            mPresenter.onAppUninstalled(appId);
        } else if (event.getId() == 12) {
            Lg.i("更多应用界面初始化完成");
            mPresenter.notifyAppInfoUpdated();
        } else if (event.getId() == 32) {
            Lg.i("获取电信黑名单，刷新应用列表");
            mPresenter.notifyAppInfoUpdated();
        } else if (event.getId() == 23) {
            // Id 23 resets the screen: reloads config, stores a remaining flow of 0, redraws the
            // banner and app list, stops the VPN and drops its auth data only when the VPN state
            // is 20009, then clears stored message keys.
            loadCmsConfig();
            FlowUtil.setFlowRemain(mContext, 0.0F);
            refreshAnn();
            mPresenter.refreshAppInfos();
            DLog.i("退出登录");
            if (ILibFlowContract.Factory.getInstance().getVpnState() == 20009) {
                ILibFlowContract.Factory.getInstance().stopVpn();
                VpnServiceManager.getInstance().removeAuthData();
            }
            FlowHelper.getStorageContract(mContext).getSharedPreference(mContext, "com.sysaren.linkme.app.service").remove("msgRedPtFlow");
            FlowHelper.getStorageContract(mContext).getSharedPreference(mContext, "com.sysaren.linkme.app.msg").clear();
        } else if (event.getId() == 0) {
            // Id 0 reloads the config and blacklist and rechecks the weekly service jump.
            loadCmsConfig();
            AppBlackListLoader.loadBlackList();
            mPresenter.checkJumpServiceWeekly();
        } else if (event.getId() == 36) {
            // Waits 2000 ms on the main thread before re-querying the remaining flow and purchase
            // state, so both reads come after that delay.
            Observable.timer(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            Lg.i("用户领取成功，刷新流量");
                            subscribe(mPresenter.getRemainFlow());
                            subscribe(mPresenter.getBuyFlowState(false));
                        }
                    });
        }
    }

    private void registerBus() {
        // Events are subscribed on the io scheduler and delivered on the main thread, where
        // onRxBus updates views; the try/catch logs a failing event instead of letting it reach
        // the error callback.
        subscribe(FlowHelper.getBusContract().toObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent busEvent) {
                        try{
                            onRxBus(busEvent);
                        }catch(Exception e){
                            Lg.e("Exception", e);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("registerBus Throwable", throwable);
                        // resubscribe after the stream failed
                        registerBus();
                    }
                }));
    }

    /**
     * 解注册broadcast receiver
     */
    private void unRegisterReceiver() {
        // Skips the call when no receiver was registered.
        if (mAppInstallReceiver != null) {
            mContext.unregisterReceiver(mAppInstallReceiver);
        }
    }

    @Override
    public void changeFWState() {
        // Only state 20009 does anything; the floating window opens when the stored switch is
        // empty or "open", and on API 23 and above only with overlay permission. Example: stored
        // value empty on API 26 with no permission leaves the window closed and the value empty,
        // so a later call checks again; a stored "close" never opens it.
        switch (ILibFlowContract.Factory.getInstance().getVpnState()) {
            case 20009:
                String fwstate = FlowHelper.getPrefString(mContext, "key_fw_switch");
                if (TextUtils.isEmpty(fwstate) || "open".equals(fwstate)) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (Settings.canDrawOverlays(getActivity())) {
                            ILibFlowContract.Factory.getInstance().openFloatingWindow(mContext);
                            FlowHelper.putPrefString(mContext, "key_fw_switch", "open");
                        }
                    } else {
                        ILibFlowContract.Factory.getInstance().openFloatingWindow(mContext);
                        FlowHelper.putPrefString(mContext, "key_fw_switch", "open");
                    }
                }
                break;
        }
    }

    @Override
    public void goToMore() {
        Intent intent = new Intent(mContext, MoreFlowAppActivity.class);
        // The context is the host activity from onAttach, so the activity starts in the same task.
        mContext.startActivity(intent);
    }

    @Override
    public void jumpService() {
        // Does nothing unless the need_jump flag is set; otherwise, after 400 ms, opens the
        // service page and sends bus events 43 and 62.
        if (FlowHelper.getFlowPrefs(mContext).get("need_jump", false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ILibBisNavContract.Factory.getSingleInstance().newPageJumper()
                            .handlePageJump(getActivity(), "paxklinkme://open?page=service&jmpsrc=1");
                    ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(43, null));
                    ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(62, null));
                }
            }, 400);
        }
    }

    @Override
    public void onAppInfoChanged(ArrayList<FlowAppInfoResponse.DownloadAppInfo> data) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This is the host activity, which the dialogs and startActivity calls need.
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        // The detail and store entries require login and otherwise open the login URI, while the
        // app list and notice entries always open.
        switch (v.getId()) {
            case R.id.bottom_flow_detail:
                TraceUtils.record(DataRecordType.Actions.FLOW_CLICK_FLOW_DETAIL);
                if (FlowHelper.isLoggedIn()) {
                    String url;
                    // The query id tells the page whether the detail badge was showing: visible
                    // gives id=1, hidden gives id=0.
                    if (totalDetailTv.getVisibility() == View.VISIBLE) {
                        url = PAWifiConfig.getFlowDetailsUrl() + "?id=1";
                    } else {
                        url = PAWifiConfig.getFlowDetailsUrl() + "?id=0";
                    }
                    FlowHelper.getPageJumper().putExtra("param_url", url)
                            .jumpTo(mContext, ActionItemActivity.class);
                } else {
                    Small.openUri("login?pagesrc=flow", mContext);
                }
                break;
            case R.id.bottom_store_detail:
                TraceUtils.record(DataRecordType.Actions.FLOW_CLICK_FLOW_STORE);
                if (FlowHelper.isLoggedIn()) {
                    if (totalStoreTv.isShown()) {
                        // Tagging the badge on click makes showBtmStoreTotal keep it hidden
                        // afterwards, so once opened the store badge stays off for this view.
                        totalStoreTv.setTag(true);
                    }
                    FlowHelper.getPageJumper().putExtra("param_url", PAWifiConfig.getFlowStroeH5Url())
                            .jumpTo(mContext, ActionItemActivity.class);
                } else {
                    Small.openUri("login?pagesrc=flow", mContext);
                }
                break;
            case R.id.bottom_app_list:
                if (totalAppTv.isShown()) {
                    showBtmAppTotal(View.GONE);
                }
                TraceUtils.record(DataRecordType.Actions.FLOW_CLICK_MORE_APP);
                goToMore();
                break;
            case R.id.bottom_use_notice:
                TraceUtils.record(DataRecordType.Actions.FLOW_CLICK_USER_NOTICE);
                // Fewer than five VPN opens gives id=0, five or more gives id=1; for example a
                // count of 4 loads id=0 and a count of 5 loads id=1.
                boolean show = FlowHelper.getFlowPrefs(getActivity())
                        .get("vpn_open_count", 0) < 5;
                String url;
                if (show) {
                    url = PAWifiConfig.getUseNoticeUrl() + "?id=0";
                } else {
                    url = PAWifiConfig.getUseNoticeUrl() + "?id=1";
                }
                FlowHelper.getPageJumper().putExtra("param_url", url)
                        .jumpTo(mContext, ActionItemActivity.class);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is created here so it exists before onCreateView and the listeners call
        // it.
        mPresenter = new PinganFlowPresenter(this, getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_flow, container, false);
        // The bus is subscribed before any view exists; an event that arrives before initComp and
        // touches the banner finds annManager null, and refreshAnn skips it.
        registerBus();
        initComp(mRoot);
        initData();
        initListener();
        initBroadcastReceiver();
        return mRoot;
    }

    @Override
    public void onDestroy() {
        // Cleanup sits here rather than in onDestroyView so the receiver and presenter listeners
        // outlive a view rebuild, matching the once-only registration.
        super.onDestroy();
        unRegisterReceiver();
        mPresenter.releaseListeners();
        ApkMgr.removeAllTasks();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Animations, the banner's auto-close timer and APK callbacks are tied to the view being
        // destroyed, so they stop here.
        cancelAnima();
        if (annManager != null) {
            annManager.cancelAutoClose();
        }
        ApkMgr.clearCallbacks();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the tab again repeats the refresh work of onResume, except the store-house
        // query; hiding it only stops the animations.
        isFlowTab = !hidden;
        if (!hidden) {
            showFirstOpenGuide();
            mPresenter.refreshAll();
            refreshAnn();
            subscribe(mPresenter.getRemainFlow());
            subscribe(mPresenter.getBuyFlowState(false));
            subscribe(AppBlackListLoader.loadBlackList());

        } else {
            cancelAnima();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag after cancelling keeps auto-close from restarting while paused;
        // onResume sets it back before starting.
        annManager.cancelAutoClose();
        annManager.setAutoCloseFlag(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads all figures, the banner and the blacklist.
        mPresenter.refreshAll();
        refreshAnn();
        // Only onResume queries the store-house flow; onHiddenChanged does not.
        subscribe(mPresenter.queryStoreHouseFlow());
        subscribe(mPresenter.getRemainFlow());
        subscribe(mPresenter.getBuyFlowState(false));
        subscribe(AppBlackListLoader.loadBlackList());
        // The flag must be true before startAutoClose, mirroring the order reversed in onPause.
        annManager.setAutoCloseFlag(true);
        annManager.startAutoClose();
    }

    @Override
    public void refreshAnn() {
        // annManager stays null until initComp, so all three refreshAnn overloads ignore calls
        // made before the view exists.
        if (annManager != null) {
            annManager.updateAnn();
        }
    }

    @Override
    public void refreshAnn(float storeFlow) {
        if (annManager != null) {
            annManager.showByPrice(storeFlow);
        }
    }

    @Override
    public void refreshAnn(int code) {
        if (annManager != null) {
            annManager.showCodeTip(code);
        }
    }

    @Override
    public void setAppNum(String value) {
        flowAppSubTv.setText(value);
        UiUtil.setVisibility(flowAppSubTv, View.VISIBLE);
    }

    @Override
    public void setFlowState(String currentState, boolean isMonthEnd, String statusText, String transNo) {
        // UN_REQUEST and OBTAINING show the detail badge and hide the store and app badges; any
        // other state hides only the detail badge and leaves the other two as they were.
        if ("UN_REQUEST".equals(currentState) || "OBTAINING".equals(currentState)) {
            UiUtil.setVisibility(totalDetailTv, View.VISIBLE);
            UiUtil.setVisibility(totalStoreTv, View.GONE);
            UiUtil.setVisibility(totalAppTv, View.GONE);
        } else {
            UiUtil.setVisibility(totalDetailTv, View.GONE);
        }
    }

    @Override
    public void setRemainValue(boolean showValue, String value, String unit) {
        DLog.d(showValue + "\t" + value + "\t" + unit);
        // The views are null before initComp, so a presenter callback arriving earlier is dropped.
        if (mTvFlowRemain == null || mTvFlowRemainUnit == null) {
            return;
        }
        if (showValue) {
            UiUtil.setVisibility(mTvFlowRemain, View.VISIBLE);
            mTvFlowRemain.setText(value);
            mTvFlowRemainUnit.setText(unit);
            // Removes any compound drawable from the unit view once a real value is shown.
            mTvFlowRemainUnit.setCompoundDrawables(null, null, null, null);
        } else {
            // Until the amount is loaded it is masked as "**" with the unit fixed to MB.
            mTvFlowRemain.setText("**");
            mTvFlowRemainUnit.setText("MB");
        }
    }

    @Override
    public void setStoreValue(String value) {

        flowStoreSubTv.setText(value);
        UiUtil.setVisibility(flowStoreSubTv, View.VISIBLE);
    }

    @Override
    public void showBtmAppTotal(int visibility) {
        // The app badge only appears when asked for and the detail badge is not showing; any other
        // value hides it.
        if (visibility == View.VISIBLE && !totalDetailTv.isShown()) {
            UiUtil.setVisibility(totalAppTv, View.VISIBLE);
        } else {
            UiUtil.setVisibility(totalAppTv, View.GONE);
        }

    }

    @Override
    public void showBtmDetailTotal(int visibility) {
        UiUtil.setVisibility(totalDetailTv, visibility);
    }

    @Override
    public void showBtmStoreTotal(int visibility) {
        Lg.d("showBtmStoreTotal" + visibility);
        boolean storeTagged;
        // The tag is the Boolean set by the store click; an untagged view counts as not tagged.
        if (totalStoreTv.getTag() != null && (boolean) totalStoreTv.getTag()) {
            storeTagged = true;
        } else {
            storeTagged = false;
        }
        // Example: VISIBLE requested, detail badge hidden and store not yet opened shows the
        // badge; the same request after a store click keeps it GONE.
        if (visibility == View.VISIBLE && !totalDetailTv.isShown() && !storeTagged) {
            UiUtil.setVisibility(totalStoreTv, View.VISIBLE);
        } else {
            UiUtil.setVisibility(totalStoreTv, View.GONE);
        }
    }

    @Override
    public void showDialog(final String message, final String positiveText, final String negativeText, final DialogInterface.OnClickListener click) {
        // No dialog is queued once the activity is finishing; otherwise it is posted to the
        // handler's thread rather than shown inline.
        if (!getActivity().isFinishing())
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showTwoButtonDialog(mContext, message, positiveText, negativeText, click);
                }
            });
    }

    @Override
    public void showDialog(final String title, final String message, final String positiveText, final String negativeText, final DialogInterface.OnClickListener click) {
        if (!getActivity().isFinishing())
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showTitledTwoButtonDialog(mContext, title, message, positiveText, negativeText, click);
                }
            });
    }

    @Override
    public void showDialogJumpH5(final String url, final String message, final String positiveText, final String negativeText) {
        // Only the positive button opens the URL in the web page activity; the negative button
        // does nothing more here.
        showDialog(message, positiveText, negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    FlowHelper.getPageJumper().putExtra("param_url", url)
                            .jumpTo(getActivity(), ActionItemActivity.class);
                }
            }
        });
    }

    @Override
    public void showDialogJumpH5(final String url, final String title, final String message, final String positiveText, final String negativeText) {
        showDialog(title, message, positiveText, negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    FlowHelper.getPageJumper().putExtra("param_url", url)
                            .jumpTo(getActivity(), ActionItemActivity.class);
                }
            }
        });
    }

    @Override
    public void showFirstOpenGuide() {
        // Clears first_open once the VPN has been opened and this tab is visible; the method only
        // flips that preference.
        if (isFlowTab && FlowHelper.getFlowPrefs(mContext).get("first_open", true)
                && FlowHelper.getFlowPrefs(mContext).get("vpn_open", false)) {
            FlowHelper.getFlowPrefs(mContext).put("first_open", false);
        }
    }

    @Override
    public void turnOffVPN() {
        // Posted to the handler's thread; the switchVpn check skips the update when the views were
        // never created.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (switchVpn != null) {
                    switchVpn.setState(0);
                    togepiView.hide();
                    flowWaveView.stopScrolling();
                }
            }
        });
    }

    @Override
    public void turnOnVPN() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (switchVpn != null) {
                    // Sets the button to state 2 and starts the celebration and wave animations,
                    // the reverse of turnOffVPN.
                    switchVpn.setState(2);
                    togepiView.startCelebration();
                    flowWaveView.startScrolling();
                }
            }
        });
    }

    @Override
    public void turnSwitchLoading() {
        // Plays only the intro animation and leaves the button state unchanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (switchVpn != null) {
                    togepiView.startIntro();
                }
            }
        });
    }
}
