/** Stand-in for the host's VPN SDK bundle (lib.bisflow.ILibFlowContract): the device's VPN service, reduced to its states, listeners, auth data and config. */
package com.sysaren.linkme.lib.bisflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.port.IVpnStateListener;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 流量 SDK 入口。VPN 状态：20008 启动中，20009 启动成功，20010 停止中，20011 已停止（初始）。
 */
public interface ILibFlowContract {

    int getVpnState();

    void init(Context context, Environment environment);

    void startVpn();

    void stopVpn();

    void removeAllListener();

    void addVpnStateListener(IVpnStateListener listener);

    /** 保存鉴权数据（VpnServiceManager），返回自身以便继续 setVpnConfig */
    ILibFlowContract setVpnAuthData(VpnAuthData data);

    ILibFlowContract setVpnConfig(VpnConfig config);

    VpnAuthData getVpnAuthData();

    void openFloatingWindow(Context context);

    final class Factory {
        private static final StandIn INSTANCE = new StandIn();

        private Factory() {
        }

        public static ILibFlowContract getInstance() {
            return INSTANCE;
        }
    }

    /**
     * The stand-in VPN service. State changes take effect at once; listeners hear of them on the
     * main thread afterwards (Handler.post), in order. reportNodeState / reportVpnState deliver
     * what a running VPN service reports by itself (node errors, 20007, 20013, ...).
     */
    final class StandIn implements ILibFlowContract {
        public static final int STARTING = 20008;
        public static final int STARTED = 20009;
        public static final int STOPPING = 20010;
        public static final int STOPPED = 20011;

        private final List<IVpnStateListener> listeners = new CopyOnWriteArrayList<>();
        private volatile int state = STOPPED;
        private Context context;
        private Environment environment;
        private VpnConfig config;

        private StandIn() {
        }

        @Override
        public int getVpnState() {
            return state;
        }

        @Override
        public void init(Context context, Environment environment) {
            this.context = context.getApplicationContext();
            this.environment = environment;
            DLog.i("init env=" + environment);
        }

        @Override
        public void startVpn() {
            DLog.i("startVpn auth=" + getVpnAuthData() + " config=" + config);
            state = STARTING;
            post(new Runnable() {
                @Override
                public void run() {
                    notifyVpnState(STARTING, "VPN启动中");
                }
            });
            post(new Runnable() {
                @Override
                public void run() {
                    state = STARTED;
                    notifyVpnState(STARTED, "VPN启动成功");
                }
            });
        }

        @Override
        public void stopVpn() {
            DLog.i("stopVpn");
            state = STOPPING;
            post(new Runnable() {
                @Override
                public void run() {
                    notifyVpnState(STOPPING, "VPN停止中");
                }
            });
            post(new Runnable() {
                @Override
                public void run() {
                    state = STOPPED;
                    notifyVpnState(STOPPED, "VPN已停止");
                }
            });
        }

        @Override
        public void removeAllListener() {
            listeners.clear();
        }

        @Override
        public void addVpnStateListener(IVpnStateListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public ILibFlowContract setVpnAuthData(VpnAuthData data) {
            VpnServiceManager.getInstance().putAuthData(data);
            return this;
        }

        @Override
        public ILibFlowContract setVpnConfig(VpnConfig config) {
            this.config = config;
            return this;
        }

        @Override
        public VpnAuthData getVpnAuthData() {
            return VpnServiceManager.getInstance().getCurrentAuthData();
        }

        @Override
        public void openFloatingWindow(Context context) {
            DLog.i("openFloatingWindow");
        }

        /** 运行中的 VPN 服务上报节点状态 */
        public void reportNodeState(final int code, final String msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (IVpnStateListener listener : listeners) {
                        listener.onNodeStateChange(code, msg);
                    }
                }
            });
        }

        /** 运行中的 VPN 服务上报 VPN 状态（20007、20013、20016 ...），20008-20011 同时改变当前状态 */
        public void reportVpnState(final int code, final String msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (code >= STARTING && code <= STOPPED) {
                        state = code;
                    }
                    notifyVpnState(code, msg);
                }
            });
        }

        private void notifyVpnState(int code, String msg) {
            DLog.i("onVpnStateChange " + code + " " + msg);
            for (IVpnStateListener listener : listeners) {
                listener.onVpnStateChange(code, msg);
            }
        }

        private static void post(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
