package com.sysaren.linkme.lib.biscms.entity;

/**
 * Stand-in for the host's CMS configuration library (lib.biscms): the configured columns and one
 * configured item.
 */
public class ConfigConstant {

    /** One CMS item (a text, an ad or a link) as the server sends it. */
    public static class Item {
        public String cfgValue;
        public String adTitle;
        public String adSubTitle;
        public String url;
        public String statisticId;

        @Override
        public String toString() {
            return "Item{cfgValue='" + cfgValue + '\'' +
                    ", adTitle='" + adTitle + '\'' +
                    ", adSubTitle='" + adSubTitle + '\'' +
                    ", url='" + url + '\'' +
                    ", statisticId='" + statisticId + '\'' +
                    '}';
        }
    }

    /** The columns the flow module reads; the server names an item's column by the constant name. */
    public enum Column {
        COMMON_ZHUGE_IO,
        FLOW_AD,
        FLOW_AD_SWITCH,
        FLOW_ANN_ACT,
        FLOW_ANN_ACT1_LOGIN,
        FLOW_ANN_ACT2_LOGIN,
        FLOW_ANN_NOLOGIN,
        FLOW_ANN_RES,
        FLOW_ANN_TECH1_LOGIN,
        FLOW_ANN_TECH2_LOGIN,
        FLOW_ANN_TECH3_NOTWIFI_LOGIN,
        FLOW_ANN_TECH_LOGIN,
        FLOW_CK_URL,
        FLOW_NOTICE,
        FLOW_NOTICE_SWITCH,
        FLOW_NO_ANN_BUY,
        FLOW_NO_ANN_CK,
        FLOW_NO_BUY,
        FLOW_NO_BUY_SWITCH,
        FLOW_NO_CK,
        FLOW_SDK_BILL_INTERVAL,
        FLOW_UDP_GUIDE,
        FLOW_UDP_LIMIT
    }
}
