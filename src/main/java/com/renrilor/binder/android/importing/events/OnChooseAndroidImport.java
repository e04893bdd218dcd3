package com.renrilor.binder.android.importing.events;

/**
 * Posted when the user indicates that they want to launch import (eg by tapping the "Import" button
 * or FAB).
 */
public class OnChooseAndroidImport {
}
