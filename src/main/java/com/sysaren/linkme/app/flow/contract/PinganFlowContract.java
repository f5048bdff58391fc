package com.sysaren.linkme.app.flow.contract;

import android.content.DialogInterface;

import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;

import java.util.ArrayList;

import rx.Subscription;

/**
 * 类描述：移动免流的契约类
 *
 */

public interface PinganFlowContract {

    /**
     * Implemented by the flow screen; the presenter drives switch state, values, dialogs and VPN
     * on/off through it.
     */
    interface View{

        /**
         * 显示第一次进入应用使用的引导页
         */
        void showFirstOpenGuide();

        /**
         * 设置计费模式状态
         */
        void setFlowState(String customMode,boolean isNeedRight,String tvInfo,String tvInfoHint);

        /**
         * 设置免流应用的数量
         * @param count
         */
        void setAppNum(String count);

        /**
         * 设置剩余值
         * @param needRight
         * @param useAll
         * @param rightMode
         */
        void setRemainValue(boolean needRight,String useAll,String rightMode);

        /**
         * 设置免流储备值
         * @param getFlowStr
         */
        void setStoreValue(String getFlowStr);

        /**
         * 根据开关状态更改view
         */
        void changeFWState();

        /**
         * 刷新动画
         */
        void refreshAnn();

        /**
         * 刷新进度
         * @param promote
         */
        void refreshAnn(int promote);

        /**
         * 刷新进度
         * @param promote
         */
        void refreshAnn(float promote);


        /**
         * 开关加载动画
         */
        void turnSwitchLoading();

        /**
         * 显示APP的pos信息
         * @param pos 显示的坐标
         */
        void showBtmAppTotal(int pos);

        /**
         * 显示详情的pos
         * @param pos  显示的坐标
         */
        void showBtmDetailTotal(int pos);

        /**
         * 显示免流池的pos
         * @param pos  显示的坐标
         */
        void showBtmStoreTotal(int pos);

        /**
         * 跳转服务
         */
        void jumpService();

        /**
         * 跳转更多
         */
        void goToMore();

        /**
         * 开启vpn
         */
        void turnOnVPN();

        /**
         * 关闭vpn
         */
        void turnOffVPN();

        /**
         * 显示dialog
         * @param title
         * @param msg
         * @param okMsg
         * @param listener
         */
        void showDialog(String title, String msg, String okMsg, DialogInterface.OnClickListener listener);

        /**
         * Same as the four-argument showDialog but with a cancel button label.
         */
        void showDialog(String title, String msg, String okMsg,String cancelMsg, DialogInterface.OnClickListener listener);

        /**
         * Dialog whose confirm action opens toWebUrl instead of calling back a listener.
         */
        void showDialogJumpH5(String title, String msg, String okMsg, String toWebUrl);

        /**
         * Same as the four-argument showDialogJumpH5 but with a cancel button label.
         */
        void showDialogJumpH5(String title, String msg, String okMsg,String cancelMsg, String toWebUrl);

        /**
         * app信息变化
         * @param list
         */
        void onAppInfoChanged(ArrayList<FlowAppInfoResponse.DownloadAppInfo>  list);



    }


    /**
     * Methods returning Subscription let the caller unsubscribe pending requests.
     */
    interface Presenter{

        /**
         * 获取流量的使用情况
         * @return
         */
        Subscription getRemainFlow();

        /**
         * 点击了vpn按钮
         * @param needReObtain
         */
        void clickVPN(boolean needReObtain);

        /**
         * 获取重新获取流量包以后的数据
         * @param autoBuyFlow
         */
        Subscription getReObtain(String autoBuyFlow);


        /**
         * 获取 购买免流 后的数据
         * @param buyFlow
         */
        Subscription getBuyFlowState(boolean buyFlow);
    }

}
