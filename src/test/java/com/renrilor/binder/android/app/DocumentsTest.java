package com.renrilor.binder.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.ActionMode;
import android.widget.ListView;

import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PdfFragment;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.BuildConfig;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.Screens;
import com.renrilor.binder.android.authentication.LoginController;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnCreateDocuments;
import com.renrilor.binder.android.event.OnDocumentError;
import com.renrilor.binder.android.event.OnLogin;
import com.renrilor.binder.android.event.OnSyncRequested;
import com.renrilor.binder.android.importing.AndroidSourceFile;
import com.renrilor.binder.android.importing.DocumentInfo;
import com.renrilor.binder.android.importing.ImportController;
import com.renrilor.binder.android.pdf.annotation.convert.AnnotationConverter;
import com.renrilor.binder.android.pdf.annotation.data.Annotation;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.rest.request.PutAnnotationsBody;
import com.renrilor.binder.android.service.ContentDownloadService;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.binder.android.widget.CircularPercentageView;
import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.standin.ContentDownloads;
import com.renrilor.standin.ContentServer;
import com.renrilor.standin.StandIns;
import com.squareup.otto.Subscribe;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.renrilor.binder.android.Screens.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Documents opened and shared from the collections screen, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DocumentsTest {

    private BinderApplication app;
    private ThreadAwareBus bus;
    private ContentServer.Library library;
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    /** Signs a new user in through the app's LoginController. */
    @Before
    public void signIn() throws Exception {
        app = (BinderApplication) RuntimeEnvironment.getApplication();
        bus = (ThreadAwareBus) field(field(app, "mSyncController"), "mBus");
        final String email = UUID.randomUUID() + "@example.com";
        library = StandIns.content().library(StandIns.identity().addUser(email, "password1", "Ada", "Lovelace"));
        final List<OnLogin> logins = new ArrayList<>();
        bus.register(new Object() {
            @Subscribe
            public void notify(OnLogin event) {
                logins.add(event);
            }
        });
        ((LoginController) field(app, "_loginController")).login(email, "password1");
        Screens.await("sign-in", () -> !logins.isEmpty());
    }

    /**
     * Each test's app is a new process to the app: its EULA client is made anew, and the file
     * provider reads its roots (under the test's own data directory) anew.
     */
    @After
    public void newProcess() throws Exception {
        // Closed activities stop their loaders, whose results would otherwise reach the next test.
        for (ActivityController<?> activity : activities) {
            activity.close();
        }
        EulaClientManager.init((EulaClient) null);
        final Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** A PDF of the given number of pages. */
    static byte[] pdf(int pages) {
        final List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        final StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(i + 3).append(" 0 R ");
            objects.add("<< /Type /Page /Parent 2 0 R >>");
        }
        objects.add(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " /MediaBox [0 0 200 300] >>");
        final StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        final StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(pdf.length() - xref.length()).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A PDF document on the server, synced to the device but not downloaded. */
    private ContentServer.Item document(int transcodeState, long expiry, int pageIndex) throws Exception {
        return document(transcodeState, expiry, pageIndex, null, pdf(5));
    }

    private ContentServer.Item document(int transcodeState, long expiry, int pageIndex, String format, byte[] data)
            throws Exception {
        final ContentServer.Item item = library.addDocument(UUID.randomUUID().toString(), null, "Notes",
                "application/pdf", data.length, transcodeState);
        item.format = format;
        item.data = data;
        item.expiry = expiry;
        item.pageIndex = pageIndex;
        return sync(item);
    }

    /** Syncs the device with the server until it has the document. */
    private ContentServer.Item sync(final ContentServer.Item item) throws Exception {
        bus.post(new OnSyncRequested(true));
        Screens.await("the document on the device", () -> {
            runServices();
            try (Cursor c = app.getContentResolver().query(Provider.URI_DOCUMENTS, new String[] { "guid" }, "guid = ?",
                    new String[] { item.guid }, null)) {
                return c.moveToFirst();
            }
        });
        return item;
    }

    /** Runs the services the app started, as Android would. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            final Class cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls, intent).create().handleIntent();
            } else {
                ServiceController controller = services.get(cls);
                if (controller == null) {
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(cls, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** The collections screen, showing the documents on the device. */
    private CollectionActivity collections() throws Exception {
        final ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        activities.add(controller);
        Screens.idle(100);
        return controller.get();
    }

    /** The list row of a document on the collections screen, once the list shows it. */
    private static int row(CollectionActivity collections, String guid) throws Exception {
        final ListView list = ((StickyListHeadersListView) collections.findViewById(android.R.id.list)).getWrappedList();
        final int[] row = { -1 };
        Screens.await("the row of " + guid, () -> {
            for (int position = 0; position < list.getCount(); position++) {
                final Object item = list.getItemAtPosition(position);
                if (item instanceof Cursor && guid.equals(((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("guid")))) {
                    row[0] = position;
                }
            }
            return row[0] >= 0;
        });
        return row[0];
    }

    /** Taps the document on the collections screen: its VIEW intent, of the item type, reaches DocumentActivity. */
    private ActivityController<DocumentActivity> open(String guid) throws Exception {
        final CollectionActivity collections = collections();
        final ListView list = ((StickyListHeadersListView) collections.findViewById(android.R.id.list)).getWrappedList();
        final int row = row(collections, guid);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        Screens.idle(100);
        final Intent view = started(collections, Intent.ACTION_VIEW);
        assertEquals(DocumentActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        final ActivityController<DocumentActivity> controller = Robolectric.buildActivity(DocumentActivity.class, view).setup();
        activities.add(controller);
        Screens.idle(100);
        return controller;
    }

    /** The next activity the given one started with this action (the EULA screen, say, is passed over). */
    private static Intent started(Activity activity, String action) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static Fragment shown(DocumentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** Waits until the activity shows the screen of this tag. */
    private void showing(DocumentActivity activity, String tag) throws Exception {
        Screens.await(tag, () -> {
            runServices();
            return shown(activity) != null && tag.equals(shown(activity).getTag());
        });
    }

    /** Waits for the document in the viewer and gives its PDF view. */
    private PdfFragment viewer(final DocumentActivity activity, String guid) throws Exception {
        Screens.await("the viewer", () -> {
            runServices();
            final Fragment shown = shown(activity);
            return shown.getTag().equals("Document:" + guid) && shown.getView() != null
                    && shown.getChildFragmentManager().findFragmentById(R.id.pdf_container) != null;
        });
        final PdfFragment pdf = (PdfFragment) shown(activity).getChildFragmentManager().findFragmentById(R.id.pdf_container);
        Screens.await("the document loaded", () -> pdf.getDocument() != null);
        return pdf;
    }

    /** A document not on the device (expiring next year) downloads with progress, then shows at its last page. */
    @Test
    public void downloadsWithProgressThenShowsAtTheLastPage() throws Exception {
        final ContentServer.Item item = document(ContentServer.TRANSCODE_SUCCESS,
                System.currentTimeMillis() / 1000 + 365 * 24 * 3600, 2);

        final DocumentActivity activity = open(item.guid).get();
        // The services don't run here, so the download can't end the loading screen before it is seen.
        Screens.await("Progress:" + item.guid, () -> shown(activity) != null
                && ("Progress:" + item.guid).equals(shown(activity).getTag()));
        // The ring follows the download only once the loading screen knows the document's size.
        Screens.await("the document's size", () -> (float) Screens.field(shown(activity), "mTotalSize") > 0);
        // The loading screen's ring as it stands when the document is ready: full (360 degrees).
        final List<Float> progress = new ArrayList<>();
        bus.register(new Object() {
            @Subscribe
            public void notify(ContentDownloadService.OnDocumentReady event) {
                progress.add(((CircularPercentageView) activity.findViewById(R.id.progress_download)).getPercentage());
            }
        });

        assertEquals(2, viewer(activity, item.guid).getPageIndex());
        assertEquals(Collections.singletonList(360f), progress);
    }

    /** A document the server still prepares shows "not ready". */
    @Test
    public void aDocumentStillPreparedShowsNotReady() throws Exception {
        final ContentServer.Item item = document(ContentServer.TRANSCODE_IN_PROGRESS, 0, 0);

        final DocumentActivity activity = open(item.guid).get();

        showing(activity, "NotReady:" + item.guid);
        assertTrue(Screens.shows(activity.getWindow().getDecorView(), activity.getString(R.string.message_document_not_ready)));
    }

    /** An expired document shows its expiry, and can be deleted from there. */
    @Test
    public void anExpiredDocumentShowsItsExpiryAndCanBeDeleted() throws Exception {
        final long expiry = System.currentTimeMillis() / 1000 - 3600;
        final ContentServer.Item item = document(ContentServer.TRANSCODE_SUCCESS, expiry, 0);

        final DocumentActivity activity = open(item.guid).get();
        showing(activity, "Expired:" + item.guid);
        assertTrue(Screens.shows(activity.getWindow().getDecorView(),
                SimpleDateFormat.getDateTimeInstance().format(new Date(expiry * 1000))));

        activity.findViewById(R.id.button_delete).performClick();
        Screens.await("the document deleted on the server", () -> {
            runServices();
            return item.deleted;
        });
        assertTrue(activity.isFinishing());
    }

    /** A document that isn't a PDF (imported offline) offers "open in" through the file provider. */
    @Test
    public void aDocumentThatIsNotAPdfOffersOpenIn() throws Exception {
        ((OfflineModeManager) field(field(app, "mSyncController"), "offlineManager")).enableOffline();
        final byte[] text = "Chapter one".getBytes(StandardCharsets.UTF_8);
        final File picked = new File(app.getCacheDir(), "Essay.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(text);
        }
        final String guid = UUID.randomUUID().toString();
        try (FileOutputStream out = new FileOutputStream(((ImportController) field(app, "_importController")).getLocalFile(guid))) {
            out.write(text);
        }
        bus.post(new OnCreateDocuments(Collections.singletonList(
                new DocumentInfo(guid, new AndroidSourceFile(app, Uri.fromFile(picked)), null))));
        Screens.idle(100);

        final DocumentActivity activity = open(guid).get();
        showing(activity, "Unsupported: " + guid);
        activity.findViewById(R.id.open_in).performClick();

        final Intent openIn = started(activity, Intent.ACTION_VIEW);
        assertEquals("text/plain", openIn.getType());
        assertTrue((openIn.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The Uri is the file provider's for the copy in the export directory.
        final File shared = new File(new File(app.getFilesDir(), "documents/export"), guid + ".txt");
        assertEquals(FileProvider.getUriForFile(app, BuildConfig.FILE_PROVIDER_AUTHORITY, shared), openIn.getData());
        assertArrayEquals(text, Files.readAllBytes(shared.toPath()));
    }

    /** A download that fails shows the error screen, and retry downloads the document. */
    @Test
    public void aFailedDownloadShowsTheErrorScreenAndRetryDownloads() throws Exception {
        final ContentServer.Item item = document(ContentServer.TRANSCODE_SUCCESS, 0, 0);
        ContentDownloads.dropNextDownload(item.guid);

        final DocumentActivity activity = open(item.guid).get();
        showing(activity, "Retry:" + item.guid);
        activity.findViewById(R.id.button_retry).performClick();

        viewer(activity, item.guid);
    }

    /** Leaving the viewer on page 3 stores page 3 and sends it to the server. */
    @Test
    public void leavingTheViewerStoresThePageAndSendsIt() throws Exception {
        final ContentServer.Item item = document(ContentServer.TRANSCODE_SUCCESS, 0, 0);
        final ActivityController<DocumentActivity> controller = open(item.guid);
        viewer(controller.get(), item.guid).setPageIndex(3);

        controller.pause();

        try (Cursor c = app.getContentResolver().query(Provider.URI_DOCUMENTS, new String[] { "page_index" }, "guid = ?",
                new String[] { item.guid }, null)) {
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
        }
        Screens.await("the page on the server", () -> {
            runServices();
            return item.pageIndex == 3;
        });
    }

    /** Opening a document in the viewer logs DOCUMENT_VIEW_SUCCESS with its page count. */
    @Test
    public void openingADocumentLogsItsPageCount() throws Exception {
        final ContentServer.Item item = document(ContentServer.TRANSCODE_SUCCESS, 0, 0, null, pdf(4));

        viewer(open(item.guid).get(), item.guid);

        Screens.await("the analytics event", () -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("DOCUMENT_VIEW_SUCCESS {k2=, k3=4, k4=}")));
    }

    /** A purchased document comes through the secure-content request; its key is stored for the viewer. */
    @Test
    public void aPurchasedDocumentKeepsItsKeyForTheViewer() throws Exception {
        final ContentServer.Item item = document(ContentServer.TRANSCODE_SUCCESS, 0, 1, "ebook", pdf(3));

        final DocumentActivity activity = open(item.guid).get();

        assertEquals(1, viewer(activity, item.guid).getPageIndex());
        try (Cursor c = app.getContentResolver().query(Provider.URI_DOCUMENTS, new String[] { "key" }, "guid = ?",
                new String[] { item.guid }, null)) {
            c.moveToFirst();
            assertEquals(ContentDownloads.keyOf(item.guid), c.getString(0));
        }
    }

    /** A downloaded file that the viewer can't open reaches DocumentActivity, which shows the error screen. */
    @Test
    public void aDocumentThatFailsToOpenShowsTheErrorScreen() throws Exception {
        final ContentServer.Item item = document(ContentServer.TRANSCODE_SUCCESS, 0, 0, null,
                "not a PDF".getBytes(StandardCharsets.UTF_8));

        final DocumentActivity activity = open(item.guid).get();

        showing(activity, "Error:" + item.guid);
        // The error screen stays: the viewer it replaced reports no page read, which would show the document again.
        Screens.settle();
        Screens.idle(1000);
        assertEquals("Error:" + item.guid, shown(activity).getTag());
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(log -> log.msg.startsWith("DOCUMENT_ERROR")).count());
    }

    /** An error reported for another document leaves the viewer of this one shown. */
    @Test
    public void anotherDocumentsErrorLeavesTheViewerShown() throws Exception {
        final ContentServer.Item item = document(ContentServer.TRANSCODE_SUCCESS, 0, 0);
        final DocumentActivity activity = open(item.guid).get();
        viewer(activity, item.guid);

        bus.post(new OnDocumentError(UUID.randomUUID().toString(), false, "Could not open the file"));
        // Checked as soon as the screen switch would be made: the viewer's page report on pause would bring it back.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertEquals("Document:" + item.guid, shown(activity).getTag());
    }

    /** A highlight on the first page, made on another device: stored on the server as the app converts it. */
    private void highlightOnTheServer(ContentServer.Item item) throws Exception {
        final File file = new File(app.getCacheDir(), item.guid + ".pdf");
        Files.write(file.toPath(), item.data);
        final PdfDocument document = PdfDocument.openDocument(app, Uri.fromFile(file), null);
        final HighlightAnnotation highlight = new HighlightAnnotation(0, Collections.singletonList(new RectF(20, 280, 120, 260)));
        highlight.setName(UUID.randomUUID().toString());
        highlight.setColor(0xFFFFEB3B);
        final Annotation annotation = AnnotationConverter.convert(highlight, document);
        final PutAnnotationsBody body = new PutAnnotationsBody();
        body.items = new ArrayList<>(Collections.singletonList(PutAnnotationsBody.Item.createOrUpdate(
                System.currentTimeMillis() / 1000, annotation.getId(), annotation.getAnnotationDataString())));
        final CloudPublishingService cps = (CloudPublishingService) field(field(app, "mSyncController"), "mCPS");
        assertTrue(cps.putAnnotations(item.guid, item.version, body).isSuccessful());
    }

    /** Selects the documents on the collections screen and picks "share" from the selection's actions. */
    private CollectionActivity share(String... guids) throws Exception {
        final CollectionActivity collections = collections();
        final ListView list = ((StickyListHeadersListView) collections.findViewById(android.R.id.list)).getWrappedList();
        for (String guid : guids) {
            list.setItemChecked(row(collections, guid), true);
        }
        ((ActionMode) field(list, "mChoiceActionMode")).getMenu().performIdentifierAction(R.id.action_content_list_share, 0);
        return collections;
    }

    /** Sharing two documents from the collections screen downloads them and sends them with their annotations. */
    @Test
    public void sharesTwoDocumentsWithTheirAnnotations() throws Exception {
        final ContentServer.Item first = document(ContentServer.TRANSCODE_SUCCESS, 0, 0);
        final ContentServer.Item second = document(ContentServer.TRANSCODE_SUCCESS, 0, 0);
        highlightOnTheServer(first);
        highlightOnTheServer(second);
        final CollectionActivity collections = share(first.guid, second.guid);

        Screens.await("the question about annotations", () -> {
            runServices();
            final AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            return question != null && question.isShowing();
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] sent = new Intent[1];
        Screens.await("the documents sent", () -> {
            runServices();
            return (sent[0] = started(collections, Intent.ACTION_SEND_MULTIPLE)) != null;
        });

        final List<Uri> uris = sent[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals(BuildConfig.FILE_PROVIDER_AUTHORITY, uri.getAuthority());
            final File exported = new File(new File(app.getFilesDir(), "documents/export"), uri.getLastPathSegment());
            assertTrue(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.ISO_8859_1).contains("/Subtype /Highlight"));
        }
    }

    /** A document its publisher doesn't let out is not shared: the selection is refused as a whole. */
    @Test
    public void aDocumentThatMayNotBeExportedIsNotShared() throws Exception {
        final ContentServer.Item open = document(ContentServer.TRANSCODE_SUCCESS, 0, 0);
        final ContentServer.Item kept = library.addDocument(UUID.randomUUID().toString(), null, "Kept", "application/pdf",
                10, ContentServer.TRANSCODE_SUCCESS);
        kept.drm = ContentServer.defaultDrm();
        kept.drm.addProperty("exportable", 0.0);
        sync(kept);

        final CollectionActivity collections = share(open.guid, kept.guid);

        Screens.await("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && Screens.shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                        collections.getString(R.string.share_forbidden_text)));
        assertNull(collections.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
    }
}
