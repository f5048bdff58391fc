/*
 * Runs a screen that turns a flow-saving VPN on and off and shows the account's remaining, stored
 * and recharging flow. The constructor initialises the flow SDK, then wires a VpnStateHandler into
 * it and wires auth, failover and activation listeners into VpnFlowManager. clickVPN checks login,
 * remaining flow and phone-state permission before it calls vpnManager.startFlow. Queries run on
 * the io scheduler and deliver on the main thread, saving order state, remaining flow and redirect
 * texts to preferences that handleNoFlow and showDxRedirectIfNeeded read later. The static
 * storeFlow, in MB, uses a threshold of 10 to decide which no-flow dialog and announcement state
 * apply.
 */
package com.sysaren.linkme.app.flow.ui.appflowlist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.contract.PinganFlowContract;
import com.sysaren.linkme.app.flow.contract.VpnContract;
import com.sysaren.linkme.app.flow.manage.ApkMgr;
import com.sysaren.linkme.app.flow.manage.AppInfoManager;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.manage.VpnFlowManager;
import com.sysaren.linkme.app.flow.request.NeedJumpServiceRequest;
import com.sysaren.linkme.app.flow.response.BuyFlowStateResponse;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.app.flow.response.NeedJumpServiceResponse;
import com.sysaren.linkme.app.flow.response.ReObtainResponse;
import com.sysaren.linkme.app.flow.response.RemainFlowResponse;
import com.sysaren.linkme.app.flow.response.StoreHouseResponse;
import com.sysaren.linkme.app.flow.response.vpn.FDNSwitchResponse;
import com.sysaren.linkme.app.flow.ui.ann.AnnManager;
import com.sysaren.linkme.app.flow.ui.model.FlowApiClient;
import com.sysaren.linkme.app.flow.util.DialogUtil;
import com.sysaren.linkme.app.flow.util.FlowFormatter;
import com.sysaren.linkme.app.flow.util.FlowUtil;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.BaseUtil;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.immutable.utils.PermissionUtils;
import com.sysaren.linkme.immutable.utils.RSAUtils;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.port.IVpnStateListener;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.ToastUtil;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import net.wequick.small.Small;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Each instance keeps the view and activity it was built with until releaseListeners clears the
 * handler's view and detaches the listeners from VpnFlowManager.
 */
public class PinganFlowPresenter implements PinganFlowContract.Presenter {
    /**
     * Storehouse flow in MB, written by queryStoreHouseFlow. It is static so the nested
     * VpnStateHandler can read it, and it keeps its last value across presenter instances. Code
     * here compares it with 10: at 10 or more, the no-flow dialog, the bottom store total and the
     * announcement state take their store variant.
     */
    public static float storeFlow = 0;

    private PinganFlowContract.View view;
    private final Context context;
    private FlowApiClient flowApiClient;
    private final ILibBisCmsContract cmsContract;
    private final VpnFlowManager vpnManager;
    /**
     * Handler registered with the flow SDK. onAuthSuccess resets its nodeSwitchCount, and
     * releaseListeners nulls its view.
     */
    public VpnStateHandler stateListener;
    private VpnContract.OnAuthListener authListener;
    private VpnContract.OnActivateListener activateListener;
    /**
     * Static, so it outlives this instance until releaseListeners sets it to null. The same object
     * is also handed to VpnFlowManager.
     */
    public static VpnContract.OnFailoverListener failoverListener;
    /**
     * Becomes true once getRemainFlow gets a successful response and is not cleared anywhere in
     * this class. refreshRemainFlowView shows real figures only after that.
     */
    private boolean remainFlowLoaded = false;
    private Activity activity;

    public PinganFlowPresenter(PinganFlowContract.View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        // The application context goes to the SDK, VpnFlowManager and the state handler. The
        // activity itself is kept for dialogs, page jumps, permission requests and the loading
        // bar.
        context = this.activity.getApplicationContext();
        flowApiClient = new FlowApiClient();
        cmsContract = ILibBisCmsContract.Factory.getSingleInstance();
        // 初始化平安流量SDK
        ILibFlowContract.Factory.getInstance().init(context, Environment.getEnvironment());
        // Created after the SDK init call and before initPresenter, whose listeners are registered
        // on this manager.
        vpnManager = new VpnFlowManager(context);
        initPresenter();
    }


    /**
     * Order matters: the state listener must exist before the auth listener, because onAuthSuccess
     * writes stateListener.nodeSwitchCount.
     */
    private void initPresenter() {
        initVpnStateListener();
        registerAuthListener();
        registerFailoverListener();
        registerActivateListener();
    }

    /**
     * Handles the outcome of vpnManager.activateDevice, which onAuthFail starts for code 2302.
     * Because onAuthFail does not turn the switch off for 2302, this is where a failed activation
     * does so; success does nothing here.
     */
    private void registerActivateListener() {
        activateListener = new VpnContract.OnActivateListener() {
            @Override
            public void onActivateFail() {
                view.turnOffVPN();
            }

            @Override
            public void onActivateSuccess() {

            }
        };

        vpnManager.setOnActivateListener(activateListener);
    }

    /**
     * On a successful failover, the new node data is copied into every stored auth entry. The
     * net-check and failure callbacks both turn the switch off, and the net-check one also offers
     * the URL from PAWifiConfig.getVpnQaUrl.
     */
    private void registerFailoverListener() {
        failoverListener = new VpnContract.OnFailoverListener() {
            @Override
            public void onFailoverSuccess(FDNSwitchResponse.AuthData data) {
                updateVpnAuthData(data);
            }

            @Override
            public void onCheckNetSuccess() {
                // Code 1 turns the switch off. Going through updateVpnSwitchView keeps the view
                // call on the main thread whichever thread delivers this callback.
                updateVpnSwitchView(1);
                view.showDialogJumpH5(PAWifiConfig.getVpnQaUrl(), "平安流量开启失败,第三方软件或者系统设置会影响流量正常使用。您可以前往常见问题寻找解决方案", "立即前往", "取消");
            }

            @Override
            public void onFailoverFail() {
                updateVpnSwitchView(1);
            }

        };
        vpnManager.setOnFailoverListener(failoverListener);
    }

