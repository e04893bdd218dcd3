package com.renrilor.binder.android.event;

/** OnSyncStart is an event object that is flagged when a sync starts
 * OnSyncStart only serves to notify listeners that a sync is about to begin
 */

public class OnSyncStart {
}
