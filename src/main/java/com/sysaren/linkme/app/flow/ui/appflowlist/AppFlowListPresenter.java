/*
 * Loads the current user's per-app data usage list and moves the view through loading, success,
 * empty and failure states. getAppFlowUsedList shows loading, runs the repository request on the
 * IO scheduler and delivers results on the Android main thread, where the subscriber picks the
 * view state from the response.
 */
package com.sysaren.linkme.app.flow.ui.appflowlist;

import com.sysaren.linkme.app.flow.contract.AppFlowListContract;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.response.AppUsedFlowListResponse;
import com.sysaren.linkme.app.flow.ui.model.AppUsedFlowListRepository;
import com.sysaren.linkme.immutable.log.Lg;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppFlowListPresenter implements AppFlowListContract.Presenter {

    private AppFlowListContract.View view;
    private AppUsedFlowListRepository model;

    public AppFlowListPresenter(AppFlowListContract.View view) {
        this.view = view;
        model = new AppUsedFlowListRepository();
    }

    /**
     * The returned Subscription lets the caller unsubscribe, after which the callbacks no longer
     * reach the view.
     */
    @Override
    public Subscription getAppFlowUsedList() {
        view.showLoading();
        return model.getAppUsedFlowList(FlowHelper.getOpenId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppUsedFlowListResponse>() {
                    // Nothing to do here, since onNext or onError has already set the final view
                    // state.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the request shows the same failure state as a response
                        // that is not OK.
                        view.showFail();
                    }

                    @Override
                    public void onNext(AppUsedFlowListResponse response) {
                        handleResponse(response);
                    }

                    private void handleResponse(AppUsedFlowListResponse response) {
                        // An OK response with a null or empty freeFlowList counts as no data, not
                        // failure; showSuccess runs before the list is handed over.
                        if (response.isOK()) {
                            if (response.freeFlowList != null && response.freeFlowList.size() > 0) {
                                view.showSuccess();
                                view.setListData(response.freeFlowList);
                                Lg.d("AppUsedFlowListResponse size>0");
                            } else {
                                view.showNoData();
                                Lg.d("AppUsedFlowListResponse size=0");
                            }
                        } else {
                            Lg.d("AppUsedFlowListResponse fail");
                            view.showFail();
                        }
                    }
                });
    }
}
