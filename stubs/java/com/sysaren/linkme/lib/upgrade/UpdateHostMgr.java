/** Stand-in for the host's upgrade library (lib.upgrade): the version check against the stand-in server (POST /upgrade). */
package com.sysaren.linkme.lib.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.upgrade.trans.UpTransNode;
import com.sysaren.linkme.stubs.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 版本检查
 */
public class UpdateHostMgr implements IUpgradeContract {

    public interface UpgradeListener {
        void onUpgrade(VersionNode versionNode, UpTransNode upTransNode);
    }

    /** The server's answer; versionType -1 = no newer version. */
    public static class VersionNode {
        public boolean success;
        public int versionType;
        public String versionName;
        public String desc;
        public String url;
    }

    @Override
    public void checkAppUpgradeManual(final Context context, final UpgradeListener listener, final String host) {
        final String versionName = versionName(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                VersionNode node;
                try {
                    node = request(versionName, host);
                } catch (IOException | RuntimeException e) {
                    Log.w("upgrade", "upgrade check failed", e);
                    node = new VersionNode();
                }
                final VersionNode result = node;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpgrade(result, new UpTransNode(result.url));
                    }
                });
            }
        }, "upgrade").start();
    }

    private static String versionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "1.0";
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
    }

    private static VersionNode request(String versionName, String host) throws IOException {
        StringBuilder form = new StringBuilder("versionName=").append(URLEncoder.encode(versionName, "UTF-8"));
        if (host != null) {
            form.append("&host=").append(URLEncoder.encode(host, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(Settings.server() + "/upgrade").openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
            }
            VersionNode node = new Gson().fromJson(body.toString("UTF-8"), VersionNode.class);
            if (node == null) {
                throw new IOException("empty answer");
            }
            return node;
        } finally {
            conn.disconnect();
        }
    }
}
