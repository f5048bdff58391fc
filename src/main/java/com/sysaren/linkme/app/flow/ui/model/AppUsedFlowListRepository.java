/*
 * Wraps one signed request for an app's used-flow list in an RxJava Observable. The request is
 * built and sent once per subscription, and nothing is sent before subscribe. The request's
 * callback gives the subscriber one outcome: the response followed by completion, or an error.
 */
package com.sysaren.linkme.app.flow.ui.model;

import com.sysaren.linkme.app.flow.request.AppUsedFlowListRequest;
import com.sysaren.linkme.app.flow.response.AppUsedFlowListResponse;
import com.sysaren.linkme.immutable.utils.RSAUtils;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

/**
 * 请求应用使用流量列表
 */

public class AppUsedFlowListRepository {
    /**
     * 拉取应用使用流量列表.
     * @param openId openId.
     */
    public Observable<AppUsedFlowListResponse> getAppUsedFlowList(final String openId) {
        return Observable.create(new Observable.OnSubscribe<AppUsedFlowListResponse>() {
            @Override
            public void call(final Subscriber<? super AppUsedFlowListResponse>
                                     subscriber) {
                IRequestCallBack callBack = new IRequestCallBack<AppUsedFlowListResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, AppUsedFlowListResponse response) {
                        // A reply that arrives after the subscriber has unsubscribed is dropped.
                        if (!subscriber.isUnsubscribed()) {
                            // A successful status with a null body also goes to onError, carrying
                            // whatever throwable the status holds.
                            if (status.isSuccessful() && response != null) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                };

                AppUsedFlowListRequest request = new AppUsedFlowListRequest(callBack);
                request.openId = openId;
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.nonce = RSAUtils.nonce(8);
                // The signature is computed last because it covers openId, timestamp and nonce in
                // that order. A field changed after this point would be sent with a signature not
                // made from it.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature
                        (ILibSecureContract.SingleKeyType.SDK_BILLING,
                        new String[]{request.openId, request.timestamp, request.nonce});

                request.exec();
            }
        });
    }
}
