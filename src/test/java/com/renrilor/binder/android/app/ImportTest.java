/*
 * Exercises importing files under Robolectric: each test signs a new user in through the app's
 * LoginController, shares files written by SharingAppProvider into ImportActivity, and runs the
 * services the app starts through Screens.runServicesUntil until provider rows, the user's content
 * library or posted notifications reach the expected state. The helpers read results back:
 * uploaded lists what the library holds, local and localState query Provider, and guid maps a
 * document name to its local guid. library is set only by signIn, so helpers that read it need
 * signIn first, and services keeps one controller per service class across the calls of one test.
 * After each test, dropEulaClient lets pending work settle, drops the EULA client and makes the
 * content server reachable again.
 */
package com.renrilor.binder.android.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.Screens;
import com.renrilor.binder.android.authentication.LoginController;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnDelete;
import com.renrilor.binder.android.event.OnSyncRequested;
import com.renrilor.binder.android.notification.NotificationType;
import com.renrilor.binder.android.rest.data.Collection;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.standin.ContentServer;
import com.renrilor.standin.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import static com.renrilor.binder.android.Screens.await;
import static com.renrilor.binder.android.Screens.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Importing files from the device, through the app's screens, controller and services. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * Shared files are written under this folder, which JUnit deletes after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private BinderApplication app;
    private File shared;
    /**
     * The signed-in user's library on the content server, set by signIn; tests change its quota
     * and items directly.
     */
    private ContentServer.Library library;
    /**
     * Keyed by service class so runServicesUntil reuses one instance of each service throughout a
     * test.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    @Before
    public void setUp() throws Exception {
        app = (BinderApplication) RuntimeEnvironment.getApplication();
        SharingAppProvider.register();
        // shared is where SharingAppProvider writes the files it shares, so a test can also delete
        // one from here.
        shared = folder.newFolder("sharing-app");
    }

    /** Sharing while signed out leads to sign-in; sharing nothing says there is nothing to add. */
    @Test
    public void sharingSignedOutOrSharingNothing() throws Exception {
        // Signed out, a shared 10-byte PDF is sent on to ImportLoggedOutActivity and
        // ImportActivity ends.
        Intent pdf = share(SharingAppProvider.share(shared, "notes.pdf", 10)).setClass(app, ImportActivity.class);
        ImportActivity signedOut = Robolectric.buildActivity(ImportActivity.class, pdf).setup().get();
        Intent next = shadowOf(signedOut).getNextStartedActivity();
        assertEquals(ImportLoggedOutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(signedOut.isFinishing());
        ImportLoggedOutActivity loggedOut = Robolectric.buildActivity(ImportLoggedOutActivity.class, next).setup().get();
        assertTrue(Screens.shows(loggedOut.getWindow().getDecorView(), "Sign in to add documents"));

        signIn();
        // A text share carries no EXTRA_STREAM, so ImportActivity has no files and goes to
        // ImportNoFilesActivity.
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello")
                .setClass(app, ImportActivity.class);
        ImportActivity nothing = Robolectric.buildActivity(ImportActivity.class, text).setup().get();
        assertEquals(ImportNoFilesActivity.class.getName(),
                shadowOf(nothing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(nothing.isFinishing());
    }

    /** Two files shared from another app go into a collection: copied, created, uploaded, ready after a sync. */
    @Test
    public void twoSharedFilesIntoACollection() throws Exception {
        signIn();
        // The collection exists only on the server until a sync brings it into the local provider,
        // which the import screen lists.
        library.addCollection("col-1", null, "Maths", null);
        sync();
        runServicesUntil("the collection", () -> local(Provider.URI_COLLECTION, null).contains("Maths"));

        // Sizes are 2048 bytes and 300 * 1024 = 307200 bytes; the latter is what uploaded reports.
        Intent intent = share(SharingAppProvider.share(shared, "notes.pdf", 2048),
                SharingAppProvider.share(shared, "slides.pdf", 300 * 1024)).setClass(app, ImportActivity.class);
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        chooseCollection(activity, "col-1");
        awaitShown(activity, "Add 2 documents to Maths?");

        activity.findViewById(R.id.import_ok).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the ordinal of their NotificationType, so the same
        // ordinal looks them up.
        int id = NotificationType.ImportNewDocumentsReady.ordinal();
        // local gives documents as name:transcode_state, so notes:0 is the notes document with
        // transcode state 0.
        runServicesUntil("both ready", () -> local(Provider.URI_DOCUMENTS, "col-1").equals(Arrays.asList("notes:0", "slides:0"))
                && shadowOf(notifications).getNotification(id) != null
                && "2 new documents are ready".equals(shadowOf(notifications).getNotification(id).extras.getString(Notification.EXTRA_TITLE)));
        assertTrue(activity.isFinishing());
        // The format is name:collection:bytes, so both documents were uploaded whole into col-1.
        assertEquals(Arrays.asList("notes:col-1:2048", "slides:col-1:307200"), uploaded());
    }

    /** The application of the next test makes its own EULA client, as a fresh process would. */
    @After
    public void dropEulaClient() throws InterruptedException {
        // Settling first lets the test's remaining work finish before the client is dropped;
        // reachability is restored because some tests turn the content server off.
        Screens.settle();
        EulaClientManager.init((EulaClient) null);
        StandIns.content().setReachable(true);
    }

    /** From the import choice, the system picker's files go into the collection. */
    @Test
    public void pickFilesWithTheSystemPicker() throws Exception {
        signIn();
        library.addCollection("col-2", null, "History", null);
        sync();
        runServicesUntil("the collection", () -> local(Provider.URI_COLLECTION, null).contains("History"));

        // The choice screen is opened with col-2 as its target, as another screen would open it.
        Intent choose = new Intent(app, ImportChoiceActivity.class).putExtras(ImportChoiceActivity.createExtras("col-2"));
        ImportChoiceActivity choice = Robolectric.buildActivity(ImportChoiceActivity.class, choose).setup().get();
        choice.findViewById(R.id.button_choose_android_import).performClick();
        Intent started = shadowOf(choice).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(choice.isFinishing());

        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, started).setup().get();
        // The import screen must ask the system picker for content, allowing several files at
        // once.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        // The picker's answer carries two files in ClipData, delivered as the result of the
        // request above.
        ClipData clip = ClipData.newRawUri("files", SharingAppProvider.share(shared, "essay.txt", 500));
        clip.addItem(new ClipData.Item(SharingAppProvider.share(shared, "map.pdf", 800)));
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
        awaitShown(activity, "Add 2 documents to History?");

        activity.findViewById(R.id.import_ok).performClick();
        runServicesUntil("both on the server", () -> uploaded().size() == 2);
        assertEquals(Arrays.asList("essay:col-2:500", "map:col-2:800"), uploaded());
    }

    /** A file of an unsupported type, one over the size limit and one that can't be read are listed as failed. */
    @Test
    public void failedFilesAreListedWithTheirReasons() throws Exception {
        signIn();
        // Four files: one valid PDF, an unsupported .zip, 301 * 1024 * 1024 = 315621376 bytes
        // (over 300 MB), and a URI whose file was never written, so it can't be read.
        Intent intent = share(SharingAppProvider.share(shared, "notes.pdf", 100),
                SharingAppProvider.share(shared, "archive.zip", 100),
                SharingAppProvider.share(shared, "lectures.pdf", 301L * 1024 * 1024),
                SharingAppProvider.uriOf(shared, "gone.pdf")).setClass(app, ImportActivity.class);
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        View screen = activity.getWindow().getDecorView();

        // Only notes.pdf can be added; with no collection chosen, the target is All Collections.
        assertTrue(Screens.shows(screen, "Add 1 of 4 documents to All Collections?"));
        // The zip and the oversize file count as not addable; the unreadable one is reported
        // separately.
        assertTrue(Screens.shows(screen, "2 documents can't be added"));
        assertTrue(Screens.shows(screen, "1 document could not be read."));
        // The failed list shows once its header is clicked.
        activity.findViewById(R.id.import_failed_files_header).performClick();
        LinearLayout failed = activity.findViewById(R.id.import_failed_files_layout);
        assertEquals(View.VISIBLE, failed.getVisibility());
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < failed.getChildCount(); i++) {
            rows.add(((TextView) failed.getChildAt(i).findViewById(R.id.failed_file_name)).getText() + ": "
                    + ((TextView) failed.getChildAt(i).findViewById(R.id.failed_file_reason)).getText());
        }
        assertEquals(Arrays.asList("archive.zip: Type not supported", "lectures.pdf: Larger than 300 MB"), rows);

        // Clicking the zip's row opens a dialog with the supported types.
        failed.getChildAt(0).performClick();
        CharSequence types = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        assertTrue(types.toString(), types.toString().contains("Documents (DOC, DOCX, PDF)"));
    }

    /** Past the quota, the upload reports it: the document waits for quota, and a notification says why. */
    @Test
    public void pastTheQuotaTheUploadReportsIt() throws Exception {
        signIn();
        // A 1000-byte quota against two files of 2048 bytes each.
        library.quota = 1000;
        Intent intent = share(SharingAppProvider.share(shared, "first.pdf", 2048),
                SharingAppProvider.share(shared, "second.pdf", 2048)).setClass(app, ImportActivity.class);
        ActivityController<ImportActivity> screen = Robolectric.buildActivity(ImportActivity.class, intent).setup();
        screen.get().findViewById(R.id.import_ok).performClick();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = NotificationType.ImportUploadsFailed.ordinal();
        runServicesUntil("the upload's report", () -> shadowOf(notifications).getNotification(id) != null
                && "NoQuota".equals(localState("second")));
        // Only first reached the server; with no collection chosen its parent is null.
        assertEquals(Arrays.asList("first:null:2048"), uploaded());
        Notification failed = shadowOf(notifications).getNotification(id);
        assertEquals("second: not enough storage space", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // With more quota, the next screen that opens retries the upload, which is then no longer listed as failed.
        Screens.settle();
        library.quota = 1 << 20;
        screen.pause().resume();
        runServicesUntil("the retried upload, no longer listed as failed",
                () -> uploaded().size() == 2 && shadowOf(notifications).getNotification(id) == null);
    }

    /** Offline, an imported file is kept on the device, in its collection. */
    @Test
    public void offlineTheFileStaysOnTheDevice() throws Exception {
        // Reaches the offline manager through private fields of the app's sync controller.
        OfflineModeManager offline = field(field(app, "mSyncController"), "offlineManager");
        offline.enableOffline();
        // With no sign-in or sync, the collection is inserted straight into the local provider so
        // it can be chosen.
        app.getContentResolver().insert(Provider.URI_COLLECTION,
                new Collection.Builder("Biology").setGuid("col-5").build().toContentValues());

        Intent intent = share(SharingAppProvider.share(shared, "cells.pdf", 4096)).setClass(app, ImportActivity.class);
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        chooseCollection(activity, "col-5");
        awaitShown(activity, "Add this document to Biology?");
        activity.findViewById(R.id.import_ok).performClick();

        runServicesUntil("the document", () -> local(Provider.URI_DOCUMENTS, "col-5").equals(Arrays.asList("cells:0")));
        // The copied file lands under files/documents with all 4096 bytes.
        File[] kept = new File(app.getFilesDir(), "documents").listFiles((dir, name) -> name.endsWith(".pdf"));
        assertEquals(1, kept.length);
        assertEquals(4096, kept[0].length());
    }

    /** A file that can't be read any more when it is copied fails alone: the other goes on, and the dialog names it, also after the screen was paused. */
    @Test
    public void aFileGoneBeforeItsCopyFailsAlone() throws Exception {
        signIn();
        Intent intent = share(SharingAppProvider.share(shared, "kept.pdf", 100),
                SharingAppProvider.share(shared, "gone.pdf", 100)).setClass(app, ImportActivity.class);
        ActivityController<ImportActivity> screen = Robolectric.buildActivity(ImportActivity.class, intent).setup();
        // Deleted after the screen has been built with it listed but before OK, so only its copy
        // fails.
        assertTrue(new File(shared, "gone.pdf").delete());
        screen.get().findViewById(R.id.import_ok).performClick();
        // Paused before the services run, so the failure is reported while the screen is not
        // resumed; it must still show after resume.
        screen.pause();

        runServicesUntil("the other one uploaded", () -> uploaded().equals(Arrays.asList("kept:null:100")));
        screen.resume();
        // The screen stays up to show which copy failed.
        assertFalse(screen.get().isFinishing());
        assertEquals("These documents could not be copied:\ngone",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification failed = shadowOf(notifications).getNotification(NotificationType.ImportCopiesFailed.ordinal());
        assertEquals("1 file could not be copied", failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /** With the quota already filled, the server refuses to create the document: it is dropped, and a notification says why. */
    @Test
    public void aFullQuotaRefusesTheCreate() throws Exception {
        signIn();
        // The quota of 1000 is already used by the 1000-byte Old notes, so creating any new
        // document is refused.
        library.quota = 1000;
        library.addDocument("doc-0", null, "Old notes", "application/pdf", 1000, ContentServer.TRANSCODE_SUCCESS);
        Intent intent = share(SharingAppProvider.share(shared, "sketch.pdf", 100)).setClass(app, ImportActivity.class);
        Robolectric.buildActivity(ImportActivity.class, intent).setup().get().findViewById(R.id.import_ok).performClick();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = NotificationType.ImportCreatesFailedNoQuota.ordinal();
        runServicesUntil("the refusal", () -> shadowOf(notifications).getNotification(id) != null);
        assertEquals("1 document not added: storage is full",
                shadowOf(notifications).getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Nothing was uploaded, and the import directory keeps only its temp entry, so the copied
        // file was removed.
        assertTrue(uploaded().isEmpty());
        assertEquals(Arrays.asList("temp"), Arrays.asList(new File(app.getDir("import", Context.MODE_PRIVATE), "files").list()));
    }

    /** A failed upload is no longer listed once its document will not be retried: its create refused, or deleted. */
    @Test
    public void aFailedUploadIsNoLongerListedOnceItsDocumentIsDroppedOrDeleted() throws Exception {
        signIn();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = NotificationType.ImportUploadsFailed.ordinal();
        // Both uploads fail while the server is unreachable; then the quota is filled and
        // connectivity is announced so they are retried.
        importWhileUnreachable("fern", "moss");
        library.quota = 1000;
        library.addDocument("doc-0", null, "Old notes", "application/pdf", 1000, ContentServer.TRANSCODE_SUCCESS);
        StandIns.content().setReachable(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runServicesUntil("both refused, none listed as failed", () -> {
            Notification refused = shadowOf(notifications).getNotification(NotificationType.ImportCreatesFailedNoQuota.ordinal());
            // Both creates must be refused and the failed-upload notification withdrawn, since
            // neither will be retried.
            return refused != null && "2 documents not added: storage is full".equals(
                    String.valueOf(refused.extras.getCharSequence(Notification.EXTRA_TITLE))) && shadowOf(notifications).getNotification(id) == null;
        });

        library.quota = 1 << 20;
        importWhileUnreachable("borehole", "core");
        // Deletes borehole through the import controller's event bus while its upload is still
        // failing.
        Screens.<ThreadAwareBus>field(field(app, "_importController"), "_eventBus").post(new OnDelete(new String[] { guid("borehole") }, 0, 1));
        StandIns.content().setReachable(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runServicesUntil("the other one uploaded, the deleted one no longer listed",
                () -> uploaded().equals(Arrays.asList("core:null:100")) && shadowOf(notifications).getNotification(id) == null);
    }

    /** A chosen collection that is not on the device is ignored: the screen stays up, ready to add the file. */
    @Test
    public void aCollectionNotOnTheDeviceLeavesTheScreenUp() throws Exception {
        signIn();
        // col-gone is never added to the provider, so the collection query finds nothing.
        Intent intent = share(SharingAppProvider.share(shared, "notes.pdf", 100)).setClass(app, ImportActivity.class)
                .putExtras(ImportActivity.createExtras("col-gone"));
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        ImportActivity.Fields collection = field(activity, "_fields");
        // Waits until the guid field's cursor is loaded, so the assertions below see the screen
        // after its query has returned.
        await("the collection's query", () -> field(collection.guid, "_cursor") != null);

        assertFalse(activity.isFinishing());
        assertTrue(Screens.shows(activity.getWindow().getDecorView(), "Add this document to"));
        assertTrue(activity.findViewById(R.id.import_ok).isEnabled());
    }

    /** Shares the files with the content server unreachable, until the first one is listed as a failed upload. */
    private void importWhileUnreachable(String... names) throws Exception {
        // With the server unreachable, the upload fails and the failure notification names the
        // first file.
        StandIns.content().setReachable(false);
        ArrayList<Uri> files = new ArrayList<>();
        for (String name : names) files.add(SharingAppProvider.share(shared, name + ".pdf", 100));
        Intent intent = share(files.toArray(new Uri[0])).setClass(app, ImportActivity.class);
        Robolectric.buildActivity(ImportActivity.class, intent).setup().get().findViewById(R.id.import_ok).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runServicesUntil("the failed upload", () -> {
            Notification failed = shadowOf(notifications).getNotification(NotificationType.ImportUploadsFailed.ordinal());
            return failed != null && (names[0] + ": no connection, will retry").equals(
                    String.valueOf(failed.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
    }

    private void signIn() throws Exception {
        // A random address makes every sign-in a new user, with its own library.
        String email = UUID.randomUUID() + "@example.com";
        String user = StandIns.identity().addUser(email, "correct horse", "Ada", "Lovelace");
        library = StandIns.content().library(user);
        // Signs in through the app's own LoginController, reached through a private field, rather
        // than through the login screen.
        LoginController login = field(app, "_loginController");
        login.login(email, "correct horse");
        final EdudentityAuthenticationProvider provider = field(login, "mProvider");
        // Polls until the authentication provider reports the user signed in.
        await("sign-in", new Callable<Boolean>() {
            @Override public Boolean call() {
                return provider.isAuthenticated();
            }
        });
    }

    /** Runs the services the app started (copy, upload, sync), one instance per service, until the condition holds. */
    private void runServicesUntil(String what, Callable<Boolean> condition) throws Exception {
        Screens.runServicesUntil(app, services, what, condition);
    }

    private void sync() throws Exception {
        // Asks for a sync on the import controller's event bus, as the app does.
        Screens.<ThreadAwareBus>field(field(app, "_importController"), "_eventBus").post(new OnSyncRequested(true));
    }

    /** Picks the target collection as SelectCollectionActivity answers. */
    private static void chooseCollection(ImportActivity activity, String guid) {
        // The click starts SelectCollectionActivity; its result is answered directly with the
        // chosen guid under the key it returns.
        activity.findViewById(R.id.import_selected_collection).performClick();
        Intent picked = new Intent().putExtra(SelectCollectionActivity.TAG + ".RESULT_COLLECTION_GUID", guid);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
    }

    private static void awaitShown(ImportActivity activity, String text) throws Exception {
        View screen = activity.getWindow().getDecorView();
        await(text, () -> Screens.shows(screen, text));
    }

    /** The documents whose file the server holds: "name:collection:bytes". */
    private ArrayList<String> uploaded() {
        ArrayList<String> stored = new ArrayList<>();
        // Reads the items under the library's monitor; items with null data are skipped, so a
        // document created without its file does not count.
        synchronized (library) {
            for (ContentServer.Item item : library.items.values()) {
                if (item.data != null) stored.add(item.name + ":" + item.parentGuid + ":" + item.data.length);
            }
        }
        return stored;
    }

    /** The local state of the document with this name (NoQuota, NoConnection …), or null. */
    private String localState(String name) {
        String guid = guid(name);
        // null when no local document has this name.
        if (guid == null) return null;
        Cursor c = app.getContentResolver().query(Provider.URI_DOCUMENTS.buildUpon().appendPath(guid).build(),
                new String[] { "local_document_state" }, null, null, null);
        // The first matching row's state, or null when there is none; the cursor is closed either
        // way.
        String state = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return state;
    }

    /** The guid of the local document with this name, or null. */
    private String guid(String name) {
        Cursor c = app.getContentResolver().query(Provider.URI_DOCUMENTS, new String[] { "guid" },
                "name = ?", new String[] { name }, null);
        String guid = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return guid;
    }

    /** The local rows in a collection: names of collections, "name:transcode state" of documents. */
    private ArrayList<String> local(Uri uri, String parentGuid) {
        ArrayList<String> rows = new ArrayList<>();
        boolean documents = uri.equals(Provider.URI_DOCUMENTS);
        // For collections the second column is guid and is not read; a null parent uses IS NULL
        // because = ? never matches NULL in SQL; rows are sorted by name, fixing the order the
        // tests assert.
        Cursor c = app.getContentResolver().query(uri, new String[] { "name", documents ? "transcode_state" : "guid" },
                parentGuid == null ? "parent_guid IS NULL" : "parent_guid = ?",
                parentGuid == null ? null : new String[] { parentGuid }, "name");
        while (c.moveToNext()) {
            rows.add(documents ? c.getString(0) + ":" + c.getInt(1) : c.getString(0));
        }
        c.close();
        return rows;
    }

    private static Intent share(Uri... uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Every share is typed as PDF, whatever the names of the files.
        intent.setType("application/pdf");
        ArrayList<Uri> list = new ArrayList<>();
        for (Uri uri : uris) list.add(uri);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        return intent;
    }
}
