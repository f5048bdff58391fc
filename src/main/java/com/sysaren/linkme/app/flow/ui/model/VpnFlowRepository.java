/*
 * Builds signed VPN requests for authentication, FDN switching and FDN activation as RxJava
 * Observables that create and execute a request on each subscription. Every request reads the
 * session id and mobile number from FlowHelper at that moment, looks up the IMSI through the held
 * Context, and sets deviceId to the text "null". Each also takes a nonce from RSAUtils.nonce(8)
 * and a millisecond timestamp, then signs with the APP_NEW key. The signature is computed after
 * every signed field is set, over a field order that differs per request.
 */
package com.sysaren.linkme.app.flow.ui.model;

import android.content.Context;

import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.request.vpn.AuthRequest;
import com.sysaren.linkme.app.flow.request.vpn.FDNActivationRequest;
import com.sysaren.linkme.app.flow.request.vpn.FDNSwitchRequest;
import com.sysaren.linkme.app.flow.response.vpn.AuthResponse;
import com.sysaren.linkme.app.flow.response.vpn.FDNActivationResponse;
import com.sysaren.linkme.app.flow.response.vpn.FDNSwitchResponse;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.RSAUtils;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

public class VpnFlowRepository {

    /**
     * Used only for IMSI lookups, and held for the repository's whole lifetime.
     */
    private Context context;

    public VpnFlowRepository(Context context) {
        this.context = context;
    }

    public Observable<AuthResponse> requestAuth() {
        return Observable.create(new Observable.OnSubscribe<AuthResponse>() {
            @Override
            public void call(final Subscriber<? super AuthResponse> subscriber) {
                IRequestCallBack callBack = new IRequestCallBack<AuthResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, AuthResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            // A successful status is emitted even when the response is null;
                            // switchFdn and activateFdn treat that case as an error instead.
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                };
                AuthRequest request = new AuthRequest(callBack);

                // The IMSI is looked up against the mobile number from FlowHelper.getMobile on
                // every request.
                request.imsi = AppUtil.getImsiOfNetworking(context, FlowHelper.getMobile());
                // deviceId is the four-letter text "null", not a Java null, and it is one of the
                // signed fields in all three requests.
                request.deviceId = "null";
                request.jsessionid = FlowHelper.getSessionId();
                // getVpnAuthJson is called with 2 here and in activateFdn, and the same json
                // string is both sent and signed.
                request.json = AppUtils.getVpnAuthJson(2);
                //随机字符串
                request.nonce = RSAUtils.nonce(8);
                //毫秒级时间戳
                request.timestamp = String.valueOf(System.currentTimeMillis());
                //signature 由 timestamp, nonce, jsessionid, deviceId, imsi, json 生成
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature
                        (ILibSecureContract.SingleKeyType.APP_NEW,
                        new String[]{request.timestamp, request.nonce, request.jsessionid,
                        request.deviceId, request.imsi, request.json});
                // Every signed field is assigned above, so the values sent match the array the
                // signature was built from.
                request.exec();
            }
        });
    }

    public Observable<FDNSwitchResponse> switchFdn(final String ip, final String errorCode, final
    int vpnType) {
        return Observable.create(new Observable.OnSubscribe<FDNSwitchResponse>() {
            @Override
            public void call(final Subscriber<? super FDNSwitchResponse> subscriber) {
                IRequestCallBack callBack = new IRequestCallBack<FDNSwitchResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, FDNSwitchResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            // Unlike requestAuth, a successful status with a null body counts as
                            // failure.
                            if (status.isSuccessful() && response != null) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                // A failed status may carry no throwable, so a new Throwable with
                                // a fixed message is used; this branch never passes null to
                                // onError.
                                if (status.getThrowable() != null) {
                                    subscriber.onError(status.getThrowable());
                                } else {
                                    subscriber.onError(new Throwable("FDNSwitchResponse is null"));
                                }
                            }
                        }
                    }
                };
                FDNSwitchRequest request = new FDNSwitchRequest(callBack);

                // The package name depends on vpnType. With 1 it comes from the stored
                // VpnAuthData, or "" if none is stored. With 2 or 3 it comes from
                // AppUtils.getVpnType. Any other value sends "".
                switch (vpnType) {
                    case 1: {
                        VpnAuthData vpnAuthData = ILibFlowContract.Factory.getInstance().getVpnAuthData();
                        request.packageName = vpnAuthData != null ? vpnAuthData.getPackageName
                                () : "";
                        break;
                    }
                    case 2:
                    case 3:
                        request.packageName = AppUtils.getVpnType(vpnType);
                        break;
                    default:
                        request.packageName = "";
                        break;
                }

                request.nonce = RSAUtils.nonce(8);
                request.jsessionid = FlowHelper.getSessionId();
                request.imsi = AppUtil.getImsiOfNetworking(context, FlowHelper.getMobile());
                request.deviceId = "null";
                // The fingerprint is read from global PAWifiConfig state at subscription time, not
                // when switchFdn is called.
                request.fingerPrint = PAWifiConfig.getFreeVPNFlowFingerPrintGlobal();
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.errorCode = errorCode;
                request.ip = ip;
                // This signature covers nine fields, including the packageName chosen by the
                // switch, plus ip and errorCode. For example, with vpnType 7 packageName is "",
                // and that empty string is what gets signed and sent.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature
                        (ILibSecureContract.SingleKeyType.APP_NEW,
                        new String[]{request.timestamp, request.nonce,
                        request.jsessionid, request.deviceId, request.imsi,
                        request.packageName, request.fingerPrint, request.ip, request.errorCode});

                request.exec();
            }
        });
    }

    public Observable<FDNActivationResponse> activateFdn() {
        return Observable.create(new Observable.OnSubscribe<FDNActivationResponse>() {
            @Override
            public void call(final Subscriber<? super FDNActivationResponse> subscriber) {
                IRequestCallBack callBack = new IRequestCallBack<FDNActivationResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, FDNActivationResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            // Null handling matches switchFdn; only the fallback message differs.
                            if (status.isSuccessful() && response != null) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                if (status.getThrowable() != null) {
                                    subscriber.onError(status.getThrowable());
                                } else {
                                    subscriber.onError(new Throwable("Response is null"));
                                }

                            }
                        }
                    }
                };
                // The same fields as requestAuth are set, and the signed array uses the same
                // order, but through FDNActivationRequest.
                FDNActivationRequest request = new FDNActivationRequest(callBack);
                request.deviceId = "null";
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.imsi = AppUtil.getImsiOfNetworking(context, FlowHelper.getMobile());
                request.jsessionid = FlowHelper.getSessionId();
                request.json = AppUtils.getVpnAuthJson(2);
                request.nonce = RSAUtils.nonce(8);
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature
                        (ILibSecureContract.SingleKeyType.APP_NEW,
                        new String[]{request.timestamp, request.nonce, request.jsessionid, request
                        .deviceId, request.imsi, request.json});
                request.exec();
            }
        });
    }
}
