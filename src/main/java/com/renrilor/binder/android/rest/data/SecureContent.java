package com.renrilor.binder.android.rest.data;

/**
 * This class holds secure content response data.
 */
public class SecureContent
{
    /** The secure content key. */
    private String key;

    /** The secure content ticket. */
    private String ticket;

    /** The secure content delay. */
    private long delay;

    /** The size of the content in bytes. */
    private long size;

    /**
     * @return the key
     */
    public String getKey()
    {
        // There are no setters. All four fields are filled from the response by their field names.
        return key;
    }

    /**
     * @return the ticket
     */
    public String getTicket()
    {
        return ticket;
    }

    /**
     * @return the delay
     */
    public long getDelay()
    {
        return delay;
    }

    /**
     * @return the size
     */
    public long getSize()
    {
        return size;
    }
}
