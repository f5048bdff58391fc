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
        void setFlowState(String orderStatus,boolean isMonthEnd,String statusText,String transNo);

        /**
         * 设置免流应用的数量
         * @param count
         */
        void setAppNum(String count);

        /**
         * 设置剩余值
         * @param showValue
         * @param value
         * @param unit
         */
        void setRemainValue(boolean showValue,String value,String unit);

        /**
         * 设置免流储备值
         * @param value
         */
        void setStoreValue(String value);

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
         * @param code
         */
        void refreshAnn(int code);

        /**
         * 刷新进度
         * @param storeFlow
         */
        void refreshAnn(float storeFlow);


        /**
         * 开关加载动画
         */
        void turnSwitchLoading();

        /**
         * 显示APP的pos信息
         * @param visibility View.VISIBLE / View.GONE
         */
        void showBtmAppTotal(int visibility);

        /**
         * 显示详情的pos
         * @param visibility View.VISIBLE / View.GONE
         */
        void showBtmDetailTotal(int visibility);

        /**
         * 显示免流池的pos
         * @param visibility View.VISIBLE / View.GONE
         */
        void showBtmStoreTotal(int visibility);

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
         * @param msg
         * @param okMsg
         * @param cancelMsg
         * @param listener
         */
        void showDialog(String msg, String okMsg, String cancelMsg, DialogInterface.OnClickListener listener);

        /**
         * Same as the four-argument showDialog but with a cancel button label.
         */
        void showDialog(String title, String msg, String okMsg,String cancelMsg, DialogInterface.OnClickListener listener);

        /**
         * Dialog whose confirm action opens toWebUrl instead of calling back a listener.
         */
        void showDialogJumpH5(String toWebUrl, String msg, String okMsg, String cancelMsg);

        /**
         * Same as the four-argument showDialogJumpH5 but with a cancel button label.
         */
        void showDialogJumpH5(String toWebUrl, String title, String msg, String okMsg,String cancelMsg);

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
         * @param isOpen
         */
        void clickVPN(boolean isOpen);

        /**
         * 获取重新获取流量包以后的数据
         * @param transNo
         */
        Subscription getReObtain(String transNo);


        /**
         * 获取 购买免流 后的数据
         * @param isShowLoading
         */
        Subscription getBuyFlowState(boolean isShowLoading);
    }

}
