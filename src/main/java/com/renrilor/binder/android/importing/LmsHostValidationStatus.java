/*
 * Lists the outcomes of validating an LMS host. Each outcome, Success included, is tied to a
 * string resource id for its message.
 */
package com.renrilor.binder.android.importing;

import com.renrilor.binder.android.R;

public enum LmsHostValidationStatus
{
    Success(R.string.lms_host_validation_status_success),
    ManageExtensibilityOff(R.string.lms_host_validation_status_manage_extensibility_off),
    UnsupportedLms(R.string.lms_host_validation_status_unsupported),
    NotLms(R.string.lms_host_validation_status_not_lms),
    NetworkError(R.string.lms_host_validation_status_network_error),
    Offline(R.string.lms_host_validation_status_offline),
    MalformedHost(R.string.lms_host_validation_status_malformed);

    /**
     * This is an Android string resource id, so it must be looked up in resources to get the text.
     */
    public final int errorMessageResId;

    LmsHostValidationStatus(int errorMessageResId)
    {
        this.errorMessageResId = errorMessageResId;
    }
}
