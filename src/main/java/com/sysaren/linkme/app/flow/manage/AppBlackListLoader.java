/*
 * Fetches the app black list on an IO thread, caches it through ApkMgr and announces the update on
 * the bus with event id 32. The request's callback is bridged into an Observable, and the returned
 * Subscription lets a caller cancel. Errors are only logged, so a failed fetch leaves any cached
 * list as it was.
 */
package com.sysaren.linkme.app.flow.manage;

import com.sysaren.linkme.app.flow.request.AppBlackListRequest;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 应用黑名单模块
 */
public class AppBlackListLoader {
    public static Subscription loadBlackList() {
       // Subscribing at the end starts the request at once on Schedulers.io(); the caller gets
       // only the Subscription, not the data.
       return  Observable
                .create(new Observable.OnSubscribe<FlowAppInfoResponse>() {
                    @Override
                    public void call(final Subscriber<? super FlowAppInfoResponse> subscriber) {
                        AppBlackListRequest request = new AppBlackListRequest(new IRequestCallBack<FlowAppInfoResponse>() {
                            @Override
                            public void onResponse(BaseStatus status, FlowAppInfoResponse flowAppInfoResponse) {
                                // Once the caller unsubscribes, a late response is dropped without
                                // calling onNext or onError.
                                if (!subscriber.isUnsubscribed()) {
                                    if (status.isSuccessful()) {
                                        subscriber.onNext(flowAppInfoResponse);
                                        // One response is emitted and the stream completes, so
                                        // onCompleted always follows onNext on success.
                                        subscriber.onCompleted();
                                    } else {
                                        // A failed status passes its throwable on; the subscriber
                                        // below only logs it.
                                        subscriber.onError(status.getThrowable());
                                    }
                                }

                            }
                        });
                        // The session id is set before exec so the request carries it.
                        request.jsessionid = FlowHelper.getSessionId();
                        Lg.d("AppBlackListRequest = " + request.jsessionid);
                        request.exec();
                    }
                })
                .subscribeOn(Schedulers.io())
               .subscribe(new Subscriber<FlowAppInfoResponse>(){

                   @Override
                   public void onCompleted() {
                       Lg.d("AppBlackListRequest onCompleted");
                   }

                   @Override
                   public void onError(Throwable throwable) {
                       Lg.d("AppBlackListRequest onError throwable = " + throwable);
                   }

                   @Override
                   public void onNext(FlowAppInfoResponse response) {
                       Lg.d("AppBlackListRequest onNext :" + response);
                       // Only a response reporting OK with data is stored; saveBlackListAppInfo
                       // relies on the context set by ApkMgr.init, so init must have run.
                       if(response.isOK() && response.data != null) {
                           ApkMgr.saveBlackListAppInfo(response.data);
                           // 32：黑名单更新事件
                           FlowHelper.getBusContract().send(new BusEvent(32, null));
                       }
                   }
               });
    }
}
