/*
 * Holds one app's package name and its free-flow total, stored as a numeric string, and turns that
 * total into a sort order and a readable size. compareTo and getTotalFreeFlowLong parse the string
 * on every call. equals and hashCode use the raw strings instead, so "100" and "0100" compare as 0
 * yet are not equal.
 */
package com.sysaren.linkme.app.flow.ui.model;

import android.text.TextUtils;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;

import java.io.Serializable;

/**
 * 应用免流列表 item.
 */
public class AppFlowListItem implements Serializable, Comparable<AppFlowListItem> {

    private String packageName;
    /**
     * Byte count kept as decimal text and may be null. A value that is not a valid long only shows
     * up when a reader parses it.
     */
    private String totalFreeFlow;

    /**
     * Sorts by free flow, largest first: a larger value returns -1, a smaller 1, an equal 0. If
     * either value fails to parse, the warning is logged and 0 is returned.
     */
    @Override
    public int compareTo(AppFlowListItem another) {
        int compareFlag = 0;

        try {
            if (Long.parseLong(this.totalFreeFlow) > Long.parseLong(another.totalFreeFlow)) {
                compareFlag = -1;
            } else if (Long.parseLong(this.totalFreeFlow) < Long.parseLong(another.totalFreeFlow)) {
                compareFlag = 1;
            }
        } catch (NumberFormatException e) {
            Lg.w(e);
        }

        return compareFlag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppFlowListItem that = (AppFlowListItem) o;

        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
            return false;
        return totalFreeFlow != null ? totalFreeFlow.equals(that.totalFreeFlow) : that.totalFreeFlow == null;

    }

    @Override
    public int hashCode() {
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + (totalFreeFlow != null ? totalFreeFlow.hashCode() : 0);
        return result;
    }

    public String getPackageName() {
        return TextUtils.isEmpty(packageName) ? "" : packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTotalFreeFlow() {
        // Starts at 0 so the catch branch returns "0B" for null or non-numeric text, because
        // parseLong throws before the assignment happens.
        long totalFlow = 0;
        String formattedFlow;
        try {
            totalFlow = Long.parseLong(totalFreeFlow);
            // Each band divides by its unit as a float and passes the quotient's text and 2 to
            // StringUtil.stringFormat. For example, 1536 is not below 1024 but is below 1048576,
            // so the text of 1536 / 1024f, "1.5", goes in and "KB" is appended.
            if (totalFlow < 1024) {
                formattedFlow = totalFlow + "B";
            } else if (totalFlow < 1048576) {
                formattedFlow = StringUtil.stringFormat((totalFlow / 1024f) + "", 2) + "KB";
            } else if (totalFlow < 1073741824) {
                formattedFlow = StringUtil.stringFormat((totalFlow / 1048576f) + "", 2) + "MB";
            } else {
                formattedFlow = StringUtil.stringFormat((totalFlow / 1073741824f) + "", 2) +
                        "GB";
            }
        } catch (NumberFormatException e) {
            Lg.w(e);
            formattedFlow = totalFlow + "B";
        }
        return formattedFlow;
    }

    public long getTotalFreeFlowLong(){
        // Unlike getTotalFreeFlow, nothing is caught here: null or non-numeric text throws
        // NumberFormatException to the caller.
        return Long.parseLong(totalFreeFlow);
    }

    public void setTotalFreeFlow(String totalFreeFlow) {
        this.totalFreeFlow = totalFreeFlow;
    }

    @Override
    public String toString() {
        return "AppFlowListItem{" +
                "packageName='" + packageName + '\'' +
                ", totalFreeFlow='" + totalFreeFlow + '\'' +
                '}';
    }
}
