package com.renrilor.binder.android.importing.events;

/**
 * Posted when the user selects a stored LMS account.
 */
public class StoredLmsAccountSelectedEvent {
}
