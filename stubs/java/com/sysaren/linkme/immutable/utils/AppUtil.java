/** Stand-in for the host's immutable base library (immutable.utils.AppUtil): carrier, date, network and installed-app helpers, answered from the input and Android's services. */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

/**
 * 应用工具
 */
public final class AppUtil {
    /** 中国移动 */
    private static final String YD = "YD";
    /** 中国联通 */
    private static final String LT = "LT";
    /** 中国电信 */
    private static final String DX = "DX";

    private static final String[] YD_PREFIXES = {"134", "135", "136", "137", "138", "139", "147", "148",
            "150", "151", "152", "157", "158", "159", "165", "172", "178", "182", "183", "184", "187", "188",
            "195", "197", "198", "1703", "1705", "1706"};
    private static final String[] LT_PREFIXES = {"130", "131", "132", "145", "146", "155", "156", "166",
            "167", "171", "175", "176", "185", "186", "196", "1704", "1707", "1708", "1709"};
    private static final String[] DX_PREFIXES = {"133", "1349", "149", "153", "162", "173", "174", "177",
            "180", "181", "189", "190", "191", "193", "199", "1700", "1701", "1702"};

    private AppUtil() {
    }

    /** 当前年月，例如 2024年3月 为 202403 */
    public static int getCurrentYearAndMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 号码所属运营商：移动 "YD"，联通 "LT"，电信 "DX"，无法识别为 ""。
     * The longest matching prefix wins (1349 is Telecom inside Mobile's 134).
     */
    public static String getProvider(String mobile) {
        if (mobile == null) {
            return "";
        }
        String number = mobile.replaceAll("[^0-9]", "");
        if (number.length() == 13 && number.startsWith("86")) {
            number = number.substring(2);
        }
        if (number.length() < 3) {
            return "";
        }
        String provider = "";
        int matched = 0;
        String[][] tables = {YD_PREFIXES, LT_PREFIXES, DX_PREFIXES};
        String[] names = {YD, LT, DX};
        for (int i = 0; i < tables.length; i++) {
            for (String prefix : tables[i]) {
                if (number.startsWith(prefix) && prefix.length() > matched) {
                    matched = prefix.length();
                    provider = names[i];
                }
            }
        }
        return provider;
    }

    /** 是否电信号码 */
    public static boolean isDxUser(String mobile) {
        return DX.equals(getProvider(mobile));
    }

    /** 当前联网的运营商（网络的 MCC+MNC） */
    public static String getNetWorkProviderName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? "" : providerOfOperator(tm.getNetworkOperator());
        } catch (SecurityException e) {
            return "";
        }
    }

    /** SIM 卡的运营商（SIM 的 MCC+MNC） */
    public static String getProvidersName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? "" : providerOfOperator(tm.getSimOperator());
        } catch (SecurityException e) {
            return "";
        }
    }

    /** MCC+MNC to "YD"/"LT"/"DX", "" when not one of the three. */
    private static String providerOfOperator(String operator) {
        if (operator == null) {
            return "";
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return YD;
            case "46001":
            case "46006":
            case "46009":
                return LT;
            case "46003":
            case "46005":
            case "46011":
                return DX;
            default:
                return "";
        }
    }

    /** 联网卡的 IMSI；无权限或读不到时为 "" */
    public static String getImsiOfNetworking(Context context, String mobile) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** 当前网络类型："WIFI"、"2G"、"3G"、"4G"、"5G"，无网络 "NONE"，其他 "UNKNOWN" */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "UNKNOWN";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "UNKNOWN";
        }
    }

    /** 本应用的系统详情页 Intent */
    public static Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** WiFi 是否已连接 */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** 已安装应用签名的 MD5（小写十六进制）；未安装或无签名时为 null */
    public static String getInstalledApkSignatureMd5(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return MD5.hex(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** 已安装应用的 PackageInfo；未安装时为 null */
    public static PackageInfo getAppInfoByPackageName(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 已安装应用的图标；未安装时为 null */
    public static Drawable getAppIconByPackageName(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 已安装应用的名称；未安装时为 null */
    public static String getAppNameByPackageName(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            CharSequence label = pm.getApplicationLabel(info);
            return label == null ? null : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
