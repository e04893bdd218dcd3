/*
 * Event recording that a document's last-read page changed, with a timestamp taken when the event
 * is created.
 */
package com.renrilor.binder.android.event;

import java.util.Calendar;

/**
 * This event is fired off when the last page read changes
 */

public class OnPageLastReadChanged {

    private final String guid;
    private int page;
    private long time;

    public OnPageLastReadChanged(String guid, int page) {
        this.guid = guid;
        this.page = page;

        // The time is whole seconds since the epoch because the milliseconds are divided by 1000
        // and truncated, so 1,500,999 ms becomes 1500.
        time = Calendar.getInstance().getTimeInMillis() / 1000 ;
    }

    public String getGuid() {
        return this.guid;
    }

    public int getPage() {
        return this.page;
    }

    public long getTime () {
        return this.time;
    }

}
