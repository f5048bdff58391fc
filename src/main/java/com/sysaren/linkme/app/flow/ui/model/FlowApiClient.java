/*
 * Builds RxJava Observables for several flow-service requests. Each one creates, fills and
 * executes its request only when subscribed, then turns the request callback into subscriber
 * events. getFlowAppInfo never signals an error: a failed or empty reply is emitted as null and
 * then completes, and the request carries the locally stored app list's timestamp when that list
 * has entries. The other four emit the response and complete on a successful status, even if the
 * response is null, and call onError otherwise. Every callback checks isUnsubscribed first, so a
 * reply after unsubscription produces no event at all.
 */
package com.sysaren.linkme.app.flow.ui.model;

import com.sysaren.linkme.app.flow.manage.ApkMgr;
import com.sysaren.linkme.app.flow.request.BuyFlowStateRequest;
import com.sysaren.linkme.app.flow.request.FlowAppInfoRequest;
import com.sysaren.linkme.app.flow.request.ReObtainRequest;
import com.sysaren.linkme.app.flow.request.RemainFlowRequest;
import com.sysaren.linkme.app.flow.request.StoreHouseRequest;
import com.sysaren.linkme.app.flow.response.BuyFlowStateResponse;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.app.flow.response.ReObtainResponse;
import com.sysaren.linkme.app.flow.response.RemainFlowResponse;
import com.sysaren.linkme.app.flow.response.StoreHouseResponse;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

/**
 * API client
 */

public class FlowApiClient {
    /**
     * 拉取免流APP信息
     */
    public Observable<FlowAppInfoResponse.Data> getFlowAppInfo() {
        return Observable.create(new Observable.OnSubscribe<FlowAppInfoResponse.Data>() {
            @Override
            public void call(final Subscriber<? super FlowAppInfoResponse.Data> subscriber) {
                FlowAppInfoRequest request = new FlowAppInfoRequest(
                        new IRequestCallBack<FlowAppInfoResponse>() {
                            @Override
                            public void onResponse(BaseStatus status, FlowAppInfoResponse response) {
                                // A subscriber that has unsubscribed gets nothing here, not even
                                // completion.
                                if (!subscriber.isUnsubscribed()) {
                                    if (status.isSuccessful() && response != null && response
                                            .data != null) {
                                        //请求成功, 成功返回信息
                                        subscriber.onNext(response.data);
                                        Lg.d("免流应用列表有更新");
                                    } else {
                                        //请求失败, 或没有返回信息
                                        subscriber.onNext(null);
                                        // The failure is only logged; status.getThrowable() goes
                                        // to Lg.w and never reaches the subscriber.
                                        Lg.w(status.getThrowable());
                                    }
                                    // Completion follows both branches, so a subscriber sees one
                                    // onNext and must treat a null Data as failure or no data.
                                    subscriber.onCompleted();
                                }
                            }
                        });

                // The cached app info counts only with a non-null timestamp and a non-empty list.
                // For example, a cache with a timestamp but zero apps still sends "".
                FlowAppInfoResponse.Data localAppInfo = ApkMgr.getAppInfo();
                if (localAppInfo != null && localAppInfo.timestamp != null && localAppInfo
                        .appInfoList != null && localAppInfo.appInfoList.size() > 0) {
                    request.timestamp = localAppInfo.timestamp;
                } else {
                    request.timestamp = "";
                }

                // Execution happens inside the subscription, so each subscribe reads the cached
                // app info again and sends a fresh request.
                request.exec();
            }
        });
    }

    /**
     * 获取VPN用户剩余免流上限.
     * @param sessionId 客户端生成身份ID.
     */
    public Observable<RemainFlowResponse> getRemainFlow(final String sessionId) {
        return Observable.create(new Observable.OnSubscribe<RemainFlowResponse>() {
            @Override
            public void call(final Subscriber<? super RemainFlowResponse> subscriber) {
                IRequestCallBack callBack = new IRequestCallBack<RemainFlowResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, RemainFlowResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            // Unlike getFlowAppInfo, the response is not null-checked here, so a
                            // successful status with a null body is emitted as a null onNext.
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                };

                RemainFlowRequest request = new RemainFlowRequest(callBack);
                request.jsessionid = sessionId;
                // This request sends the lowercase literal "android", while reObtain sends
                // "ANDROID"; each goes out as written.
                request.deviceType = "android";
                // Fixed literal "vpnapp2", the same value getBuyFlowState sends.
                request.vpnType = "vpnapp2";
                request.exec();
            }
        });
    }

    /**
     * 重定向接口.
     * @param sessionId 客户端身份id.
     * @param imsi SIM卡的国家编号、网络编号、区域编号、移动用户识别码.
     * @param fingerPrint 设备指纹：该设备连接VPN地址的指纹，用于判断VPN地址是否发生变更.
     * @param deviceId 厂商设备唯一标识.
     * @param transNo 网络接入标识ID.
     */
    public Observable<ReObtainResponse> reObtain(final String sessionId, final String imsi,
                                                 final String fingerPrint, final String deviceId,
                                                 final String transNo) {
        return Observable.create(new Observable.OnSubscribe<ReObtainResponse>() {
            @Override
            public void call(final Subscriber<? super ReObtainResponse> subscriber) {
                IRequestCallBack callBack = new IRequestCallBack<ReObtainResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, ReObtainResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                };

                // All five arguments are copied onto the request unchanged; none is checked for
                // null or empty before exec.
                ReObtainRequest request = new ReObtainRequest(callBack);
                request.jsessionid = sessionId;
                request.imsi = imsi;
                request.fingerPrint = fingerPrint;
                request.deviceType = "ANDROID";
                request.deviceId = deviceId;
                request.transNo = transNo;
                request.exec();
            }
        });
    }

    /**
     * 获得购买流量状态
     * @param sessionId 客户端产生唯一的身份id.
     */
    public Observable<BuyFlowStateResponse> getBuyFlowState(final String sessionId) {
        // Same create-and-callback pattern as getRemainFlow; only the request type and its fields
        // differ.
        return Observable.create(new Observable.OnSubscribe<BuyFlowStateResponse>() {
            @Override
            public void call(final Subscriber<? super BuyFlowStateResponse> subscriber) {
                IRequestCallBack callBack = new IRequestCallBack<BuyFlowStateResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, BuyFlowStateResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                };

                BuyFlowStateRequest request = new BuyFlowStateRequest(callBack);
                request.jsessionid = sessionId;
                request.vpnType = "vpnapp2";
                request.exec();
            }
        });
    }

    public Observable<StoreHouseResponse> getStoreHouse(final String sessionId) {
        // This logs when getStoreHouse is called, not when the Observable is subscribed, so an
        // Observable that is never subscribed still produces the log line.
        Lg.d("StoreHouseResponse");
        return Observable.create(new Observable.OnSubscribe<StoreHouseResponse>() {
            @Override
            public void call(final Subscriber<? super StoreHouseResponse> subscriber) {
                IRequestCallBack callBack = new IRequestCallBack<StoreHouseResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, StoreHouseResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                };

                StoreHouseRequest request = new StoreHouseRequest(callBack);
                // Only the session id is set, and the callback follows the same success and error
                // rule as getRemainFlow.
                request.jsessionid = sessionId;
                request.exec();
            }
        });
    }
}
