/*
 * Serializable value holder with three public, mutable fields (pn, times, isEnable); toString
 * prints all three, and the fixed serialVersionUID keeps serialized instances readable across
 * builds.
 */
package com.sysaren.linkme.app.flow.config;

import java.io.Serializable;

/**
 * 类描述：异常检测配置
 *
 */

public class UdpAlertData implements Serializable {

    private static final long serialVersionUID = 7823180812802758147L;

    public String pn;
    public int times;
    public boolean isEnable;

    @Override
    public String toString() {
        return "UdpAlertData{" +
                "pn='" + pn + '\'' +
                ", times=" + times +
                ", isEnable=" + isEnable +
                '}';
    }
}
