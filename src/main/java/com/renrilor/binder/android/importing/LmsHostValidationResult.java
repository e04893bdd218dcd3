/*
 * Pairs a checked LMS host string with the validation status it received. Both fields are fixed at
 * construction.
 */
package com.renrilor.binder.android.importing;

public class LmsHostValidationResult
{
    public final String lmsHost;
    public final LmsHostValidationStatus status;

    public LmsHostValidationResult(String lmsHost, LmsHostValidationStatus status)
    {
        this.lmsHost = lmsHost;
        this.status = status;
    }
}
