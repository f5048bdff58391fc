/*
 * Formats a traffic amount as a number string plus a unit name, scaling by 1024 per step up from
 * the starting unit. getUnitIndex counts how many steps the integer part allows, and formatFlow
 * scales the float the same way before trimming its decimals. FlowUnit maps an index back to a
 * name, and any index out of range becomes UNSUPPORT. One shared instance is created lazily under
 * a class lock.
 */
package com.sysaren.linkme.app.flow.util;

import java.text.DecimalFormat;

public class FlowFormatter {
    private static FlowFormatter instance;
    private final int base = 1024;

    /**
     * Synchronized so two threads calling at once cannot both create an instance.
     */
    public static synchronized FlowFormatter getInstance() {
        if (instance == null) {
            instance = new FlowFormatter();
        }
        return instance;
    }

    /**
     * Counts divisions by 1024 until the value reaches zero. For example, 2048 from B gives 2
     * (index 1), then 0, so it returns KB; 500 B returns B, and anything beyond TB is capped at
     * UNSUPPORT.
     */
    public int getUnitIndex(long src, FlowUnit fromUnit) {
        int unitIndex = fromUnit.ordinal();
        while (true) {
            src /= base;
            if (src <= 0) {
                return Math.min(unitIndex, FlowUnit.UNSUPPORT.ordinal());
            }
            unitIndex++;
        }
    }

    public String getUnitName(int unitIndex) {
        return FlowUnit.parse(unitIndex).toString();
    }

    /**
     * Returns {number, unit}. For example, 1536 B with 2 digits gives index 1, scales to 1.5,
     * formats as "1.50" and trims to {"1.5", "KB"}.
     */
    public String[] formatFlow(float srcFlow, FlowUnit srcFlowUnit, int decimalDigit) {
        // Negative digit counts are treated as zero, which forces the integer branch below.
        final int decimalCount = Math.max(0, decimalDigit);

        // The unit comes from the truncated long, while the float below is divided with its
        // fraction kept, so both stop at the same step.
        final int unitIndex = getUnitIndex((long) srcFlow, srcFlowUnit);
        while (srcFlow >= base) {
            srcFlow = srcFlow / base;
        }

        // A whole value, or a request for zero digits, returns the integer part truncated, not
        // rounded; for example, 1024 B gives {"1", "KB"}.
        if (srcFlow % 1 == 0 || decimalCount == 0) {
            return new String[] {String.valueOf((int) srcFlow), getUnitName(unitIndex)};
        }

        // Builds a pattern such as "#0.00" for 2 digits; at least one digit is guaranteed here.
        StringBuffer pattern = new StringBuffer();
        while (pattern.length() < decimalCount) {
            pattern.append("0");
        }
        pattern.insert(0, "#0.");
        DecimalFormat decimalFormat = new DecimalFormat(pattern.toString());

        StringBuffer decimalValue = new StringBuffer(decimalFormat.format(srcFlow));
        // Trailing zeros and then the point are stripped, so 2.001 with 2 digits goes "2.00" to
        // "2." to "2".
        while (decimalValue.charAt(decimalValue.length() - 1) == '0') {
            decimalValue.deleteCharAt(decimalValue.length() - 1);
        }
        while (decimalValue.charAt(decimalValue.length() - 1) == '.') {
            decimalValue.deleteCharAt(decimalValue.length() - 1);
        }

        return new String[] {decimalValue.toString(), getUnitName(unitIndex)};
    }

    public enum FlowUnit {
        B("B"),
        KB("KB"),
        MB("MB"),
        GB("GB"),
        TB("TB"),
        UNSUPPORT("UNSUPPORT");

        private String value;

        FlowUnit(String value) {
            this.value = value;
        }

        /**
         * An index outside 0..5 maps to UNSUPPORT instead of throwing.
         */
        public static FlowUnit parse(int index) {
            if (index < 0 || index >= FlowUnit.values().length) {
                return UNSUPPORT;
            }
            return FlowUnit.values()[index];
        }

        @Override
        public String toString() {
            return this.value;
        }
    }
}
