/*
 * Listens on the application event bus for UI, sync and import events and forwards each one as a
 * named Firebase Analytics event. The constructor registers this singleton with ThreadAwareBus
 * through registerBackground, and the bus then calls the @Subscribe handlers. Each handler maps
 * its event to a name, taken from the string constants at the bottom or an inline literal, plus
 * three string values. sendEvent packs those values into a Bundle and logs it. Screen and
 * collection handlers pass getUserInfo() as the first value, while import handlers fill all three
 * slots with event data.
 */
package com.renrilor.binder.android.telemetry;

import android.content.Context;
import android.os.Bundle;

import com.renrilor.binder.android.event.OnCancelEdit;
import com.renrilor.binder.android.event.OnCollectionDescCharLimit;
import com.renrilor.binder.android.event.OnCollectionNameCharLimit;
import com.renrilor.binder.android.event.OnCollectionSearch;
import com.renrilor.binder.android.event.OnDelete;
import com.renrilor.binder.android.event.OnDocumentBackClick;
import com.renrilor.binder.android.event.OnDocumentError;
import com.renrilor.binder.android.event.OnDocumentViewSuccess;
import com.renrilor.binder.android.event.OnMove;
import com.renrilor.binder.android.event.OnSaveCollection;
import com.renrilor.binder.android.event.OnSmartZoom;
import com.renrilor.binder.android.event.OnSyncRequested;
import com.renrilor.binder.android.event.OnViewAbout;
import com.renrilor.binder.android.event.OnViewCollection;
import com.renrilor.binder.android.event.OnViewDocument;
import com.renrilor.binder.android.event.OnViewEula;
import com.renrilor.binder.android.event.OnViewLicenses;
import com.renrilor.binder.android.event.OnViewSettings;
import com.renrilor.binder.android.importing.events.CopyCompleteEvent;
import com.renrilor.binder.android.importing.events.FileImportedEvent;
import com.renrilor.binder.android.importing.events.ImportCancelledEvent;
import com.renrilor.binder.android.importing.events.ImportConfirmedEvent;
import com.renrilor.binder.android.importing.events.ImportInaccessibleFileEvent;
import com.renrilor.binder.android.importing.events.ImportOversizeFileEvent;
import com.renrilor.binder.android.importing.events.ImportUnsupportedTypeEvent;
import com.renrilor.binder.android.importing.events.LaunchImportEvent;
import com.renrilor.binder.android.importing.events.UploadCompleteEvent;
import com.renrilor.binder.android.module.ForApplication;
import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.util.StringUtils;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BinderTelemetryManager {


    private String TAG = "BinderApplication";

    /**
     * Obtained once in the constructor; sendEvent drops the event whenever this is null.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private UserInfoState _userInfoState;


    /**
     * Registers with the bus before the analytics instance is assigned; sendEvent's null check
     * covers any event delivered before that assignment.
     */
    @Inject
    public BinderTelemetryManager(UserInfoState userInfoState, ThreadAwareBus bus, @ForApplication Context applicationContext) {

        _userInfoState = userInfoState;
        bus.registerBackground(this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
    }
    
    @Subscribe
    public void collectionCreatedOrEdited(OnSaveCollection event) {
        // isEdit picks between the edited and created names, and the collection's name and GUID
        // fill the second and third values.
        sendEvent(event.isEdit ? COLLECTION_EDITED : COLLECTION_CREATED, getUserInfo(), event.collection.getName(), event.collection.getGuid());
    }

    @Subscribe
    public void collectionViewed(OnViewCollection event) {
        // A null GUID is sent as an empty string.
        sendEvent(COLLECTION_VIEWED, getUserInfo(), (event.guid != null ? event.guid : ""), "");
    }

    @Subscribe
    public void collectionCreateNameCharacterLimit(OnCollectionNameCharLimit event) {
        sendEvent(COLLECTION_NAME_CHAR_LIMIT, getUserInfo(), "", "");
    }

    @Subscribe
    public void collectionCreateDescriptionCharacterLimit(OnCollectionDescCharLimit event) {
        sendEvent(COLLECTION_DESC_CHAR_LIMIT, getUserInfo(), "", "");
    }

    @Subscribe
    public void collectionOrDocumentMoved(OnMove event) {
        // Only the number of moved items is logged, not the items themselves; for example, moving
        // 3 items sends "3".
        sendEvent(COLLECTION_DOCUMENT_MOVED, getUserInfo(), String.valueOf(event.items.length), "");
    }

    @Subscribe
    public void collectionOrDocumentDeleted(OnDelete event) {
        // String.valueOf turns the event's collections and documents fields into the second and
        // third values.
        sendEvent(COLLECTION_DOCUMENT_DELETED, getUserInfo(), String.valueOf(event.collections), String.valueOf(event.documents));
    }

    @Subscribe
    public void documentError(OnDocumentError event) {
        sendEvent(DOCUMENT_ERROR, getUserInfo(), event.guid, event.errorMessage);
    }

    @Subscribe
    public void documentViewed(OnViewDocument event) {
        sendEvent(DOCUMENT_VIEWED, getUserInfo(), "", "");
    }

    @Subscribe
    public void collectionEditCancel(OnCancelEdit event) {
        sendEvent(COLLECTION_EDIT_CANCEL, getUserInfo(), "", "");
    }

    @Subscribe
    public void searchCollection(OnCollectionSearch event) {
        sendEvent(COLLECTION_SEARCH, getUserInfo(), "", "");
    }

    @Subscribe
    public void syncRequested(OnSyncRequested event) {
        // Only forced sync requests are logged, under the pull-to-refresh name; unforced requests
        // send nothing.
        if (event.force) {
            sendEvent(PULL_TO_REFRESH, getUserInfo(), "", "");
        }
    }

    @Subscribe
    public void documentInfo(OnDocumentViewSuccess event) {
        // The page count goes in the second slot as its String.valueOf text.
        sendEvent(DOCUMENT_VIEW_SUCCESS, getUserInfo(), String.valueOf(event.pageCount), "");
    }

    @Subscribe
    public void doubleTap(OnSmartZoom event) {
        // Zoom direction only selects the event name; no other data is sent.
        if (event.isZoomedIn) {
            sendEvent(DOUBLE_TAP_OPEN, getUserInfo(), "", "");
        } else {
            sendEvent(DOUBLE_TAP_CLOSE, getUserInfo(), "", "");
        }
    }

    @Subscribe
    public void documentBackClick(OnDocumentBackClick event) {
        sendEvent(DOCUMENT_BACK_CLICK, getUserInfo(), "", "");
    }

    @Subscribe
    public void importLaunch(LaunchImportEvent event) {
        // Import events use inline name literals and no user value; here the type's name() is the
        // first value.
        sendEvent("LAUNCH_IMPORT", event.type.name(), "", "");
    }

    @Subscribe
    public void importConfirmed(ImportConfirmedEvent event) {
        // Both counts and the collection-changed flag become strings; for example, 4 successes, 1
        // failure and a changed collection send "4", "1", "true".
        sendEvent("IMPORT_CONFIRMED",
                Integer.toString(event.successfulFileCount),
                Integer.toString(event.unsuccessfulFileCount),
                Boolean.toString(event.collectionChanged));
    }

    @Subscribe
    public void importCancelled(ImportCancelledEvent event) {
        sendEvent("IMPORT_CANCELLED",
                Integer.toString(event.successfulFileCount),
                Integer.toString(event.unsuccessfulFileCount),
                "");
    }

    @Subscribe
    public void fileImported(FileImportedEvent event) {
        // The value order is size in bytes, MIME type, then source name; the MIME type passes
        // through StringUtils.emptyStringIfNull and the source name is sent as is.
        sendEvent("FILE_IMPORTED",
                Long.toString(event.file.getSizeInBytes()),
                StringUtils.emptyStringIfNull(event.file.getMimeType()),
                event.file.getSourceName());
    }

    @Subscribe
    public void importUnsupportedType(ImportUnsupportedTypeEvent event) {
        // Same value layout as fileImported: size, MIME type, source name.
        sendEvent("IMPORT_UNSUPPORTED_TYPE",
                Long.toString(event.file.getSizeInBytes()),
                StringUtils.emptyStringIfNull(event.file.getMimeType()),
                event.file.getSourceName());
    }

    @Subscribe
    public void importOversizeFile(ImportOversizeFileEvent event) {
        // Same value layout as fileImported, under the oversize name.
        sendEvent("IMPORT_OVERSIZE_FILE",
                Long.toString(event.file.getSizeInBytes()),
                StringUtils.emptyStringIfNull(event.file.getMimeType()),
                event.file.getSourceName());
    }

    @Subscribe
    public void importInaccessibleFile(ImportInaccessibleFileEvent event) {
        sendEvent("IMPORT_INACCESSIBLE_FILE", event.sourceName, "", "");
    }

    @Subscribe
    public void uploadComplete(UploadCompleteEvent event) {
        // The upload status name comes first, followed by size in bytes and duration in
        // milliseconds as decimal text.
        sendEvent("IMPORT_UPLOAD_COMPLETE",
                event.status.name(),
                Long.toString(event.sizeInBytes),
                Long.toString(event.durationMillis));
    }

    @Subscribe
    public void copyComplete(CopyCompleteEvent event) {
        // The success flag selects between two event names instead of being sent as a value; note
        // that the order here is size, source name, duration.
        sendEvent(event.success ? "IMPORT_COPY_COMPLETE" : "IMPORT_COPY_FAILED",
                Long.toString(event.sizeInBytes),
                event.sourceName,
                Long.toString(event.durationMillis));
    }

    @Subscribe
    public void settingsViewed(OnViewSettings event) {
        // Settings screens send the event name with the empty getUserInfo() value and two empty
        // strings.
        sendEvent(SETTINGS_VIEWED, getUserInfo(), "", "");
    }

    @Subscribe
    public void settingsEulaViewed(OnViewEula event) {
        sendEvent(SETTINGS_EULA_VIEWED, getUserInfo(), "", "");
    }

    @Subscribe
    public void settingsAboutViewed(OnViewAbout event) {
        sendEvent(SETTINGS_ABOUT_VIEWED, getUserInfo(), "", "");
    }

    @Subscribe
    public void settingsLicensesViewedViewed(OnViewLicenses event) {
        sendEvent(SETTINGS_LICENSES_VIEWED, getUserInfo(), "", "");
    }

    /**
     * The three values go under keys k2, k3 and k4 in order, so no value uses k1. Callers pass ""
     * for unused slots, so all three keys are always present. Without a FirebaseAnalytics instance
     * the event is silently dropped.
     */
    private void sendEvent(String name, String s1, String s2, String s3) {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("k2", s1);
        bundle.putString("k3", s2);
        bundle.putString("k4", s3);
        mFirebaseAnalytics.logEvent(name, bundle);
    }

    /**
     * Always returns an empty string, so every handler that passes it logs an empty first value.
     */
    private String getUserInfo() {
        return "";
    }

    /**
     * These names are sent as-is as Firebase Analytics event names, and several contain spaces and
     * slashes; changing one changes the name that later events are logged under.
     */
    static final String COLLECTION_CREATED = "COLLECTION CREATED";
    static final String COLLECTION_VIEWED = "COLLECTION VIEWED";
    static final String COLLECTION_NAME_CHAR_LIMIT = "COLLECTION NAME CHARACTER LIMIT REACHED";
    static final String COLLECTION_DESC_CHAR_LIMIT = "COLLECTION DESCRIPTION CHARACTER LIMIT REACHED";
    static final String COLLECTION_DOCUMENT_MOVED ="COLLECTION/DOCUMENT(s) MOVED";
    static final String COLLECTION_DOCUMENT_DELETED = "COLLECTION/DOCUMENT(s) DELETED";
    static final String DOCUMENT_ERROR = "DOCUMENT_ERROR";
    static final String DOCUMENT_VIEWED = "DOCUMENT_VIEWED";

    static final String DOCUMENT_LOADING = "DOCUMENT_LOADING";
    static final String DOCUMENT_READ = "DOCUMENT_READ";
    static final String DOCUMENT_VIEW_SUCCESS = "DOCUMENT_VIEW_SUCCESS";
    static final String COLLECTION_SEARCH = "COLLECTION SEARCH";

    static final String TIME_SPENT_IN_ACTIVITY = "TIME_SPENT_IN_ACTIVITY";

    static final String PULL_TO_REFRESH = "USER PULLED TO REFRESH";

    static final String COLLECTION_EDITED = "COLLECTION EDITED";
    static final String COLLECTION_EDIT_CANCEL = "COLLECTION EDIT CANCELLED";

    static final String DOUBLE_TAP_OPEN = "DOUBLE_TAP_OPEN";
    static final String DOUBLE_TAP_CLOSE = "DOUBLE_TAP_CLOSE";

    static final String DOCUMENT_BACK_CLICK = "DOCUMENT_BACK_CLICK";

    static final String SETTINGS_VIEWED = "SETTINGS_VIEWED";
    static final String SETTINGS_EULA_VIEWED = "SETTINGS_EULA_VIEWED";
    static final String SETTINGS_ABOUT_VIEWED = "SETTINGS_ABOUT_VIEWED";
    static final String SETTINGS_LICENSES_VIEWED = "SETTINGS_LICENSES_VIEWED";
}
