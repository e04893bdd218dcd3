/*
 * Checked exception wrapping the IOException from a failed GCM registration.
 */
package com.renrilor.binder.android.gcm;

public class GcmRegistrationException extends Exception
{
    public GcmRegistrationException(Throwable cause)
    {
        super(cause);
    }
}
