package com.sysaren.linkme.app.flow.contract;

import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;

import java.util.ArrayList;

/**
 * 类描述：更多免流APP的契约类
 *
 */

public interface MoreFlowAppContract {

    interface View{

        /**
         * 更新item
         * @param downloadAppInfo
         * @param position
         */
        void upateItem(FlowAppInfoResponse.DownloadAppInfo downloadAppInfo, int position);

        /**
         * 根据packageName 获取index
         * @param packageName
         */
        int getPosition(String packageName);

        /**
         * 更新item的progress数据
         * @param downloadAppInfo
         * @param position
         */
        void upateItemProgress(FlowAppInfoResponse.DownloadAppInfo downloadAppInfo, int position);

        /**
         * Receives the whole list after an install change, not a single item.
         */
        void onInstallChange(ArrayList<FlowAppInfoResponse.DownloadAppInfo> list);

        void onUnstallChange(ArrayList<FlowAppInfoResponse.DownloadAppInfo> list);

        void adapterNotify();

        /**
         * Moves one item from fromPosition to toPosition in the list.
         */
        void moveItem(FlowAppInfoResponse.DownloadAppInfo downloadAppInfo, int fromPosition, int toPosition);

    }


    /**
     * Presenter for the more-apps screen; it acts on item clicks with their list position.
     */
    interface Presenter{

        /**
         * 点击Item的操作
         * @param appInfo
         * @param position
         */
        void clickItem(FlowAppInfoResponse.DownloadAppInfo appInfo, int position);

    }


}
