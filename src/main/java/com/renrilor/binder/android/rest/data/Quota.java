/*
 * Holds a storage quota and the bytes used against it, reports whether space remains, and formats
 * the usage as a percentage.
 */
package com.renrilor.binder.android.rest.data;

import java.text.NumberFormat;

public class Quota
{
    private static final NumberFormat PERCENT_FORMAT;
    static
    {
        // The formatting follows the default locale and keeps at most two decimals, so 0.25 prints
        // as 25%.
        PERCENT_FORMAT = NumberFormat.getPercentInstance();
        PERCENT_FORMAT.setMaximumFractionDigits(2);
    }

    /** The quota size in bytes. */
    private long quota;

    /** The quota size used in bytes. */
    private long used;

    public long getQuotaBytes()
    {
        return quota;
    }

    public long getUsedBytes()
    {
        return used;
    }

    public boolean isQuotaAvailable()
    {
        // The comparison is strict, so 100 used of 100 counts as full and returns false.
        return used < quota;
    }

    @Override
    public String toString()
    {
        // This is float division, so a quota of 0 gives Infinity or NaN instead of throwing.
        String pcent = PERCENT_FORMAT.format((float) used / quota);
        return "Using " + used + " of " + quota + " bytes (" + pcent + ")";
    }
}
