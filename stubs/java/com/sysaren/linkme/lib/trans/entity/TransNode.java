/** Stand-in for the host's transfer library (lib.trans): one download task (url, local file, status, sizes). */
package com.sysaren.linkme.lib.trans.entity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 下载任务. 下载中的数据写入 local + ".tmp", 完成后改名为 local
 */
public class TransNode {

    public enum TransStatus {
        Waiting, Running, Paused, Pending, Canceled, Succeed, Failed
    }

    private final String id;
    private final String url;
    private final String local;
    private final boolean supportBreakpoint;
    private final boolean autoActive;
    private volatile TransStatus transStatus = TransStatus.Pending;
    private volatile long completeSize;
    private volatile long totalSize;

    private TransNode(Builder builder) {
        url = builder.url;
        local = builder.local;
        supportBreakpoint = builder.supportBreakpoint;
        autoActive = builder.autoActive;
        id = md5(url + "|" + local);
    }

    private TransNode(TransNode node) {
        id = node.id;
        url = node.url;
        local = node.local;
        supportBreakpoint = node.supportBreakpoint;
        autoActive = node.autoActive;
        transStatus = node.transStatus;
        completeSize = node.completeSize;
        totalSize = node.totalSize;
    }

    /** Stable id from the URL and the local path. */
    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getLocal() {
        return local;
    }

    public boolean isSupportBreakpoint() {
        return supportBreakpoint;
    }

    public boolean isAutoActive() {
        return autoActive;
    }

    public TransStatus getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(TransStatus transStatus) {
        this.transStatus = transStatus;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /** A copy of the current state, handed to callbacks. */
    public TransNode copy() {
        return new TransNode(this);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private String url;
        private String local;
        private boolean supportBreakpoint;
        private boolean autoActive = true;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder local(String local) {
            this.local = local;
            return this;
        }

        /** Resume a partial file with a Range request. */
        public Builder supportBreakpoint() {
            this.supportBreakpoint = true;
            return this;
        }

        /** Do not start the task by itself when it is added. */
        public Builder cancleAutoActive() {
            this.autoActive = false;
            return this;
        }

        public TransNode build() {
            return new TransNode(this);
        }
    }
}
