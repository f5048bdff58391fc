/** Stand-in for the host's immutable base library (immutable.utils.StringUtil): empty and number checks, decimal and flow formatting. */
package com.sysaren.linkme.immutable.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public final class StringUtil {
    private static final Pattern NUMERIC = Pattern.compile("-?\\d+(\\.\\d+)?");

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** 是否为十进制数字，例如 "12"、"12.5"、"-3" */
    public static boolean isNumeric(String s) {
        return s != null && NUMERIC.matcher(s).matches();
    }

    /**
     * 保留 digits 位小数（四舍五入，去掉末尾的 0）：("1.5", 2) 为 "1.5"，("12.345", 2) 为 "12.35"，
     * ("5.0", 2) 为 "5"。不是数字时原样返回。
     */
    public static String stringFormat(String number, int digits) {
        if (number == null) {
            return null;
        }
        try {
            return new BigDecimal(number.trim()).setScale(digits, RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /** 以 MB 计的流量转为 {数值, 单位}：不足 1024 MB 为 {"12.5", "MB"}，否则为 GB，保留两位小数 */
    public static String[] formatFlowValue(float mb) {
        if (mb >= 1024) {
            return new String[]{stringFormat(String.valueOf(mb / 1024f), 2), "GB"};
        }
        return new String[]{stringFormat(String.valueOf(mb), 2), "MB"};
    }
}
