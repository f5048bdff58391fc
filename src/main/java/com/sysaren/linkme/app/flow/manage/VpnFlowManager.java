/*
 * Switches on a traffic-routing VPN for the logged-in user. Entry goes through startFlow, which
 * checks the device environment (SIM, WiFi, mobile data, APN type, carrier match) and then probes
 * the network. It then asks the repository for authorization orders and stores each accepted
 * order, with an app pass list and a VpnConfig, through the library Factory. Outcomes reach the
 * caller only through the three listener fields, so the listeners should be set before startFlow,
 * activateDevice or switchNode is called. activateDevice re-runs authorization without the
 * pre-check when it succeeds, and switchNode probes the current node and asks the server for a new
 * one when the probe fails.
 */
package com.sysaren.linkme.app.flow.manage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.contract.CheckNodeCallBack;
import com.sysaren.linkme.app.flow.contract.VpnContract;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.app.flow.response.vpn.AuthResponse;
import com.sysaren.linkme.app.flow.response.vpn.FDNActivationResponse;
import com.sysaren.linkme.app.flow.response.vpn.FDNSwitchResponse;
import com.sysaren.linkme.app.flow.ui.model.VpnFlowRepository;
import com.sysaren.linkme.app.flow.util.DialogUtil;
import com.sysaren.linkme.app.flow.util.FlowUtil;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.BaseUtil;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract.Factory;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.NetworkUtils;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.location.entity.Location;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType.Actions;
import com.sysaren.linkme.lib.widget.ToastUtil;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds the context and repository for its whole lifetime. The listener fields are read when each
 * async callback fires, not when the request starts, so replacing a listener mid-request sends the
 * pending result to the new one.
 */
public class VpnFlowManager {

    /**
     * Created once from the constructor's context; every auth, node-switch and activation request
     * is an Observable obtained from it.
     */
    private final VpnFlowRepository repository;
    private Context context;

    /**
     * Receives auth start, success and failure, plus every environment-check failure, from
     * requestAuth, checkEnvironment and checkNetworkAndAuth.
     */
    private VpnContract.OnAuthListener authListener;
    /**
     * Only told of activation failures; a successful activation is reported through authListener
     * via the follow-up auth run.
     */
    private VpnContract.OnActivateListener activateListener;
    /**
     * Told whether the node probe passed and whether the node switch succeeded.
     */
    private VpnContract.OnFailoverListener failoverListener;

    public VpnFlowManager(Context context) {
        this.context = context;
        this.repository = new VpnFlowRepository(context);
    }

    /**
     * Changes the list in place and returns the same list, and only when the user is logged in and
     * AppUtil.isDxUser accepts the mobile number. Example: passList [a, b, own] with black list
     * [b] becomes [a, own]. A package listed twice in passList loses only its first copy for each
     * black-list entry.
     */
    private static List<String> removeDxAppPackages(List<String> passList) {
        if (FlowHelper.isLoggedIn() && AppUtil.isDxUser(FlowHelper.getMobile())) {
            FlowAppInfoResponse.Data blackAppInfos = ApkMgr.getBlackListAppInfo();
            if (blackAppInfos != null) {
                ArrayList<FlowAppInfoResponse.DownloadAppInfo> blackList = blackAppInfos.appInfoList;
                if (blackList != null && blackList.size() > 0) {
                    for (FlowAppInfoResponse.DownloadAppInfo appInfo : blackList) {
                        if (passList.contains(appInfo.pkgName)) {
                            // The int index picks List.remove(int), which removes by position;
                            // indexOf is called only after contains succeeds, so it is never -1
                            // here.
                            int index = passList.indexOf(appInfo.pkgName);
                            passList.remove(index);
                        }
                    }
                }
            }
        }
        return passList;
    }

    /**
     * Runs the request on the io scheduler and delivers results on the main thread, so every
     * authListener callback from here runs on the UI thread. A transport error maps to code
     * "3000". A 200 reply is checked per order entry, 602 also starts login, and any other code is
     * passed straight to onAuthFail.
     */
    private void requestAuth() {
        repository.requestAuth()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AuthResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DLog.i("onError : " + e);
                        if (authListener != null) {
                            authListener.onAuthFail("3000", "网络异常");
                        }
                    }

