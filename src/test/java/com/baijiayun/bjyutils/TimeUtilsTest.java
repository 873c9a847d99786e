/*
 * Checks the duration and date helpers of TimeUtilsKt with fixed inputs, pinning the default time
 * zone wherever the output depends on it.
 */
package com.baijiayun.bjyutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.TimeZone;

public class TimeUtilsTest {

    @Test
    public void formatsDurationsAndDates() {
        // 90061 s is 25 h 1 min 1 s, and the hours are not wrapped at 24.
        assertEquals("25:01:01", TimeUtilsKt.format24HoursTime(90061));
        assertEquals("25:01:01", TimeUtilsKt.format24HoursTime(90061L));
        assertEquals("01:01:01", TimeUtilsKt.getDateFromSecond("HH:mm:ss", 3661));
        assertEquals(3600, TimeUtilsKt.getSecondFromDate("01:00:00"));
        // 23:00:00 to 00:01:01 on the next day is 3661 s, counted across midnight.
        assertEquals(3661, TimeUtilsKt.getSecondsBetween("2024-01-01 23:00:00", "2024-01-02 00:01:01"));
        // An unparseable start date yields 0 rather than throwing.
        assertEquals(0, TimeUtilsKt.getSecondsBetween("yesterday", "2024-01-02 00:01:01"));

        TimeZone zone = TimeZone.getDefault();
        try {
            // Formatting uses the default zone, so epoch second 0 shows as 08:00 under GMT+8; the
            // finally block restores the previous zone for other tests.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
            assertEquals("1970/01/01 08:00", TimeUtilsKt.formatDataFromSecond(0));
            assertEquals("08:00:01", TimeUtilsKt.formatDataFromSecond("HH:mm:ss", 1));
        } finally {
            TimeZone.setDefault(zone);
        }
        long inAMinute = System.currentTimeMillis() / 1000 + 60;
        long between = TimeUtilsKt.getSecondsBetweenCurrent(TimeUtilsKt.formatDataFromSecond("yyyy-MM-dd HH:mm:ss", inAMinute));
        // The target is a whole second and the clock keeps moving before the helper reads it, so a
        // one-minute gap can measure 59 or 60.
        assertTrue(String.valueOf(between), between >= 59 && between <= 60);
    }
}