    /**
     * On auth start the switch goes to loading. On success the node-switch budget is reset and the
     * VPN is started. On failure the SDK code is mapped to a message label, a follow-up action and
     * a trace record.
     */
    private void registerAuthListener() {
        authListener = new VpnContract.OnAuthListener() {
            @Override
            public void onAuthStart() {
                // 开始鉴权
                view.turnSwitchLoading();
            }

            @Override
            public void onAuthSuccess() {
                // 鉴权成功
                stateListener.nodeSwitchCount = 0;
                // Runs after nodeSwitchCount is zeroed, so each successful authentication gets the
                // full budget of two node switches in the handler's 20013 branch.
                ILibFlowContract.Factory.getInstance().startVpn();
            }

            @Override
            public void onAuthFail(String code, String msg) {
                // 鉴权失败
                if (!"2302".equals(code)) {
                    // Every failure except 2302 turns the switch off at once. For 2302 the switch
                    // is left alone until activation reports back through activateListener.
                    view.turnOffVPN();
                }

                // codeNum stays -1 when the code is null or not an integer. Such a code skips the
                // 9000–9999 range check, matches none of the exact codes and ends in the retry
                // dialog.
                int codeNum = -1;
                try {
                    codeNum = Integer.valueOf(code);
                } catch (NumberFormatException e) {
                    Lg.d(e.getMessage());
                }
                // Exact codes are tested first, then the 9000–9999 range, then "999". msg is
                // replaced with a fixed label for the log and trace, except in the range branch,
                // where the SDK's own msg is shown in a dialog and kept.
                if ("2302".equals(code)) {
                    msg = "需要激活";
                    // The result of activation comes back through activateListener, registered in
                    // initPresenter.
                    vpnManager.activateDevice(activity);
                } else if ("2001".equals(code)) {
                    msg = "未知错误";
                    showRetryDialog();
                } else if ("2002".equals(code)) {
                    msg = "平台错误";
                    showRetryDialog();
                } else if ("2003".equals(code)) {
                    msg = "参数错误";
                    showRetryDialog();
                } else if ("2005".equals(code)) {
                    msg = "认证失败";
                    showRetryDialog();
                } else if ("2305".equals(code)) {
                    msg = "SIM运营商不匹配";
                    // The message names the account mobile from FlowHelper.getMobile as the number
                    // the device must be connected with.
                    DialogUtil.showTitledMessage(activity, activity.getString(R.string.open_vpn_fail), "您当前的联网的手机号和登录账号不一致，请确保使用" + FlowHelper.getMobile() + "的手机联网");
                } else if ("2406".equals(code)) {
                    msg = "用户未订购";
                    showRetryDialog();
                } else if ("2601".equals(code)) {
                    msg = "流量超标";
                    ToastUtil.toast(context, "您本月的平安流量已用完");
                } else if ("3000".equals(code)) {
                    msg = "网络异常";
                    ToastUtil.toast(context, context.getString(R.string.net_fail));
                } else if (codeNum >= 9000 && codeNum <= 9999) {
                    DialogUtil.showMessage(activity, msg);
                } else if ("999".equals(code)) {
                    msg = "app版本过低";
                    DialogUtil.showVersionTooLow(activity);
                } else {
                    // Any other code gets the retry dialog, whose positive button reruns
                    // vpnManager.startFlow. In this branch msg keeps the SDK's text.
                    showRetryDialog();
                }
                DLog.i("鉴权失败:" + code + "\t" + msg);

                // The trace carries the code, the label chosen above and the provider that AppUtil
                // derives from the account mobile.
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_AUTH_FAIL,
                        new String[]{"code", code, "msg", msg, "operators", AppUtil.getProvider(FlowHelper.getMobile())});
            }

            // An environment check failure only turns the switch off; no message is shown from
            // here.
            @Override
            public void onCheckEnvFail() {
                // 检测环境失败,取消显示打开中
                view.turnOffVPN();
            }
        };
        vpnManager.setOnAuthListener(authListener);
    }

    /**
     * Calls removeAllListener on the SDK before adding this presenter's handler, so each new
     * presenter starts from a cleared listener list. The handler gets the application context, not
     * the activity.
     */
    private void initVpnStateListener() {
        ILibFlowContract.Factory.getInstance().removeAllListener();
        stateListener = new VpnStateHandler(context, view, vpnManager);
        ILibFlowContract.Factory.getInstance().addVpnStateListener(stateListener);

    }

    /**
     * Overwrites every entry of VpnServiceManager's auth map with the failover node's address,
     * credentials, order data and flow limits. It then hands each entry to the SDK along with a
     * freshly built VpnConfig. All entries receive the same values, the config is rebuilt once per
     * entry, and an empty map means nothing is pushed.
     */
    private void updateVpnAuthData(FDNSwitchResponse.AuthData data) {
        Map<String, VpnAuthData> vpnAuthDatas = VpnServiceManager.getInstance().getAllAuthData();
        for (String key : vpnAuthDatas.keySet()) {
            VpnAuthData vpnAuthData = vpnAuthDatas.get(key);
            vpnAuthData.setIp(data.ip);
            vpnAuthData.setDns(data.dns);
            vpnAuthData.setAuthKey(data.authKey);
            vpnAuthData.setAreas(data.areas);
            vpnAuthData.setCpOrderNo(data.cpOrderNo);
            vpnAuthData.setFlowCurrent(data.flowCurrent);
            vpnAuthData.setPort(data.port);
            vpnAuthData.setToken(data.token);
            vpnAuthData.setFlowLimit(data.flowLimit);
            vpnAuthData.setOrderPlatform(data.orderPlatform);
            vpnAuthData.setBaseTimeStamp(data.baseTimeStamp);
            ILibFlowContract.Factory.getInstance().setVpnAuthData(vpnAuthData)
                    .setVpnConfig(buildVpnConfig());
        }
    }

    /**
     * Used by several auth failure codes. Only the positive button acts, and it restarts the whole
     * flow through vpnManager.startFlow rather than calling the SDK directly.
     */
    private void showRetryDialog() {
        view.showDialog("服务器繁忙，请重试", "重试", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    vpnManager.startFlow(activity);
                }
            }
        });
    }

    /**
     * Builds the SDK config from CMS items, FlowHelper account data, the device id, the app
     * version and, when available, the current location. Optional fields are left unset: the
     * check-net URL when its CMS item is missing or empty, and latitude and longitude when no
     * location is known.
     */
    private VpnConfig buildVpnConfig() {
        String uploadTime = getUploadInterval();
        String udpLimit = getUdpLimit();

        VpnConfig config = new VpnConfig();
        ConfigConstant.Item item = cmsContract.getItem(ConfigConstant.Column.FLOW_CK_URL);
        if (item != null) {
            if (!TextUtils.isEmpty(item.cfgValue)) {
                config.setCheckNetUrl(item.cfgValue);
            }
        }
        config.setOpenid(FlowHelper.getOpenId());
        config.setPhoneNum(FlowHelper.getMobile());
        config.setEnv(Environment.getEnvironment());
        config.setUid(FlowHelper.getUid());
        config.setDiff("0");
        config.setCarrier(AppUtils.getProvider(FlowHelper.getMobile()));
        config.setDeviceId(DeviceUtil.getDeviceId(context));
        config.setUploadInterval(uploadTime);
        config.setUdpLimit(udpLimit);
        Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        if (location != null) {
            config.setLat(location.getLatitude());
            config.setLng(location.getLongitude());
        }
        config.setVersion(BaseUtil.getVersionName(context));
        return config;
    }

    /**
     * Returns the CMS FLOW_UDP_LIMIT value, or the default "102400" when the item is absent.
     * Unlike the check-net URL above, an item that exists is used as is, even when its value is
     * empty.
     */
    private String getUdpLimit() {
        String udpLimit = "102400";
        ConfigConstant.Item item = cmsContract.getItem(ConfigConstant.Column.FLOW_UDP_LIMIT);
        if (item != null) {
            DLog.i("getUdpLimit : " + item);
            udpLimit = item.cfgValue;
        }
        return udpLimit;
    }

    /**
     * Same pattern with the default "3": any FLOW_SDK_BILL_INTERVAL item present replaces the
     * default, whatever its value.
     */
    private String getUploadInterval() {
        String interval = "3";
        ConfigConstant.Item item = cmsContract.getItem(ConfigConstant.Column.FLOW_SDK_BILL_INTERVAL);
        if (item != null) {
            interval = item.cfgValue;
        }
        return interval;
    }

    /**
     * Called from clickVPN when the cached remaining flow is zero or less, and relies on
     * preferences written by getBuyFlowState and getRemainFlow. A recharge still OBTAINING or
     * UN_REQUEST gets a wait dialog. Otherwise a redirect may take over for accounts
     * AppUtil.isDxUser accepts, and failing that, a buy or storehouse dialog is built from CMS.
     */
    private void handleNoFlow() {
        String orderState = FlowHelper.getPrefString(context, "key_flow_order_state");
        // The order state is the status string saved by getBuyFlowState. It is refreshed here by a
        // quiet re-query, but the dialog below already uses the amount stored earlier.
        if ("OBTAINING".equals(orderState) || "UN_REQUEST".equals(orderState)) {
            getBuyFlowState(false);
            String obtainFlowStr = FlowHelper.getPrefString(context, "key_flow_order_obtainflow");
            float obtainFlow = 0f;
            // A missing or non-numeric stored amount falls back to 0. formatFlow returns a value
            // part and a unit part, which are joined in front of the message text.
            if (!TextUtils.isEmpty(obtainFlowStr) && StringUtil.isNumeric(obtainFlowStr)) {
                obtainFlow = Float.valueOf(obtainFlowStr);
            }
            String[] formatedFlow = FlowFormatter.getInstance().formatFlow(obtainFlow, FlowFormatter.FlowUnit.MB, 2);
            String message = formatedFlow[0] + formatedFlow[1] + "流量正在充值中，请稍候片刻，充值到账后再来使用平安流量";
            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_SHOW_NO_FLOW_GO_USE_NOTICE,
                    new String[]{"msg", "曝光"});
            view.showDialog("提示", message, "查看使用须知", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        FlowHelper
                                .getPageJumper()
                                .putExtra("param_url", PAWifiConfig.getUseNoticeUrl())
                                .jumpTo(activity, ActionItemActivity.class);
                        TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_NO_FLOW_GO_USE_NOTICE,
                                new String[]{"msg", "点击"});
                    }
                }
            });
        } else {
            // When showDxRedirectIfNeeded shows its dialog, this returns early and the switch is
            // not reset here. clickVPN turns it off after this method returns in every case.
            if (showDxRedirectIfNeeded()) {
                return;
            }
            Lg.d("没有剩余流量,无法开启VPN");
            Lg.d("没有剩余流量,无法开启VPN  storeHouseFlow >= 10" + "  " +storeFlow);
            boolean isSwitchOpen;

            ConfigConstant.Item item;
            // With 10 MB or more in the storehouse the FLOW_NO_CK item is used, otherwise
            // FLOW_NO_BUY. For example, storeFlow 12 picks FLOW_NO_CK and storeFlow 9.5 picks
            // FLOW_NO_BUY.
            if (storeFlow >= 10) {
                item = cmsContract.getItem(ConfigConstant.Column.FLOW_NO_CK);
            } else {
                item = cmsContract.getItem(ConfigConstant.Column.FLOW_NO_BUY);
            }
            // The switch defaults to false, so without a FLOW_NO_BUY_SWITCH item the fixed dialog
            // below is always used.
            isSwitchOpen = cmsContract.isOpen(ConfigConstant.Column.FLOW_NO_BUY_SWITCH, false);
            String content = null;
            String confirmText = null;
            String url = null;
            String statisticId = null;
            if (item != null) {
                content = item.cfgValue;
                confirmText = item.adSubTitle;
                url = item.url;
                statisticId = item.statisticId;
            }
            // The fixed dialog pointing at PAWifiConfig.getBuyFlowUrl is used when the switch is
            // off or any of text, button label or URL is empty. statisticId may still be null here
            // and is traced as is.
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(url) || TextUtils.isEmpty(confirmText) || !isSwitchOpen) {
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_SHOW_BUY_BT,
                        new String[]{"statisticId", statisticId});
                // Copied to a final local because the anonymous listener can only capture
                // effectively final values, and statisticId is reassigned above.
                final String statId = statisticId;
                view.showDialog("平安流量不足", "未订购平安流量，请订购后使用", "立即购买", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_BUY_BT,
                                    new String[]{"statisticId", statId});
                            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_BUY_DIALOG_OK,
                                    new String[]{"statisticId", statId});
                            FlowHelper.getPageJumper()
                                    .putExtra("param_url", PAWifiConfig.getBuyFlowUrl())
                                    .jumpTo(activity, ActionItemActivity.class);
                        } else {
                            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_BUY_DIALOG_CANCEL,
                                    new String[]{"statisticId", statId});
                        }
                    }
                });
            } else {
                Lg.d("没有剩余流量,无法开启VPN" + confirmText + "   " + storeFlow);
                // Both the show trace and the click trace depend on the threshold of 10. storeFlow
                // is static and is read again inside the click listener, so it is its value at
                // click time that chooses the click trace.
                if (storeFlow >= 10) {
                    TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_SHOW_NO_FLOW_GO_STORE,
                            new String[]{"statisticId", statisticId});
                } else {
                    TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_SHOW_BUY_BT,
                            new String[]{"statisticId", statisticId});
                }
                final String jumpUrl = url;
                final String statId = statisticId;
                view.showDialog("平安流量不足", content, confirmText, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (storeFlow >= 10) {
                                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_NO_FLOW_GO_STORE,
                                        new String[]{"statisticId", statId});
                            } else {
                                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_BUY_BT,
                                        new String[]{"statisticId", statId});
                            }
                            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_BUY_DIALOG_OK,
                                    new String[]{"statisticId", statId});
                            if (!TextUtils.isEmpty(jumpUrl)) {
                                FlowHelper.getPageJumper()
                                        .putExtra("param_url", jumpUrl)
                                        .jumpTo(activity, ActionItemActivity.class);
                            }
                        } else {
                            // Cancel is traced only in the buy variant, when storeFlow is below
                            // 10. The storehouse variant records no cancel.
                            if (storeFlow < 10) {
                                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_BUY_DIALOG_CANCEL,
                                        new String[]{"statisticId", statId});
                            }
                        }
                    }
                });
            }
            // Both CMS-driven dialog variants end with the switch turned off. The wait-dialog
            // branch above leaves that to clickVPN.
            updateVpnSwitchView(1);
        }
    }

    /**
     * Only applies to accounts AppUtil.isDxUser accepts. The redirect titles and URLs are saved by
     * getRemainFlow, so before a successful remaining-flow query they are empty and this returns
     * false. A true result means a dialog was shown and the caller must stop.
     */
    private boolean showDxRedirectIfNeeded() {
        if (AppUtil.isDxUser(FlowHelper.getMobile())) {
            // This key has the same name as the purchase flag getRemainFlow writes with
            // putPrefBoolean. When set, the used-up redirect is offered; otherwise the
            // not-obtained redirect is offered.
            if (FlowHelper.getFlowPrefs(activity).get("FLOW_HAVE_BUY", false)) {
                String title = FlowHelper.getPrefString(context, "key_dx_flow_used_up_redirect_notice");
                String url = FlowHelper.getPrefString(context, "key_dx_flow_used_up_redirect_url");
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                    view.showDialogJumpH5(url, title, "立即参与", "取消");
                    return true;
                }
            } else {
                String title = FlowHelper.getPrefString(context, "key_dx_not_obtain_redirect_notice");
                String url = FlowHelper.getPrefString(context, "key_dx_not_obtain_redirect_url");
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                    view.showDialogJumpH5(url, title, "立即参与", "取消");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 查询是否需要跳转服务页
     */
    private void checkNeedJumpService() {
        // Wraps the callback-based NeedJumpServiceRequest in an Observable. The request is built
        // and executed on the io scheduler, and its callback turns success into onNext plus
        // onCompleted and failure into onError, unless the subscriber has already unsubscribed.
        Observable.create(new Observable.OnSubscribe<NeedJumpServiceResponse>() {

            @Override
            public void call(final Subscriber<? super NeedJumpServiceResponse> subscriber) {
                NeedJumpServiceRequest request = new NeedJumpServiceRequest(new IRequestCallBack<NeedJumpServiceResponse>() {
                    public void onResponse(BaseStatus status, NeedJumpServiceResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                // openId, a millisecond timestamp and a nonce from RSAUtils.nonce(8) are signed
                // with the SDK_BILLING key type. The same three values are sent in the request
                // next to the signature.
                request.openId = FlowHelper.getOpenId();
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.nonce = RSAUtils.nonce(8);
                request.signature = (ILibSecureContract.Factory.getSingleInstance().
                        getSignature(ILibSecureContract.SingleKeyType.SDK_BILLING, request.openId, request.timestamp,
                                request.nonce));
                request.exec();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NeedJumpServiceResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed call stores need_jump false but leaves get_jump_date untouched,
                        // so checkJumpServiceWeekly will try again on its next call.
                        FlowHelper.getFlowPrefs(context).put("need_jump", false);
                    }

                    @Override
                    public void onNext(NeedJumpServiceResponse response) {
                        boolean needJump = false;
                        // A non-OK response or one without data stores nothing, so the weekly
                        // check retries then too. Only the literal "Y" counts as a jump, and the
                        // date saved is today's local midnight, so the seven-day test compares
                        // whole days.
                        if (response.isOK() && response.data != null) {
                            needJump = "Y".equals(response.data.isJump);
                            FlowHelper.getFlowPrefs(context).put("need_jump", needJump);
                            FlowHelper.getFlowPrefs(context).put("get_jump_date",
                                    getTodayStartMillis());
                            view.refreshAnn();
                        }
                    }
                });
    }

    /**
     * Shifts the clock by the zone's raw offset, removes the part of the day already gone, and
     * shifts back, giving local midnight in epoch millis. Example with +8 h (28,800,000 ms) at
     * 01:00 local, which is 17:00 UTC the day before: elapsed reads 01:00, the modulo removes
     * 3,600,000 ms, and subtracting the offset gives 16:00 UTC the day before, which is local
     * midnight.
     */
    private long getTodayStartMillis() {
        long elapsed = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
        return elapsed - (elapsed % (1000 * 60 * 60 * 24)) - TimeZone.getDefault().getRawOffset();
    }

    /**
     * Runs only when logged in and returns null otherwise; callers can keep the subscription to
     * unsubscribe. Errors are ignored, so storeFlow and the label keep their previous values.
     */
    public Subscription queryStoreHouseFlow() {
        Subscription subscription = null;
        if (FlowHelper.isLoggedIn()) {
            subscription = flowApiClient.getStoreHouse(FlowHelper.getSessionId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<StoreHouseResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(StoreHouseResponse response) {
                            Lg.d("storeHouseFlow = " + response.toString());

                            if (response != null && response.isOK() && response.data != null) {
                                String flow = response.data.totalFlow;
                                // totalFlow carries a unit suffix: "512M" gives 512 MB and "1.5G"
                                // gives 1.5 × 1024 = 1536 MB. A value with neither suffix leaves
                                // storeFlow and the label unchanged, but the store-total
                                // visibility below is still recomputed.
                                if (flow.endsWith("M")) {
                                    storeFlow = Float.valueOf(flow.substring(0, flow.indexOf("M")));
                                    String[] storeFlowStr = FlowFormatter.getInstance().
                                            formatFlow(storeFlow, FlowFormatter.FlowUnit.MB, 2);
                                    view.setStoreValue("(" + storeFlowStr[0] + storeFlowStr[1] + ")");
                                }
                                if (flow.endsWith("G")) {
                                    storeFlow = Float.valueOf(flow.substring(0, flow.indexOf("G"))) * 1024;
                                    String[] storeFlowStr = FlowFormatter.getInstance().
                                            formatFlow(storeFlow, FlowFormatter.FlowUnit.MB, 2);
                                    view.setStoreValue("(" + storeFlowStr[0] + storeFlowStr[1] + ")");
                                }
                                // Uses whatever remaining flow FlowUtil currently holds, which
                                // getRemainFlow updates separately.
                                updateStoreTotalVisibility(true, FlowUtil.getFlowRemain(activity));
                                Lg.d("storeHouseFlow = " + storeFlow);
                            }
                        }
                    });
        }
        return subscription;
    }

    // 传入是否登录和剩余流量
    private void updateStoreTotalVisibility(boolean isLogin, float remainFlow) {
        // Shows the bottom store total only when logged in, remaining flow is at most 10 and
        // storeFlow is at least 10. For example, remaining 3 with store 50 gives VISIBLE, while
        // remaining 12 or store 8 gives GONE. The else-if covers what remains once the first test
        // fails.
        int visibility = 0;
        if (!isLogin || (remainFlow > 10) || storeFlow < 10) {
            visibility = View.GONE;
            view.showBtmStoreTotal(visibility);
        } else if (remainFlow <= 10 && storeFlow >= 10) {
            visibility = View.VISIBLE;
            view.showBtmStoreTotal(visibility);
        }
    }

    /**
     * Maps 0 to on, 1 to off and 2 to loading, and ignores any other code. It posts through
     * Observable.just onto the main thread, so SDK callbacks and io-thread callers can use it. The
     * view null check runs when the value is delivered, not at call time.
     */
    public void updateVpnSwitchView(int code) {
        Observable.just(code).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if (view == null) {
                    Lg.d("handVpnStat--> mView == null");
                }else {
                    switch (integer) {
                        case 0:
                            view.turnOnVPN();
                            break;
                        case 1:
                            view.turnOffVPN();
                            break;
                        case 2:
                            view.turnSwitchLoading();
                            break;
                        default:
                            break;
                    }

                }

            }
        });

    }

    /**
     * Traces the click with code and statisticId, then routes it. URLs starting with "paxklinkme"
     * go to the page jumper's handlePageJump; anything else opens in ActionItemActivity as
     * param_url. A null item does nothing, and item.url is expected to be set.
     */
    public void jumpToAnnConfig(ConfigConstant.Item item, String code) {
        if (item != null) {
            String url = item.url;
            String statId = item.statisticId;
            Lg.d("gotoAnnConfigUrl: statisticId=" + statId + " title = " + item.adTitle + "  url=" + url);
            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_NOTIFY_CLICK,
                    new String[]{"code", code, "statisticId", statId});
            if (url.startsWith("paxklinkme")) {
                FlowHelper.getPageJumper().handlePageJump(activity, url);

            } else {
                FlowHelper.getPageJumper().putExtra("param_url", url)
                        .jumpTo(activity, ActionItemActivity.class);
            }

        }
    }

    public void onAppInstalled(String pkgName) {
        AppInfoManager.getInstance().onAppInstalled(pkgName, context);
    }

    /**
     * Has three display states. Logged in with a finished query shows FlowUtil's cached remaining
     * flow formatted in MB. Logged out shows "0" "MB" with the loaded flag passed as true. Logged
     * in but not yet loaded shows empty strings with the flag false, and the last two states hide
     * the store total by passing isLogin false.
     */
    public void refreshRemainFlowView() {
        //已登录且 已查询完剩余流量
        if (remainFlowLoaded && FlowHelper.isLoggedIn()) {
            float remainFlow = FlowUtil.getFlowRemain(activity);
            String[] formatedFlow = FlowFormatter.getInstance().formatFlow(remainFlow, FlowFormatter.FlowUnit.MB, 2);
            view.setRemainValue(remainFlowLoaded, formatedFlow[0], formatedFlow[1]);
            updateStoreTotalVisibility(true, remainFlow);
        } else if (!FlowHelper.isLoggedIn()) {//未登录
            view.setRemainValue(true, "0", "MB");
            updateStoreTotalVisibility(false, 0);
        } else {//已登录但未查询完剩余流量
            view.setRemainValue(remainFlowLoaded, "", "");
            updateStoreTotalVisibility(false, 0);
        }
    }


    public void onAppUninstalled(String pkgName) {
        AppInfoManager.getInstance().onAppUninstalled(pkgName, context);
    }


    /**
     * Reads the SDK state once and maps it onto the switch. 20009 and 20008, which the state
     * handler treats as started and loading, both show the switch as on; every other state,
     * including 20010, shows it off.
     */
    public void syncVpnStatus() {
        int vpnState = ILibFlowContract.Factory.getInstance().getVpnState();
        if (vpnState == 20009 || vpnState == 20008) {
            Lg.d("VpnStatus open");
            updateVpnSwitchView(0);
        } else {
            Lg.d("VpnStatus close");
            updateVpnSwitchView(1);
        }

    }

    /**
     * Requests that match the current SDK state are ignored: opening during 20009 or 20008,
     * closing during 20011 or 20010. Opening checks, in order, login, remaining flow above zero
     * and READ_PHONE_STATE, and only then calls vpnManager.startFlow. Each failed check turns the
     * switch off or leaves that to its dialog's buttons.
     */
    @Override
    public void clickVPN(boolean isOpen) {
        DLog.i("VPN button click ::: " + isOpen);
        int vpnState = ILibFlowContract.Factory.getInstance().getVpnState();
        if (isOpen && (vpnState == 20009 || vpnState == 20008)) {
            Lg.i("平安流量已开启|开启中 " + vpnState);
        } else if (!isOpen && (vpnState == 20011 || vpnState == 20010)) {
            Lg.i("平安流量已关闭|关闭中 " + vpnState);
        } else {
            if (isOpen) {
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_VPN_SWITCH_CLICK,
                        new String[]{"type", "on", "network", AppUtil.getNetworkClass(activity), "operators", AppUtil.getProvider(FlowHelper.getMobile())});
                // When not logged in, the switch is reset at once, trace code "0" is recorded, and
                // the dialog's positive button opens the login page through Small.openUri.
                if (!FlowHelper.isLoggedIn()) {
                    DLog.i("VPN open fail :: user session is null");
                    updateVpnSwitchView(1);
                    TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_PRE_AUTH_FAIL,
                            new String[]{"code", "0", "msg", "未登录"});
                    view.showDialog("登录后才能使用平安流量", "登录", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Small.openUri("login?pagesrc=data", activity);
                            }
                        }
                    });
                } else if (FlowUtil.getFlowRemain(activity) <= 0) {
                    // Zero or negative cached remaining flow goes to handleNoFlow, which picks a
                    // dialog from the saved order state and CMS. The switch is turned off right
                    // after, whichever branch handleNoFlow took.
                    DLog.i("VPN open fail :: 没有剩余流量");
                    handleNoFlow();
                    updateVpnSwitchView(1);
                    TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_PRE_AUTH_FAIL,
                            new String[]{"code", "1", "msg", "剩余流量为0"});
                } else if (!PermissionUtils.hasSelfPermissions(activity, android.Manifest.permission.READ_PHONE_STATE)) {
                    view.showDialog(activity.getString(R.string.dialog_default_title)
                            , context.getString(R.string.msg_phone_permission), "去授权", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // RxPermissions asks the system. A granted result is
                                        // checked again with hasSelfPermissions before starting,
                                        // and a refusal or a failed recheck records trace code "7"
                                        // and turns the switch off.
                                        RxPermissions rxPermission = new RxPermissions(activity);
                                        rxPermission
                                                .request(android.Manifest.permission.READ_PHONE_STATE)
                                                .subscribe(new Action1<Boolean>() {
                                                    @Override
                                                    public void call(Boolean aBoolean) {
                                                        Lg.i("权限READ_PHONE_STATE请求结果：" + aBoolean);
                                                        if (aBoolean) {
                                                            if (PermissionUtils.hasSelfPermissions(activity, android.Manifest.permission.READ_PHONE_STATE)) {
                                                                vpnManager.startFlow(activity);
                                                            } else {
                                                                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_PRE_AUTH_FAIL,
                                                                        new String[]{"code", "7", "msg", "没有授予读取手机状态权限"});
                                                                AppUtil.getAppDetailSettingIntent(context);
                                                                updateVpnSwitchView(1);
                                                            }
                                                        } else {
                                                            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_PRE_AUTH_FAIL,
                                                                    new String[]{"code", "7", "msg", "没有授予读取手机状态权限"});
                                                            ToastUtil.toast(activity, "您没有授予读取手机状态权限，无法启动平安流量");
                                                            updateVpnSwitchView(1);
                                                        }
                                                    }
                                                });
                                    } else {
                                        updateVpnSwitchView(1);
                                    }
                                }
                            });
                } else {
                    vpnManager.startFlow(activity);
                }
            } else {
                // Closing has no precondition checks: the click is traced with network class and
                // provider, then stopVpn is called on the SDK.
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_VPN_SWITCH_CLICK,
                        new String[]{"type", "off", "network", AppUtil.getNetworkClass(activity), "operators", AppUtil.getProvider(FlowHelper.getMobile())});
                ILibFlowContract.Factory.getInstance().stopVpn();
            }
        }

    }

    /**
     * Resyncs the switch with the SDK, redraws remaining flow from cached values and clears the
     * recharge banner when logged out. No network request is made here.
     */
    public void refreshAll() {
        syncVpnStatus();
        refreshRemainFlowView();
        resetFlowStateIfLoggedOut();
    }

    public void resetFlowStateIfLoggedOut() {
        if (!FlowHelper.isLoggedIn()) {
            // 未登录时,充值流量界面置空
            view.setFlowState("", false, "", "");

        }
    }

    public void refreshAppInfos() {
        AppInfoManager.getInstance().refreshAppInfos(context);
    }

    public void notifyAppInfoUpdated() {
        AppInfoManager.getInstance().notifyAppInfoUpdated();
    }

    /**
     * Queries the recharge order status and returns null without a request when logged out. With
     * isShowLoading, the activity's loading bar is shown on subscribe and hidden on termination,
     * which needs the activity to be a BasicActivity. handleNoFlow and getReObtain pass false to
     * refresh quietly.
     */
    @Override
    public Subscription getBuyFlowState(final boolean isShowLoading) {
        Subscription subscription = null;
        if (FlowHelper.isLoggedIn()) {
            subscription = flowApiClient.getBuyFlowState(FlowHelper.getSessionId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            if (isShowLoading) {
                                ((BasicActivity) activity).displayLoadingBar();
                            }
                        }
                    }).doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            if (isShowLoading) {
                                ((BasicActivity) activity).hideLoadingBar();
                            }
                        }
                    }).subscribe(new Subscriber<BuyFlowStateResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Lg.e(e);
                            // On a network error only the bottom detail total is hidden; the
                            // stored order state keeps its previous value.
                            view.showBtmDetailTotal(View.GONE);

                        }

                        @Override
                        public void onNext(BuyFlowStateResponse response) {
                            // A non-OK response, or one arriving after logout, acts only when the
                            // session has expired: it restarts login and hides the detail total.
                            if (!response.isOK() || !FlowHelper.isLoggedIn()) {
                                if (response.expire()) {
                                    FlowHelper.startLogin();
                                    view.showBtmDetailTotal(View.GONE);
                                }

                            } else {
                                if (response.data == null) {
                                } else {
                                    // 去掉充值流量中的.00
                                    if (!TextUtils.isEmpty(response.data.obtainFlow) && response.data.obtainFlow.contains(".00")) {
                                        // Turns "100.00" into "100". replace removes every
                                        // occurrence of ".00", and the stripped value is what gets
                                        // saved and shown.
                                        response.data.obtainFlow = response.data.obtainFlow.replace(".00", "");
                                    }
                                    // Status and amount are saved before the branches below,
                                    // including the early-return ones, so handleNoFlow can read
                                    // them later.
                                    FlowHelper.putPrefString(context, "key_flow_order_state", response.data.status);
                                    FlowHelper.putPrefString(context, "key_flow_order_obtainflow", response.data.obtainFlow);
                                    // Tested in order, the first five branches each return. No
                                    // amount hides the banner. SUCCESS shows it as arrived and
                                    // reloads remaining flow. isMonthEnd "1" shows the month-end
                                    // text. UN_REQUEST or OBTAINING shows the in-progress text.
                                    // FAILED shows a failure. Any other status hides the banner,
                                    // reloads remaining flow and records a fail trace.
                                    if (TextUtils.isEmpty(response.data.obtainFlow)) {
                                        // 强制隐藏充值提示充值流量界面
                                        view.setFlowState("", false, "", "");
                                        return;
                                    } else if ("SUCCESS".equals(response.data.status)) {
                                        Lg.i("充值已到账");
                                        TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_QUERY_REMAIN,
                                                new String[]{"result", "ok", "msg", "充值已到账", "data", response.data.obtainFlow});
                                        // 充值已到账
                                        view.setFlowState(response.data.status, false, "", "");
                                        // 充值成功,自动获取一次剩余平安流量
                                        getRemainFlow();
                                        return;
                                    } else if ("1".equals(response.data.isMonthEnd)) {
                                        //判断是否是月底40分钟
                                        TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_QUERY_REMAIN,
                                                new String[]{"result", "fail", "code", response.code, "msg", "月末40分钟", "data", response.data.obtainFlow});
                                        view.setFlowState(response.data.status, true,
                                                activity.getResources().getString(R.string.home_month_end),
                                                "");
                                        Lg.i("属于月末40分钟");
                                        return;
                                    } else if ("UN_REQUEST".equals(response.data.status)
                                            || "OBTAINING".equals(response.data.status)) {
                                        TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_QUERY_REMAIN,
                                                new String[]{"result", "ok", "code", response.code,"msg", "正在充值流量", "data", response.data.obtainFlow,"transNo",response.data.transNo});
                                        Lg.i("正在充值流量");
                                        // 正在充值流量
                                        String statusContent = AppUtil.isDxUser(FlowHelper.getMobile()) ?
                                                activity.getString(R.string.buyflow_obtaining_dianxin, response.data.obtainFlow) : activity.getString(R.string.buyflow_obtaining, response.data.obtainFlow);
                                        // Accounts AppUtil.isDxUser accepts get a different string
                                        // resource; both resources take obtainFlow as the format
                                        // argument.
                                        view.setFlowState(response.data.status, false,
                                                statusContent, "");
                                        return;
                                    } else if ("FAILED".equals(response.data.status)) {
                                        // obtainCode 2305 gets its own text. Both failure texts
                                        // pass transNo to the view as the last argument, the same
                                        // kind of value getReObtain takes.
                                        if ("2305".equals(response.data.obtainCode)) {
                                            Lg.i("充值流量号码不一致错误");
                                            view.setFlowState(response.data.status, false,
                                                    activity.getString(R.string.home_number_not_equal_before, response.data.obtainFlow),
                                                    response.data.transNo);
                                            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_QUERY_REMAIN,
                                                    new String[]{"result", "fail", "code", response.code, "msg", "充值流量号码不一致错误", "data", response.data.obtainFlow});
                                        }else {
                                            Lg.i("充值流量失败");
                                            view.setFlowState(response.data.status, false,
                                                    activity.getString(R.string.buyflow_failed, response.data.obtainFlow),
                                                    response.data.transNo);
                                            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_QUERY_REMAIN,
                                                    new String[]{"result", "fail", "code", response.code,"msg", "充值失败", "data", response.data.obtainFlow});
                                        }
                                        return;

                                    } else {
                                        Lg.i("关闭流量领取界面");
                                        view.setFlowState("", false, "", "");
                                        // 无流量提示时，自动获取一次剩余流量
                                        getRemainFlow();
                                        // 其它情况关闭提示框
                                        TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_QUERY_REMAIN,
                                                new String[]{"result", "fail", "code", response.code,"msg", "充值失败", "data", response.data.obtainFlow});
                                    }
                                }

                            }

                            // Only reached by responses that do not return early: non-OK ones, OK
                            // ones without data, and the final other-status branch.
                            Lg.i("getBuyFlowState:" + response.msg);

                        }
                    });
        }
        return subscription;
    }

    /**
     * Retries a recharge identified by transNo. It sends the session, the value from
     * AppUtil.getImsiOfNetworking for the account mobile, the fingerprint and the device id.
     * Unlike getBuyFlowState, it always shows the loading bar and sends without checking login.
     */
    @Override
    public Subscription getReObtain(String transNo) {
        return flowApiClient.reObtain(FlowHelper.getSessionId(),
                AppUtil.getImsiOfNetworking(activity, FlowHelper.getMobile()),
                PAWifiConfig.getFreeVPNFlowFingerPrintGlobal(), DeviceUtil.getDeviceId(activity), transNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        ((BasicActivity) activity).displayLoadingBar();
                    }
                }).doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        ((BasicActivity) activity).hideLoadingBar();
                    }
                }).subscribe(new Subscriber<ReObtainResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e(e);
                        ToastUtil.toast(activity, activity.getString(R.string.net_fail));
                    }

                    @Override
                    public void onNext(ReObtainResponse response) {
                        String msg;
                        // Parse failures leave codeNum at -1, so only an integer code can enter
                        // the 9000–9999 branch. The branches are tested in this order: OK,
                        // expired, range, "999", "8001", then everything else.
                        int codeNum = -1;
                        try {
                            codeNum = Integer.valueOf(response.code);
                        } catch (NumberFormatException e) {
                            Lg.d("code parse fail:" + e.getMessage());
                        }
                        // Success and "8001" both re-query the order status quietly so the banner
                        // can change. In those branches msg is used only for the log line.
                        if (response.isOK()) {
                            // 需要重新请求一下充值状态
                            getBuyFlowState(false);
                            msg = "未知错误";
                        } else if (response.expire()) {
                            FlowHelper.startLogin();
                            msg = "登录凭证过期";
                        } else if (codeNum >= 9000 && codeNum <= 9999) {
                            msg = "平台熔断";
                            DialogUtil.showTitledMessage(activity, activity.getString(R.string.open_vpn_fail), response.msg());
                        } else if ("999".equals(response.code)) {
                            msg = "app版本过低";
                            DialogUtil.showVersionTooLow(activity);
                        } else if ("8001".equals(response.code)) {
                            msg = "订单已取消";
                            // 需要重新请求一下充值状态
                            getBuyFlowState(false);
                            ToastUtil.toast(activity, response.msg);
                        } else {
                            msg = "充值失败，请重试";
                            ToastUtil.toast(activity, msg);
                        }

                        Lg.i("流量重新领取 ::: " + msg + "\t" + response.code);
                    }
                });
    }

    /**
     * Loads remaining flow and returns null without a request when logged out. A successful
     * response with data caches the value through FlowUtil, saves the purchase flag and, for
     * accounts AppUtil.isDxUser accepts, four redirect strings, then marks the flow loaded and
     * redraws. A successful response without data also marks it loaded, redrawing with whatever
     * FlowUtil holds.
     */
    @Override
    public Subscription getRemainFlow() {
        Subscription subscription = null;
        if (FlowHelper.isLoggedIn()) {
            subscription = flowApiClient.getRemainFlow(FlowHelper.getSessionId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RemainFlowResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Lg.e(e);
                        }

                        @Override
                        public void onNext(RemainFlowResponse response) {
                            // Non-OK or post-logout responses act only on session expiry, then
                            // fall through to the fail trace at the end.
                            if (!response.isOK() || !FlowHelper.isLoggedIn()) {
                                if (response.expire()) {
                                    FlowHelper.startLogin();
                                }
                            } else {
                                if (response.data == null) {
                                    // 登录成功,没有剩余流量
                                    remainFlowLoaded = true;
                                    // No return follows this branch, so this path also records the
                                    // final trace with result "fail" and the response's code and
                                    // msg.
                                    refreshRemainFlowView();
                                } else {
                                    // 保存剩余流量
                                    FlowUtil.setFlowRemain(activity,
                                            Float.parseFloat(StringUtil.stringFormat(response.data.remainingFlow, 2)));
                                    // The purchase flag decides which of its two redirects
                                    // showDxRedirectIfNeeded offers when flow runs out.
                                    FlowHelper.putPrefBoolean(context, "FLOW_HAVE_BUY", response.data.obtainRecordExist);
                                    // The redirect strings are stored only under the same isDxUser
                                    // test that showDxRedirectIfNeeded applies before reading
                                    // them.
                                    if (AppUtil.isDxUser(FlowHelper.getMobile())) {
                                        FlowHelper.putPrefString(context, "key_dx_flow_used_up_redirect_notice", response.data.dxFlowUsedUpRedirectNotice);
                                        FlowHelper.putPrefString(context, "key_dx_flow_used_up_redirect_url", response.data.dxFlowUsedUpRedirectUrl);
                                        FlowHelper.putPrefString(context, "key_dx_not_obtain_redirect_notice", response.data.dxNotObtainRedirectNotice);
                                        FlowHelper.putPrefString(context, "key_dx_not_obtain_redirect_url", response.data.dxNotObtainRedirectUrl);
                                    }
                                    remainFlowLoaded = true;
                                    // The flag must be set before redrawing; otherwise
                                    // refreshRemainFlowView would still take its blank, not-loaded
                                    // path.
                                    refreshRemainFlowView();
                                    Lg.d("Query Remain FLow ："
                                            + response.data.remainingFlow
                                            + "   "
                                            + response.data.totalFlow);
                                    TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_QUERY_REMAIN,
                                            new String[]{"result", "ok", "msg", "查询成功", "data", response.data.remainingFlow});
                                    return;
                                }
                            }

                            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_QUERY_REMAIN,
                                    new String[]{"result", "fail", "code", response.code, "msg", response.msg});
                        }
                    });
        }
        return subscription;
    }

    /**
     * Shows and stores the free-flow app count, but only when AppInfoManager reports at least one
     * app. For logged-in accounts whose provider is "DX", apps on ApkMgr's black list are
     * subtracted: 12 apps with 3 listed shows "(9个)". The adjusted number is saved under
     * key_free_flow_app_counts.
     */
    public void refreshAppNum() {
        int appInfoCount = AppInfoManager.getInstance().getAppInfoCount();
        if (appInfoCount > 0) {
            if (FlowHelper.isLoggedIn() && "DX".equals(AppUtil.getProvider(FlowHelper.getMobile()))) {
                FlowAppInfoResponse.Data blackListAppInfo = ApkMgr.getBlackListAppInfo();
                if (blackListAppInfo != null) {
                    ArrayList<FlowAppInfoResponse.DownloadAppInfo> blackAppList = blackListAppInfo.appInfoList;
                    if (blackAppList != null && blackAppList.size() > 0) {
                        appInfoCount -= blackAppList.size();
                    }
                }
            }
            view.setAppNum("(" + appInfoCount + "个)");
            FlowHelper.getFlowPrefs(context).put("key_free_flow_app_counts", appInfoCount);
        }

    }

    /**
     * Nulling the handler's view makes it write AnnManager.lastState instead of touching the view.
     * The static failoverListener and the manager's three listeners are cleared, but the handler
     * is not removed from the SDK here. It relies on stateListener existing, which the constructor
     * ensures.
     */
    public void releaseListeners() {
        stateListener.view = null;
        failoverListener = null;
        authListener = null;
        vpnManager.setOnFailoverListener(null);
        vpnManager.setOnAuthListener(null);
        vpnManager.setOnActivateListener(null);
    }

    /**
     * Calls checkNeedJumpService when logged in and more than 604,800,000 ms (7 × 24 × 3600 ×
     * 1000) separate today's midnight from the stored date. A date stored on day 1 triggers again
     * on day 9, because day 8 is exactly seven days and fails the strict comparison. With no
     * stored date, the default 0 makes it run at once.
     */
    public void checkJumpServiceWeekly() {
        if (FlowHelper.isLoggedIn()) {
            long time = FlowHelper.getFlowPrefs(context).get("get_jump_date",
                    0L);
            if (getTodayStartMillis() - time
                    > 604800000L) {
                checkNeedJumpService();
            }
        }
    }

    /**
     * Receives node and VPN state codes from the flow SDK. Being static, it holds no implicit
     * reference to the presenter; it reads the outer static storeFlow and keeps its own view
     * reference, which releaseListeners nulls. Without a view it records announcement states in
     * AnnManager.lastState instead of refreshing the view.
     */
    private static class VpnStateHandler implements IVpnStateListener {
        private Context context;
        private PinganFlowContract.View view;
        private VpnFlowManager vpnManager;
        /**
         * Node switches spent on 20013 codes since the last successful auth. It is package-private
         * so onAuthSuccess can reset it.
         */
        int nodeSwitchCount;
        /**
         * Time of the last 1005 that led to a node switch. Starting at 0 means the first 1005
         * always switches.
         */
        private long lastNodeErrorTime;

        VpnStateHandler(Context context, PinganFlowContract.View view, VpnFlowManager vpnManager) {
            this.context = context;
            this.view = view;
            this.vpnManager = vpnManager;
        }

        /**
         * Works in three steps: a switch on the code shows an alert and sets a label in msg, then
         * the announcement state is chosen, then a trace is recorded. For 4002 to 4004, the SDK's
         * own msg is shown and only afterwards replaced by the label. 4001 both shows and keeps
         * the original msg.
         */
        @Override
        public void onNodeStateChange(int code, String msg) {
            DLog.i("onNodeStateChange : " + code + "\t" + msg);
            switch (code) {
                case 1001:
                    msg = "token不存在";
                    DialogUtil.startAlert(context, 4, "您的平安流量暂时无法使用,可以把问题反馈给我们,我们会尽快帮您解决");
                    break;
                case 1002:
                    msg = "token无效";
                    DialogUtil.startAlertDialogActivity(context, "发现您的手机号在其它设备登录使用,请确认是否是您自己的操作");
                    break;
                case 1003:
                case 2106:
                    msg = "流量耗尽";
                    DialogUtil.startAlertDialogActivity(context, "您的平安流量已使用完,继续上网将会消耗您的运营商流量,请注意使用哦");
                    break;
                case 1004:
                case 2248:
                    msg = "token过期";
                    DialogUtil.startAlertDialogActivity(context, "您的平安流量过期啦,继续上网将消耗您的运营商流量,请注意使用哦");
                    break;
                case 1005:
                    msg = "节点错误";
                    DialogUtil.startAlertDialogActivity(context, "服务器异常,请稍后重试");
                    // Switches node at most once per 10 minutes (600,000 ms). A 1005 five minutes
                    // after the last switch only shows a second alert, because lastNodeErrorTime
                    // changes only when a switch happens.
                    if (System.currentTimeMillis() - lastNodeErrorTime > 10 * 60 * 1000) {
                        lastNodeErrorTime = System.currentTimeMillis();
                        vpnManager.switchNode("节点异常");
                    } else {
                        DialogUtil.startAlertDialogActivity(context, "您的平安流量暂时无法使用,继续上网将会消耗您的运营商流量,请注意使用哦");
                    }
                    break;
                case 1006:
                    msg = "不支持wap网络";
                    DialogUtil.startAlertDialogActivity(context, "您当前手机的网络接入点为WAP类型,不支持使用平安流量服务,请注意使用");
                    break;
                case 2249:
                case 2250:
                case 2251:
                case 2252:
                case 2254:
                case 2255:
                    msg = "电信-合同订单异常";
                    DialogUtil.startAlertDialogActivity(context, "您的平安流量暂时无法使用,可以把问题反馈给我们,我们会尽快帮您解决");
                    break;
                case 2253:
                    msg = "电信-服务器异常";
                    DialogUtil.startAlertDialogActivity(context, "服务器异常,请稍后重试");
                    break;
                case 2101:
                case 2102:
                case 2103:
                case 2104:
                case 2105:
                case 2107:
                case 2108:
                case 2121:
                case 2122:
                case 2124:
                case 3001:
                case 3002:
                case 3005:
                case 3006:
                case 3007:
                case 3008:
                case 3009:
                case 3010:
                    msg = "电信-订单状态异常";
                    DialogUtil.startAlertDialogActivity(context, "您的平安流量暂时无法使用,继续上网将会消耗您的运营商流量,请注意使用哦");
                    break;
                case 4001:
                    DialogUtil.startAlert(context, 2, msg);
                    break;
                case 4002:
                    DialogUtil.startAlertDialogActivity(context, msg);
                    msg = "WiFi已连接";
                    break;
                case 4003:
                    DialogUtil.startAlertDialogActivity(context, msg);
                    msg = "Sim状态改变";
                    break;
                case 4004:
                    DialogUtil.startAlertDialogActivity(context, msg);
                    msg = "手机为WAP网络";
                    break;
                default:
                    DialogUtil.startAlertDialogActivity(context, "您的平安流量暂时无法使用,继续上网将会消耗您的运营商流量,请注意使用哦");
                    break;
            }

            // For 1003, storeFlow is handed to the view; without a view, 18 is stored when
            // storeFlow is 10 or more and 19 otherwise. 4002 uses 20, and every other code, 2106
            // included, uses 21.
            if (code == 1003) {
                if (view != null) {
                    view.refreshAnn(storeFlow);
                } else {
                    if (storeFlow >= 10) {
                        AnnManager.lastState = 18;
                    } else {
                        AnnManager.lastState = 19;
                    }
                }
            } else if (code == 4002) {
                if (view != null) {
                    view.refreshAnn(20);
                } else {
                    AnnManager.lastState = 20;
                }
            } else {
                if (view != null) {
                    view.refreshAnn(21);
                } else {
                    AnnManager.lastState = 21;
                }
            }
            // 1003 and 2106 are traced as exceeded traffic, codes above 4001 as running errors,
            // and codes below 4000 as node errors with the current auth IP and port. IP and port
            // default to "" and "0" when no auth data exists, and 4000 and 4001 write no trace.
            if (code == 1003 || code == 2106) {
                TraceUtils.record(DataRecordType.Actions.FLOW_TRAFFIC_EXCEED);
            } else if (code > 4001) {
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_VPN_RUNNING_ERROR,
                        new String[]{"code", String.valueOf(code), "msg", msg});
            } else if (code < 4000) {
                VpnAuthData vpnAuthData = ILibFlowContract.Factory.getInstance().getVpnAuthData();
                String ip = vpnAuthData != null ? vpnAuthData.getIp() : "";
                String port = vpnAuthData != null ? vpnAuthData.getPort() : "0";
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_NODE_ERROR,
                        new String[]{"code", String.valueOf(code), "msg", msg, "ip", ip, "port", port});
            }

        }


        /**
         * Handles SDK VPN states. 20009 is started, 20008 loading, 20010 stopping and 20011
         * stopped, while 20007, 20013 and 20016 are failures with their own handling. Codes not
         * listed are ignored.
         */
        @Override
        public void onVpnStateChange(int code, String msg) {
            if (code == 20009) {
                // VPN启动成功
                if ("VPN启动成功".equals(msg)) {
                    // Acts only when msg equals the exact success text. The toast reads vpn_open
                    // before onVpnOpened sets it, so the long first-time text keeps appearing
                    // until an open has happened with a view attached.
                    if (!FlowHelper.getFlowPrefs(context).get("vpn_open", false)) {
                        ToastUtil.toast(context, "平安流量已开启，支持平安流量的应用使用时不消耗您的手机数据流量，请放心使用", Toast.LENGTH_LONG);
                    } else {
                        ToastUtil.toast(context, "开启成功，快去上网吧！", Toast.LENGTH_LONG);
                    }
                    TraceUtils.record(DataRecordType.Actions.FLOW_VPN_DIVER_SUCCESS);
                    // All view work, including onVpnOpened's counter, is skipped after the view is
                    // released, so opens without a view are not counted.
                    if (view != null) {
                        onVpnOpened();
                        view.showFirstOpenGuide();
                        view.turnOnVPN();
                        view.changeFWState();
                        view.jumpService();
                        AnnManager.lastState = 0;
                        view.refreshAnn();
                    }
                }
            } else if (code == 20011) {
                // VPN停止
                if (view != null) {
                    view.turnOffVPN();
                }
            } else if (code == 20008) {
                if (view != null) {
                    view.turnSwitchLoading();
                }
            } else if (code == 20010) {
                // VPN停止中
                DLog.i("VPN Stopping ::: ");
            } else if (code == 20007) {
                TraceUtils.record(DataRecordType.Actions.FLOW_VPN_DIVER_FAIL);
                if (view != null) {
                    // VPN分流异常
                    view.turnOffVPN();
                    // Retry calls the SDK's startVpn directly rather than vpnManager.startFlow.
                    view.showDialog("VPN创建失败,若手机已在使用VPN,请关闭后重试", "重试", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                ILibFlowContract.Factory.getInstance().startVpn();
                            }
                        }
                    });
                }
            } else if (code == 20013) {
                // Allows two node switches (nodeSwitchCount 0 and 1) before giving up. For example,
                // the third 20013 in a row shows the failure toast.
                if (nodeSwitchCount < 2) {
                    nodeSwitchCount++;
                    vpnManager.switchNode("节点检测失败");
                } else {
                    if (view != null) {
                        view.turnOffVPN();
                    }
                    // The toast shows even without a view. The count is not reset here; only the
                    // next successful auth resets it.
                    ToastUtil.toast(context, "开启失败,请稍后重试", Toast.LENGTH_LONG);
                }
            } else if (code == 20016 && view != null) {
                // Shown only while a view is attached, so a 20016 after release is dropped. Both
                // buttons are traced.
                view.showDialog("请授权系统VPN权限后重试", "重试", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ILibFlowContract.Factory.getInstance().startVpn();
                            TraceUtils.record(DataRecordType.Actions.FLOW_VPN_RE_AUTH_OK);
                        } else {
                            TraceUtils.record(DataRecordType.Actions.FLOW_VPN_RE_AUTH_CANCEL);
                        }
                    }
                });
            }
        }

        /**
         * Marks that an open has happened and counts opens. Counts 1 and 2 show the bottom app
         * total, and the third open onward hides it: a stored 2 becomes 3 and gives GONE. It must
         * only run with a non-null view, which onVpnStateChange checks.
         */
        private void onVpnOpened() {
            FlowHelper.getFlowPrefs(context).put("vpn_open", true);
            int openCount = FlowHelper.getFlowPrefs(context).get("vpn_open_count", 0);
            openCount++;
            FlowHelper.getFlowPrefs(context).put("vpn_open_count", openCount);
            if (openCount <= 2) {
                view.showBtmAppTotal(View.VISIBLE);
            } else {
                view.showBtmAppTotal(View.GONE);
            }
        }

    }
}
