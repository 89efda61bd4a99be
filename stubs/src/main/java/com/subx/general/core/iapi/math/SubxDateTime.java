/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.iapi.math;

import java.time.LocalDateTime;
import java.time.ZoneId;

public class SubxDateTime
{
    /** Day 0 of the serial day numbers, as spreadsheets count them. */
    private static final LocalDateTime DAY_ZERO = LocalDateTime.of(1899, 12, 30, 0, 0);

    private SubxDateTime()
    {
    }

    /**
     * Serial days to local time in milliseconds; the fraction of a day is the time of day.
     */
    public static long convertSytalinDateToMillis(double days)
    {
        long millis = Math.round(days * 86_400_000d);
        return DAY_ZERO.plusNanos(millis * 1_000_000L).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
