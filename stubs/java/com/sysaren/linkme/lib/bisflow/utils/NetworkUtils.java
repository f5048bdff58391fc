/** Stand-in for the host's VPN SDK bundle (lib.bisflow.utils.NetworkUtils): the network check against the stand-in server's check URL. */
package com.sysaren.linkme.lib.bisflow.utils;

import com.sysaren.linkme.stubs.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

/**
 * 网络检测
 */
public final class NetworkUtils {
    private static final int TIMEOUT_MS = 5000;

    private NetworkUtils() {
    }

    /** GET 检测地址，应答 200 时为 true；结束时 latch 减一。在调用线程上同步执行。 */
    public static boolean checkNet(CountDownLatch latch) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Settings.server() + "/check").openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            DLog.i("checkNet " + ok);
            return ok;
        } catch (IOException | RuntimeException e) {
            DLog.e("checkNet failed", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (latch != null) {
                latch.countDown();
            }
        }
    }
}
