/*
 * Pairs a list screen's View with a Presenter. The View shows loading, success, failure or empty
 * states and receives AppFlowListItem rows, and the Presenter's load call returns a cancellable Rx
 * Subscription.
 */
package com.sysaren.linkme.app.flow.contract;

import com.sysaren.linkme.app.flow.ui.model.AppFlowListItem;

import java.util.List;

import rx.Subscription;

/**
 * 类描述：应用流量的闭包接口类
 *
 */

public interface AppFlowListContract {

    interface View {
        void showLoading();

        void showSuccess();

        void showFail();

        void showNoData();

        void setListData(List<AppFlowListItem> flowList);

    }

    interface Presenter {

        Subscription getAppFlowUsedList();

    }



}
