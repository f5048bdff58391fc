/*
 * Stores the month's remaining traffic in FlowHelper preferences next to the year-month it was
 * saved in, so a read in a later month resets it to zero. Also probes a node's TCP port on a
 * background thread, reports the guide flag and opens the help-video route. getFlowRemain and
 * setFlowRemain share the remain and month keys, and the node probe reports through
 * CheckNodeCallBack.
 */
package com.sysaren.linkme.app.flow.util;

import android.content.Context;
import android.util.Log;

import com.sysaren.linkme.app.flow.contract.CheckNodeCallBack;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.wequick.small.Small;

/**
 * 配置帮助类
 */
public class FlowUtil {
    /**
     * 获取本月剩余流量
     */
    public static float getFlowRemain(Context context) {
        float flowRemain = 0;
        // A missing month entry reads as -1, so a first read takes the reset branch unless the
        // current year-month value equals -1.
        if (getStoredMonth(context) != AppUtil.getCurrentYearAndMonth()) {
            // 月份已经不一致，清零
            saveCurrentMonth(context);
            // This reset also stores the month again and returns 0 to the caller.
            setFlowRemain(context, 0);
        } else {
            // 返回存储值
            flowRemain = FlowHelper.getFlowPrefs(context).get("key_app_flow_remain", 0f);
        }
        return flowRemain;
    }

    /**
     *  保存本月剩余流量
     */
    public static void setFlowRemain(Context ctx, float flow) {
        // 工具类保存
        FlowHelper.putPrefFloat(ctx, "key_app_flow_remain", flow);
        // 更新月份
        saveCurrentMonth(ctx);
    }

    /**
     * 测试节点连通性
     * @param ip    节点ip地址
     * @param port  节点端口
     */
    public static void checkNodeNetwork(final String ip, final int port, final CheckNodeCallBack callBack) {
        // Runs on a new thread, so both callbacks are invoked off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits 1 s before the first attempt; in the worst case three 3 s timeouts plus
                // pauses keep the thread alive about 11.5 s.
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                int checkCount = 0;
                boolean isSuccess = false;
                // At most three attempts; a connect that throws, such as a timeout or refused
                // port, is logged and counts as one attempt.
                while (checkCount < 3) {
                    Socket socket = null;
                    try{
                        // 构造一个链接
                        socket = new Socket();
                        socket.setTcpNoDelay(true);
                        // 连接指定服务器的端口
                        socket.connect(new InetSocketAddress(ip, port), 3000);
                        if (socket.isConnected()) {
                            isSuccess = true;
                            Lg.i("节点检测，网络畅通 ip:" + ip + "  prot:" + port);
                            // The break still runs the finally block first, so the socket is
                            // closed, the count rises and the 500 ms pause happens before the loop
                            // exits.
                            if (callBack != null) callBack.checkNetworkSuccess();
                            break;
                        }

                        Lg.i("节点检测异常, ip: " + ip + ", port" + port);

                    } catch (Exception e) {
                        Log.e("jkcss", " 检测网络异常 ::: ip: " + ip + ", port" + port, e);
                    } finally {
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The count is raised in finally, so every attempt counts whether it
                        // succeeded, threw or returned unconnected.
                        checkCount++;
                        // Failure is reported once, after the third failed attempt; with a null
                        // callback the loop simply ends because the count is 3.
                        if (checkCount == 3 && !isSuccess) {
                            if (callBack != null) {
                                callBack.checkNetworkFail();
                                break;
                            }
                        }
                        try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
                    }
                }
            }
        }).start();

    }

    /**
     * 是否应该显示新手引导
     */
    public static boolean shouldShowFlowGuide(Context context) {
        // Returns true only when a context is given and the guide flag is still unset, which reads
        // as false by default.
        return context != null && !FlowHelper.getPrefBoolean(context, "is_first_play_flow_guide", false);
    }

    /**
     * 开启流量帮助
     * 这里使用Small的Url Scheme 跳转
     */
    public static void openFlowHelpVideo(Context context) {
        // A relative Small route; the query flag is passed to the page that the route opens.
        String url = "flow/flowHelpVideo?flow_open_video=true";
        Small.openUri(url, context);
    }

    private static int getStoredMonth(Context ctx) {
        return FlowHelper.getFlowPrefs(ctx).get("key_flow_remain_moth", -1);
    }

    private static void saveCurrentMonth(Context ctx) {
        FlowHelper.putPrefInt(ctx, "key_flow_remain_moth", AppUtil.getCurrentYearAndMonth());
    }
}
