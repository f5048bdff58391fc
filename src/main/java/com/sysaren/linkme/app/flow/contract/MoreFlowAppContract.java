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
        void updateItem(FlowAppInfoResponse.DownloadAppInfo downloadAppInfo, int position);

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
        void updateItemProgress(FlowAppInfoResponse.DownloadAppInfo downloadAppInfo, int position);

        /**
         * Receives the whole list after an install change, not a single item.
         */
        void onInstallChange(ArrayList<FlowAppInfoResponse.DownloadAppInfo> list);

        void onUninstallChange(ArrayList<FlowAppInfoResponse.DownloadAppInfo> list);

        void adapterNotify();

        /**
         * Moves the item at fromPosition out of the section of row kind fromKind (2 installed,
         * 4 uninstalled) into the other one.
         */
        void moveItem(FlowAppInfoResponse.DownloadAppInfo downloadAppInfo, int fromPosition, int fromKind);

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
