package com.sysaren.linkme.app.flow.response;

import java.util.ArrayList;

/**
 * 免流应用列表（及黑名单）接口返回.
 */
public class FlowAppInfoResponse {
    public String code;
    public String msg;
    public Data data;

    public boolean isOK() {
        return "200".equals(code);
    }

    @Override
    public String toString() {
        // Logs only the list size, not the entries; a missing data block or list prints 0.
        return "FlowAppInfoResponse{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", appInfoList=" + (data == null || data.appInfoList == null ? 0 : data.appInfoList.size()) +
                '}';
    }

    /**
     * The list and its timestamp; also the form in which the list is cached and shipped as the
     * asset default.
     */
    public static class Data {
        public ArrayList<DownloadAppInfo> appInfoList;
        public String timestamp;
    }

    /**
     * One free-flow app. Two entries are the same app when their package names match; that is
     * what the list merge, the black list and the download tasks go by.
     */
    public static class DownloadAppInfo implements Comparable<DownloadAppInfo> {
        public String pkgName;
        public String appName;
        /** 图标地址 */
        public String appIcon;
        /** 签名MD5，与已安装应用的签名比较 */
        public String signature;
        /** 安装包MD5，也是本地安装包的文件名 */
        public String fileMD5;
        /** 安装包大小（字节） */
        public long fileSize;
        public String apkUrl;
        /** 1：可下载 */
        public int isDownload;
        public boolean isInstalled;
        /** 下载进度（百分比） */
        public int progress;
        /** ApkMgr.APKState 的值 */
        public int state;
        /** 0：新增或更新，1：删除，2：替换 */
        public int changeType;

        /**
         * 下载任务的键：包名，所以一个应用最多一个任务，换了安装包也能找到旧任务.
         */
        public String getKey() {
            return pkgName;
        }

        /**
         * Orders by state, lowest first; equal states keep their order (the sort is stable), so
         * the entry with END_ADD (10) stays after the installed apps (9).
         */
        @Override
        public int compareTo(DownloadAppInfo another) {
            // Compares instead of subtracting, so extreme state values cannot overflow into the
            // wrong sign. Entries of equal state compare as 0 even when their packages differ,
            // unlike equals.
            return state < another.state ? -1 : (state == another.state ? 0 : 1);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass rather than instanceof, so a subclass instance never equals a base
            // instance.
            if (o == null || getClass() != o.getClass()) return false;
            DownloadAppInfo that = (DownloadAppInfo) o;
            // Only the package name counts: entries with different state, progress or fileMD5 are
            // equal, and two null names are equal.
            return pkgName != null ? pkgName.equals(that.pkgName) : that.pkgName == null;
        }

        @Override
        public int hashCode() {
            // Kept in step with equals: the package name's hash, 0 when it is null.
            return pkgName != null ? pkgName.hashCode() : 0;
        }
    }
}
