/*
 * Checks FlowFormatter against fixed cases, each one tracing how a flow value and its start unit
 * become a {number text, unit name} pair. The cases cover stepping up one unit per 1024, keeping
 * the unit below one step, rounding and then trimming decimals, and the cap on the unit index. The
 * default locale is set to simplified Chinese for the whole class and put back afterwards.
 */
package com.sysaren.linkme.app.flow.util;

import com.sysaren.linkme.app.flow.util.FlowFormatter.FlowUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The rules of FlowFormatter: unit steps of 1024, trimmed decimals, the unit cap. */
public class FlowFormatterTest {
    private static final FlowFormatter FORMATTER = FlowFormatter.getInstance();
    private static Locale locale;

    /** The app's own locale (the decimal point depends on it). */
    @BeforeClass
    public static void chinese() {
        // Saved first because Locale.setDefault changes the whole JVM, so later test classes would
        // otherwise keep the Chinese default.
        locale = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
    }

    @AfterClass
    public static void restore() {
        Locale.setDefault(locale);
    }

    private static String[] format(float flow, FlowUnit unit, int decimals) {
        return FORMATTER.formatFlow(flow, unit, decimals);
    }

    @Test
    public void stepsUpOneUnitPer1024AndKeepsTheUnitBelowOne() {
        // 2048 B / 1024 = 2 KB, and a whole result shows no decimal point.
        assertArrayEquals(new String[] {"2", "KB"}, format(2048, FlowUnit.B, 2));
        // 1536 MB / 1024 = 1.5 GB.
        assertArrayEquals(new String[] {"1.5", "GB"}, format(1536, FlowUnit.MB, 2));
        // 1023 is under one step of 1024, so it stays MB.
        assertArrayEquals(new String[] {"1023", "MB"}, format(1023, FlowUnit.MB, 2));
        assertArrayEquals(new String[] {"0.5", "MB"}, format(0.5f, FlowUnit.MB, 2));
    }

    @Test
    public void decimalsAreRoundedThenTrailingZerosAndDotDropped() {
        assertArrayEquals(new String[] {"350.5", "MB"}, format(350.5f, FlowUnit.MB, 2));
        assertArrayEquals(new String[] {"1.26", "MB"}, format(1.256f, FlowUnit.MB, 2));
        // 2.999 rounds to 3.00 at two places, then the zeros and the dot are dropped.
        assertArrayEquals(new String[] {"3", "MB"}, format(2.999f, FlowUnit.MB, 2));
        // No decimals (or fewer than none): the integer part, not rounded.
        assertArrayEquals(new String[] {"1", "MB"}, format(1.9f, FlowUnit.MB, 0));
        assertArrayEquals(new String[] {"1", "MB"}, format(1.9f, FlowUnit.MB, -1));
    }

    @Test
    public void unitIndexIsCappedAndUnknownIndexesAreUnsupported() {
        // Long.MAX_VALUE bytes climbs past every named unit, so the expected index is UNSUPPORT's
        // ordinal.
        assertEquals(FlowUnit.UNSUPPORT.ordinal(), FORMATTER.getUnitIndex(Long.MAX_VALUE, FlowUnit.B));
        // A negative flow never reaches 1024, so the start unit MB is kept.
        assertEquals(FlowUnit.MB.ordinal(), FORMATTER.getUnitIndex(-5, FlowUnit.MB));
        assertEquals("UNSUPPORT", FORMATTER.getUnitName(-1));
        // values().length is one past the last ordinal.
        assertEquals("UNSUPPORT", FORMATTER.getUnitName(FlowUnit.values().length));
    }
}
