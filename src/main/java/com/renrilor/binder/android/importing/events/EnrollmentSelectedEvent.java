package com.renrilor.binder.android.importing.events;

/**
 * Posted when the user selects an enrollment (course).
 */
public class EnrollmentSelectedEvent {

    public final long orgUnitId;
    public final String orgUnitName;

    /**
     * Both values are stored unchecked; orgUnitId is not validated here.
     */
    public EnrollmentSelectedEvent(final long orgUnitId, final String orgUnitName) {
        this.orgUnitId = orgUnitId;
        this.orgUnitName = orgUnitName;
    }
}