                    @Override
                    public void onNext(AuthResponse authResponse) {
                        DLog.i("onNext : " + authResponse);
                        // The top-level code is compared as an int, while the per-entry codes
                        // below are compared as strings.
                        int code = Integer.parseInt(authResponse.code);

                        if (code == 200) {
                            // 服务端可能返回一组或两组订单数据

                            if (authResponse.data != null && authResponse.data.json != null) {

                                ArrayList<AuthResponse.DataBean.JsonBean> jsonData = authResponse.data.json;

                                // With one entry, that entry must itself be "200"; otherwise its
                                // own code and message are reported. Lists of other sizes skip
                                // these checks and go straight to saving, where non-200 entries
                                // are skipped anyway.
                                if (jsonData.size() == 1 && jsonData.get(0) != null) {

                                    if (!"200".equals(jsonData.get(0).code)) {

                                        if (authListener != null) {
                                            authListener.onAuthFail(jsonData.get(0).code, jsonData.get(0).msg);
                                        }
                                        return;
                                    }

                                } else if (jsonData.size() == 2 && jsonData.get(0) != null && jsonData.get(1) != null) {

                                    // Two entries: if both fail, the first entry's code is
                                    // reported. If one fails, the reply still counts only when the
                                    // failing code is ignorable, and that entry is dropped.
                                    // Example: codes ["200","2601"] keep only the first entry;
                                    // ["200","500"] fails with "500"; when both are "200" both are
                                    // kept.
                                    boolean firstOk = "200".equals(jsonData.get(0).code);
                                    boolean secondOk = "200".equals(jsonData.get(1).code);

                                    Lg.d("authRes = firstOk = " + firstOk + " secondOk = " + secondOk);
                                    Lg.d("authRes = jsonData.get(0).code = " + jsonData.get(0).code + " jsonData.get(1).code = " + jsonData.get(1).code);

                                    // 两组数据中一组成功、另一组为可忽略的错误码时仍视为成功
                                    if (!firstOk && !secondOk) {
                                        if (authListener != null) {
                                            authListener.onAuthFail(jsonData.get(0).code, jsonData.get(0).msg);
                                        }
                                        return;
                                    } else if (firstOk && !secondOk) {
                                        if (!isIgnorableAuthCode(jsonData.get(1).code)) {
                                            if (authListener != null) {
                                                authListener.onAuthFail(jsonData.get(1).code, jsonData.get(1).msg);
                                            }
                                            return;
                                        }
                                        //删除掉错误数据
                                        jsonData.remove(1);

                                    } else if (!firstOk && secondOk) {

                                        if (!isIgnorableAuthCode(jsonData.get(0).code)) {
                                            if (authListener != null) {
                                                authListener.onAuthFail(jsonData.get(0).code, jsonData.get(0).msg);
                                            }
                                            return;
                                        }
                                        //删除掉错误数据
                                        jsonData.remove(0);
                                    }
                                }
                            }

                            // Stored auth data is cleared before this reply is saved. Success is
                            // then decided by whether getAllAuthData holds any entry, and an empty
                            // map gives the "0" failure.
                            VpnServiceManager.getInstance().removeAuthData();
                            saveAuthData(authResponse);
                            Map<String, VpnAuthData> authDataList = VpnServiceManager.getInstance().getAllAuthData();
                            if (authDataList.size() > 0) {
                                if (authListener != null) {
                                    authListener.onAuthSuccess();
                                }
                            } else {
                                if (authListener != null) {
                                    authListener.onAuthFail("0", "无有效订单");
                                }
                            }
                        } else if (code == 602) {
                            // Login is started before the failure is reported, so a listener
                            // reacting to onAuthFail runs after the login flow was requested.
                            FlowHelper.startLogin();
                            if (authListener != null) {
                                authListener.onAuthFail(authResponse.code, authResponse.msg);
                            }
                        } else {
                            if (authListener != null) {
                                authListener.onAuthFail(authResponse.code, authResponse.msg);
                            }
                        }
                    }
                });
    }

    /**
     * Turns each "200" entry into a VpnAuthData, fills in a missing protocol type, attaches a
     * freshly built pass list, and hands the data and a new VpnConfig to the Factory. It then
     * records a success trace with the remaining quota and the carrier.
     */
    private void saveAuthData(AuthResponse authResponse) {
        // A 200 reply without data or json saves nothing, which ends in the "无有效订单" failure.
        if (authResponse.data == null || authResponse.data.json == null) {
            return;
        }
        for (AuthResponse.DataBean.JsonBean obj : authResponse.data.json) {
            if (!"200".equals(obj.code))
                continue;

            VpnAuthData vpnData = new VpnAuthData();
            // 协议类型为空时按订单平台补全
            if (TextUtils.isEmpty(obj.protocolType)) {
                // Example: an empty protocolType with orderPlatform "21-CN" (any letter case)
                // becomes "socks5"; any other platform, such as "X", becomes "fdn". An entry that
                // already has a protocolType keeps it.
                if (obj.orderPlatform.equalsIgnoreCase("21-CN")) {
                    //在socks5 orderPlatform 为：21-CN
                    obj.protocolType = "socks5";
                } else {
                    obj.protocolType = "fdn";
                }
            }

            vpnData.setIp(obj.ip);
            vpnData.setPackageName(obj.packageName);
            vpnData.setDns(obj.dns);
            vpnData.setAppTag(obj.appTag);
            vpnData.setAuthKey(obj.authKey);
            vpnData.setAreas(obj.areas);
            vpnData.setCpOrderNo(obj.cpOrderNo);
            vpnData.setFlowCurrent(obj.flowCurrent);
            vpnData.setPort(obj.port);
            vpnData.setToken(obj.token);
            vpnData.setFlowLimit(obj.flowLimit);
            vpnData.setOrderPlatform(obj.orderPlatform);
            vpnData.setBaseTimeStamp(obj.baseTimeStamp);
            vpnData.setProtocolType(obj.protocolType);

            // The pass list is rebuilt for every saved entry, so each entry gets its own list
            // object.
            List<String> passList = buildPassList();
            if (passList == null) {
                DLog.i("passList is null check pls");
                // break leaves the whole loop, so no later entry is saved either.
                break;
            }

            vpnData.setPassList(passList);

            // A new VpnConfig is built for each entry, so config values and location are read
            // again at each save.
            Factory.getInstance().setVpnAuthData(vpnData)
                    .setVpnConfig(buildVpnConfig());

            // The "data" value is flowLimit minus flowCurrent as floats. Example: limit "1024" and
            // current "24" give "1000.0".
            TraceUtils.recordMultiKeyValue(Actions.FLOW_AUTH_SUCCESS,
                    new String[]{"ip", vpnData.getIp(), "port", vpnData.getPort(),
                            "data", String.valueOf(Float.parseFloat(vpnData.getFlowLimit()) - Float.parseFloat(vpnData.getFlowCurrent())),
                            "dns", vpnData.getDns(), "platform", vpnData.getOrderPlatform(), "operators", AppUtil.getProvider(FlowHelper.getMobile())});
        }

    }

    /**
     * Collects user identity, environment, carrier, device id, upload interval, UDP limit, app
     * version and the optional location into one VpnConfig. The check URL is set only when its
     * config item exists and is non-empty; latitude and longitude are set only when a current
     * location is available.
     */
    private VpnConfig buildVpnConfig() {
        String billInterval = getBillInterval();
        String udpLimit = getUdpLimit();

        VpnConfig config = new VpnConfig();
        ConfigConstant.Item checkUrlItem = FlowHelper.getConfigItem(ConfigConstant.Column.FLOW_CK_URL);
        if (checkUrlItem != null && !TextUtils.isEmpty(checkUrlItem.cfgValue)) {
            config.setCheckNetUrl(checkUrlItem.cfgValue);
        }
        config.setOpenid(FlowHelper.getOpenId());
        config.setPhoneNum(FlowHelper.getMobile());
        config.setEnv(Environment.getEnvironment());
        config.setUid(FlowHelper.getUid());
        // The diff value is always "0" here.
        config.setDiff("0");
        config.setCarrier(AppUtils.getProvider(FlowHelper.getMobile()));
        config.setDeviceId(DeviceUtil.getDeviceId(context));
        config.setUploadInterval(billInterval);
        config.setUdpLimit(udpLimit);
        Location location = ILibLocationContract.Factory.getInstance().getCurrentLocation();
        if (location != null) {
            config.setLat(location.getLatitude());
            config.setLng(location.getLongitude());
        }
        config.setVersion(BaseUtil.getVersionName(context));
        // The tracking switch reads COMMON_ZHUGE_IO with true as the fallback passed to
        // isConfigOpen.
        config.setOpenZhuge(FlowHelper.isConfigOpen(ConfigConstant.Column.COMMON_ZHUGE_IO, true));

        return config;
    }

    /**
     * Falls back to "102400" only when the config item is missing; a present item's cfgValue is
     * used even if it is empty.
     */
    private String getUdpLimit() {
        ConfigConstant.Item udpLimit = FlowHelper.getConfigItem(ConfigConstant.Column.FLOW_UDP_LIMIT);
        String limit = "102400";
        if (udpLimit != null) {
            DLog.i("getUdpLimit : " + udpLimit);
            limit = udpLimit.cfgValue;
        }

        return limit;
    }

    /**
     * Runs the checks in a fixed order (SIM, WiFi switch, mobile connection, WAP APN, carrier
     * match), and the first failure shows a dialog and returns false. True means every check
     * passed. For SIM, WiFi-cancel and mobile data, onCheckEnvFail fires only when a dialog button
     * is clicked; for WAP and carrier mismatch it fires at once.
     */
    private boolean checkEnvironment(final Activity activity) {
        if (!AppUtils.getHasSIM(activity)) {
            TraceUtils.recordMultiKeyValue(Actions.FLOW_PRE_AUTH_FAIL, new String[]{"code", "6", "msg", "无sim卡"});
            DialogUtil.showTitledOneButtonDialog(activity, activity.getString(R.string.dialog_default_title), "未检测到您的手机SIM卡，请检查后重试。", "知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    authListener.onCheckEnvFail();
                }
            });
            return false;
        }

        if (AppUtils.isWiFiSwitchOpen(context)) {
            TraceUtils.recordMultiKeyValue(Actions.FLOW_PRE_AUTH_FAIL, new String[]{"code", "2", "msg", "WiFi已连接"});
            String message;
            // When the "vpn_open" preference is false (the default), a longer message that
            // explains the feature is shown instead.
            if (!FlowHelper.getFlowPrefs(context).get("vpn_open", false)) {
                message = "开启畅享流量需要关闭WiFi，开启畅享流量后，支持畅享流量的应用不会消耗您的手机数据流量，是否关闭WiFi？";
            } else {
                message = "开启畅享流量需要关闭WiFi，是否关闭WiFi？";
            }

            DialogUtil.showTitledTwoButtonDialog(activity, activity.getString(R.string.dialog_default_title), message, "关闭WiFi", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button here is "关闭WiFi".
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // After WiFi turns off, startFlow is posted 2000 ms later on the
                        // BasicActivity handler, which reruns the whole pre-check. The cast
                        // requires that the activity is a BasicActivity.
                        boolean close = AppUtils.setWiFiState(context, false);
                        Lg.i("close wifi--" + close);
                        if (close) {
                            TraceUtils.recordMultiKeyValue(Actions.FLOW_CLOSE_WIFI_OK, new String[]{"code", "0"});
                            ((BasicActivity) activity).handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startFlow(activity);
                                }
                            }, 2000);
                        } else {
                            TraceUtils.recordMultiKeyValue(Actions.FLOW_CLOSE_WIFI_OK, new String[]{"code", "1"});
                            // When WiFi could not be turned off, the user is only sent to WiFi
                            // settings and authListener is not notified.
                            DialogUtil.showTitledOneButtonDialog(activity, activity.getString(R.string.dialog_default_title), "关闭WiFi失败，请前往\"系统设置>WiFi列表\"关闭WiFi。", "去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }
                            });
                        }

                    } else {
                        authListener.onCheckEnvFail();

                        TraceUtils.record(Actions.FLOW_CLOSE_WIFI_CANCEL);
                    }
                }
            });

            return false;
        }

        if (!AppUtils.isMobileConnected(activity)) {
            TraceUtils.recordMultiKeyValue(Actions.FLOW_PRE_AUTH_FAIL, new String[]{"code", "3", "msg", "数据网络未开"});
            String message = "使用畅享流量需要开启移动网络，是否开启移动网络？";

            if (!FlowHelper.getFlowPrefs(context).get("vpn_open", false)) {
                message = "使用畅享流量需要开启移动网络，且手机VPN开启。使用中，支持畅享流量的应用不会消耗您的手机数据流量，是否开启移动网络？";
            }

            // On KITKAT and below, mobile data is toggled through DeviceUtil from a two-button
            // dialog; newer versions only offer the settings screen. Both branches report
            // onCheckEnvFail after the click, so the user must start the flow again.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                DialogUtil.showTitledTwoButtonDialog(activity, activity.getString(R.string.dialog_default_title), message, "开启", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            TraceUtils.recordMultiKeyValue(Actions.FLOW_OPEN_4G_OK, new String[]{"code", "0"});
                            DeviceUtil.handleOnOffMobileData(context);
                        } else {
                            TraceUtils.record(Actions.FLOW_OPEN_4G_CANCEL);
                        }

                        authListener.onCheckEnvFail();
                    }
                });
            } else {
                DialogUtil.showTitledOneButtonDialog(activity, activity.getString(R.string.dialog_default_title), "使用畅享流量需要开启移动网络，请前往\"系统设置>移动网络\"开启开关", "去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            TraceUtils.recordMultiKeyValue(Actions.FLOW_OPEN_4G_OK, new String[]{"code", "3"});
                            activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                        } else {
                            TraceUtils.record(Actions.FLOW_OPEN_4G_CANCEL);
                        }

                        authListener.onCheckEnvFail();

                    }
                });
            }
            return false;
        }

        if (AppUtils.isWap(context)) {
            TraceUtils.recordMultiKeyValue(Actions.FLOW_PRE_AUTH_FAIL, new String[]{"code", "4", "msg", "wap网络"});
            DialogUtil.showTitledTwoButtonDialog(activity, activity.getString(R.string.dialog_default_title), "您当前系统使用的网络接入点（APN）设置为WAP类型，请修改为NET类型后重试", "去修改", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                            activity.startActivity(intent);
                            TraceUtils.recordMultiKeyValue(Actions.FLOW_SET_WAP_OK, new String[]{"code", "0"});
                        } catch (Exception e) {
                            Lg.w(e);
                            ToastUtil.toast(context, "修改失败，请手动打开后再尝试");
                            TraceUtils.recordMultiKeyValue(Actions.FLOW_SET_WAP_OK, new String[]{"code", "1"});
                        }
                    } else {
                        TraceUtils.record(Actions.FLOW_SET_WAP_CANCEL);
                    }
                }
            });

            // Called right after the dialog is shown, before the user answers, unlike the SIM and
            // WiFi branches.
            authListener.onCheckEnvFail();

            return false;
        }

        // Compares the carrier in use with the carrier of the logged-in mobile number, and
        // explains the mismatch with the dual-SIM dialog.
        if (AppUtils.isUnSameProvider(context, FlowHelper.getMobile())) {
            TraceUtils.recordMultiKeyValue(Actions.FLOW_PRE_AUTH_FAIL, new String[]{"code", "5", "msg", "联网手机运营商不匹配"});
            showDualSimDialog(activity);
            authListener.onCheckEnvFail();

            return false;
        }
        return true;
    }

    /**
     * Only "2601" and "2406" are ignorable; null or any other code returns false.
     */
    private static boolean isIgnorableAuthCode(String orderResultCode) {
        return ("2601".equals(orderResultCode) || "2406".equals(orderResultCode));
    }

    /**
     * 流量上报间隔
     */
    private String getBillInterval() {

        // Falls back to "3" when the config item is missing; this string becomes the config's
        // upload interval.
        ConfigConstant.Item billInterval = FlowHelper.getConfigItem(ConfigConstant.Column.FLOW_SDK_BILL_INTERVAL);
        return billInterval != null ? billInterval.cfgValue : "3";
    }

    /**
     * Builds a hint for a carrier mismatch. The default asks the user to check which number is
     * online. Below LOLLIPOP_MR1, if the online network's carrier matches the number's carrier but
     * the local carrier does not (for example network A, number A, local B), it asks to move that
     * SIM to slot 1 instead.
     */
    private void showDualSimDialog(Activity activity) {
        String mobile = FlowHelper.getMobile();
        String simNetProvider = AppUtil.getNetWorkProviderName(context);
        String mobileProvider = AppUtil.getProvider(mobile);
        String localProvider = AppUtil.getProvidersName(context);

        String msg = "您是双卡手机，请检查是否使用" + mobile + "手机号进行联网";
        //SDK 小于 LOLLIPOP_MR1 时，比较当前联网运营商、号码所属运营商和本地运营商
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (simNetProvider.equals(mobileProvider)) {
                if (!localProvider.equals(mobileProvider)) {
                    msg = "您是双卡手机，请把号码为" + mobile + "的SIM卡换到卡槽1后再试";
                }
            }
        }


        // No click listener is passed, so dismissing the dialog triggers nothing more here.
        DialogUtil.showDialog(activity, msg, "知道了", null);
    }

    /**
     * Starts from the package names in ApkMgr.getAppInfo, always appends this app's own package,
     * and then filters through removeDxAppPackages. An empty app list is only logged, so the
     * result holds at least the own package unless the black list removes it.
     */
    private List<String> buildPassList() {
        List<String> passList = new ArrayList<>();

        FlowAppInfoResponse.Data appInfo = ApkMgr.getAppInfo();
        if (appInfo != null && appInfo.appInfoList != null) {
            for (FlowAppInfoResponse.DownloadAppInfo info : appInfo.appInfoList) {
                passList.add(info.pkgName);
            }
        }

        if (passList.size() == 0) {
            DLog.e("获取的应用列表为空...请检查");
        }

        passList.add(context.getPackageName());

        return removeDxAppPackages(passList);
    }

    /**
     * 外部入口
     */
    public void startFlow(Activity activity) {
        // Always runs the environment pre-check, unlike the activation path.
        checkNetworkAndAuth(activity, true);
    }

    /**
     * The pre-check runs synchronously on the caller's thread. The network probe runs on io and
     * emits the boolean that checkNet returned, after waiting at most 5 seconds on the latch. If
     * the wait is interrupted, nothing is emitted and neither handler runs.
     */
    public void checkNetworkAndAuth(final Activity activity, final boolean doPreCheck) {
        //checkEnvironment
        if (doPreCheck) {
            if (!checkEnvironment(activity)) return;
        }
        //网络检测
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    CountDownLatch latch = new CountDownLatch(1);
                    boolean checkNet = NetworkUtils.checkNet(latch);
                    latch.await(5, TimeUnit.SECONDS);
                    subscriber.onNext(checkNet);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isNetworkCanUse) {
                        // requestAuth is subscribed before onAuthStart is called; because auth
                        // results are delivered on the main thread through observeOn, onAuthStart
                        // runs before any auth result arrives. FLOW_PRE_AUTH_SUCCESS is recorded
                        // only when the pre-check actually ran.
                        if (isNetworkCanUse) {
                            if (doPreCheck) {
                                TraceUtils.record(Actions.FLOW_PRE_AUTH_SUCCESS);
                            }
                            requestAuth();
                            if (authListener != null) {
                                authListener.onAuthStart();
                            }
                        } else {
                            if (authListener != null) {
                                authListener.onCheckEnvFail();
                            }
                            DialogUtil.showTitledMessage(activity,
                                    activity.getString(R.string.dialog_default_title),
                                    "当前移动网络不畅通或信号不好，请重新开启开关");
                            TraceUtils.recordMultiKeyValue(Actions.FLOW_PRE_AUTH_FAIL, new String[]{"msg", "网络异常"});
                        }
                    }
                }, new Action1<Throwable>() {
                    // An error in the probe stream is handled the same way as a false result: the
                    // same listener call, dialog and trace.
                    @Override
                    public void call(Throwable throwable) {
                        if (authListener != null) {
                            authListener.onCheckEnvFail();
                        }
                        DialogUtil.showTitledMessage(activity,
                                activity.getString(R.string.dialog_default_title),
                                "当前移动网络不畅通或信号不好，请重新开启开关");
                        TraceUtils.recordMultiKeyValue(Actions.FLOW_PRE_AUTH_FAIL, new String[]{"msg", "网络异常"});
                    }
                });
    }

    /**
     * Replaces the activation listener; null turns off activation-failure callbacks.
     */
    public void setOnActivateListener(VpnContract.OnActivateListener listener) {
        this.activateListener = listener;
    }

    /**
     * Replaces the auth listener; the null checks in the async callbacks allow null, but the
     * environment dialogs call it directly.
     */
    public void setOnAuthListener(VpnContract.OnAuthListener listener) {
        this.authListener = listener;
    }

    /**
     * Replaces the failover listener; null silences the probe and switch outcomes.
     */
    public void setOnFailoverListener(VpnContract.OnFailoverListener failoverListener) {
        this.failoverListener = failoverListener;
    }

    /**
     * vpn 异常 切换节点逻辑
     */
    public void switchNode(final String reason) {
        // Without stored auth data, the probe targets ip "" and port "0"; the port string is
        // parsed as an int for the probe.
        VpnAuthData vpnAuthData = Factory.getInstance().getVpnAuthData();
        final String beforeIp = vpnAuthData != null ? vpnAuthData.getIp() : "";
        final String port = vpnAuthData != null ? vpnAuthData.getPort() : "0";

        // If the probe passes, only onCheckNetSuccess fires and no switch is requested. If it
        // fails, switchFdn is called with the old ip, and the result is handled on the main
        // thread.
        FlowUtil.checkNodeNetwork(beforeIp, Integer.valueOf(port), new CheckNodeCallBack() {
            @Override
            public void checkNetworkSuccess() {
                TraceUtils.recordMultiKeyValue(Actions.FLOW_VPN_IP_NODE_CHECK,
                        new String[]{"code", "0", "msg", "节点检测成功"});
                if (failoverListener != null) {
                    failoverListener.onCheckNetSuccess();
                }
            }

            @Override
            public void checkNetworkFail() {

                TraceUtils.recordMultiKeyValue(Actions.FLOW_VPN_IP_NODE_CHECK, new String[]{"reason", reason});

                repository.switchFdn(beforeIp, String.valueOf(2), 2)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Subscriber<FDNSwitchResponse>() {

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A transport error shows the network-failure toast, records the
                                // failure and tells the listener onFailoverFail.
                                ToastUtil.toast(context, context.getString(R.string.net_fail));
                                TraceUtils.recordMultiKeyValue(Actions.FLOW_NODE_SWITCH_FAIL,
                                        new String[]{"msg", "网络异常"});

                                if (failoverListener != null) {
                                    failoverListener.onFailoverFail();
                                }
                            }

                            @Override
                            public void onNext(FDNSwitchResponse response) {
                                // A null response is ignored, with no listener call and no trace.
                                if (response != null) {
                                    // Success needs both code "200" and non-null data. The
                                    // listener receives the new node data before startVpn is
                                    // called, and the trace records the old ip next to the new
                                    // one.
                                    if ("200".equals(response.code) && response.data != null) {
                                        FDNSwitchResponse.AuthData data = response.data;
                                        Lg.i("切换节点返回code: " + response.code + " msg: " + response.msg);

                                        if (failoverListener != null) {
                                            failoverListener.onFailoverSuccess(response.data);
                                        }

                                        Factory.getInstance().startVpn();

                                        TraceUtils.recordMultiKeyValue(Actions.FLOW_NODE_SWITCH_SUCCESS,
                                                new String[]{"reason", reason, "beforeIp", beforeIp, "arterIp", data.ip});
                                    } else if ("602".equals(response.code)) {
                                        ToastUtil.toast(context, "登录凭证过期，请稍后再试");
                                        Lg.i("vpn 切换节点jsessionId 过期");
                                        if (failoverListener != null) {
                                            failoverListener.onFailoverFail();
                                        }
                                        FlowHelper.startLogin();
                                        TraceUtils.recordMultiKeyValue(Actions.FLOW_NODE_SWITCH_FAIL,
                                                new String[]{"code", response.code, "msg", "登录凭证过期", "beforeIp", beforeIp});
                                    } else {
                                        if (failoverListener != null) {
                                            failoverListener.onFailoverFail();
                                        }
                                        ToastUtil.toast(context, "当前免费流量服务无法使用,请稍后重试");
                                        TraceUtils.recordMultiKeyValue(Actions.FLOW_NODE_SWITCH_FAIL,
                                                new String[]{"code", response.code, "msg", response.msg, "beforeIp", beforeIp});
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * 激活vpn接口
     */
    public void activateDevice(final Activity activity) {
        // Requests activation on io and handles the result on the main thread. Code "200" reruns
        // checkNetworkAndAuth without the pre-check, so success arrives as an auth callback and no
        // activateListener call is made. Every non-200 code calls onActivateFail first, and then a
        // toast with login, a mismatch dialog, or a retry dialog.
        repository.activateFdn()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<FDNActivationResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (activateListener != null) {
                            activateListener.onActivateFail();
                        }
                        // Errors show only the generic network-failure toast and record no trace.
                        ToastUtil.toast(context, context.getString(R.string.net_fail));
                    }

                    @Override
                    public void onNext(FDNActivationResponse response) {
                        if (response != null) {
                            if ("200".equals(response.code)) {
                                TraceUtils.record(Actions.FLOW_ACTIVATE_SUCCESS);
                                //激活成功后，需要重新请求一下鉴权接口
                                checkNetworkAndAuth(activity, false);

                            } else if ("602".equals(response.code)) {
                                if (activateListener != null) {
                                    activateListener.onActivateFail();
                                }
                                TraceUtils.recordMultiKeyValue(Actions.FLOW_ACTIVATE_FAIL, new String[]{"code", response.code, "msg", "登录凭证过期"});
                                ToastUtil.toast(context, "登录凭证过期，请稍后再试");
                                Lg.i("vpn激活接口 jsessionId 过期");
                                FlowHelper.startLogin();

                            } else if ("2305".equals(response.code)) {

                                //2305 没有使用注册手机联网
                                if (activateListener != null) {
                                    activateListener.onActivateFail();
                                }
                                TraceUtils.recordMultiKeyValue(Actions.FLOW_ACTIVATE_FAIL, new String[]{"code", response.code, "msg", "未使用注册手机激活"});
                                DialogUtil.showTitledMessage(activity, activity.getString(R.string.open_vpn_fail), "您当前的联网的手机号和登录账号不一致，请确保使用" + FlowHelper.getMobile() + "的手机联网");
                            } else {
                                if (activateListener != null) {
                                    activateListener.onActivateFail();
                                }
                                // Choosing "重新激活" calls activateDevice again with the same
                                // activity. Each failed try shows a new dialog, and the number of
                                // retries has no limit.
                                DialogUtil.showTwoButtonDialog(activity, "激活失败，请重试", "重新激活", "放弃", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            //重新激活
                                            activateDevice(activity);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }
}
