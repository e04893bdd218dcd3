package com.renrilor.binder.android.app;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.Screens;
import com.renrilor.binder.android.authentication.LoginController;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnSyncRequested;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import static com.renrilor.binder.android.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Importing files from the device, through the app's screens, controller and services. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private BinderApplication app;
    private File shared;
    private ContentServer.Library library;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    @Before
    public void setUp() throws Exception {
        app = (BinderApplication) RuntimeEnvironment.getApplication();
        SharingAppProvider.register();
        shared = folder.newFolder("sharing-app");
    }

    /** Job 6: sharing while signed out leads to sign-in; sharing nothing says there is nothing to add. */
    @Test
    public void sharingSignedOutOrSharingNothing() throws Exception {
        Intent pdf = share(SharingAppProvider.share(shared, "notes.pdf", 10)).setClass(app, ImportActivity.class);
        ImportActivity signedOut = Robolectric.buildActivity(ImportActivity.class, pdf).setup().get();
        Intent next = shadowOf(signedOut).getNextStartedActivity();
        assertEquals(ImportLoggedOutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(signedOut.isFinishing());
        ImportLoggedOutActivity loggedOut = Robolectric.buildActivity(ImportLoggedOutActivity.class, next).setup().get();
        assertTrue(Screens.shows(loggedOut.getWindow().getDecorView(), "Sign in to add documents"));

        signIn();
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello")
                .setClass(app, ImportActivity.class);
        ImportActivity nothing = Robolectric.buildActivity(ImportActivity.class, text).setup().get();
        assertEquals(ImportNoFilesActivity.class.getName(),
                shadowOf(nothing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(nothing.isFinishing());
    }

    /** Job 1: two files shared from another app go into a collection: copied, created, uploaded, ready after a sync. */
    @Test
    public void twoSharedFilesIntoACollection() throws Exception {
        signIn();
        library.addCollection("col-1", null, "Maths", null);
        sync();
        runServicesUntil("the collection", () -> local(Provider.URI_COLLECTION, null).contains("Maths"));

        Intent intent = share(SharingAppProvider.share(shared, "notes.pdf", 2048),
                SharingAppProvider.share(shared, "slides.pdf", 300 * 1024)).setClass(app, ImportActivity.class);
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        activity.findViewById(R.id.import_selected_collection).performClick();
        Intent picked = new Intent().putExtra(SelectCollectionActivity.TAG + ".RESULT_COLLECTION_GUID", "col-1");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
        final View screen = activity.getWindow().getDecorView();
        await("the collection's name", () -> Screens.shows(screen, "Add 2 documents to Maths?"));

        activity.findViewById(R.id.import_ok).performClick();
        runServicesUntil("both ready", () -> local(Provider.URI_DOCUMENTS, "col-1").equals(Arrays.asList("notes:0", "slides:0")));
        assertTrue(activity.isFinishing());
        ArrayList<String> stored = new ArrayList<>();
        for (ContentServer.Item item : library.items.values()) {
            if (item.data != null) stored.add(item.name + ":" + item.parentGuid + ":" + item.data.length);
        }
        assertEquals(Arrays.asList("notes:col-1:2048", "slides:col-1:307200"), stored);
    }

    /** The application of the next test makes its own EULA client, as a fresh process would. */
    @After
    public void dropEulaClient() {
        EulaClientManager.init((EulaClient) null);
    }

    private void signIn() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        String user = StandIns.identity().addUser(email, "correct horse", "Ada", "Lovelace");
        library = StandIns.content().library(user);
        LoginController login = field(app, "_loginController");
        login.login(email, "correct horse");
        final EdudentityAuthenticationProvider provider = field(login, "mProvider");
        await("sign-in", new Callable<Boolean>() {
            @Override public Boolean call() {
                return provider.isAuthenticated();
            }
        });
    }

    /** A field of one of the app's objects, such as what the object graph injected into it. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object holder, String name) throws Exception {
        for (Class<?> type = holder.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(holder);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Runs the services the app started (copy, upload, sync), one instance per service, until the condition holds. */
    private void runServicesUntil(String what, final Callable<Boolean> condition) throws Exception {
        await(what, new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                Intent started;
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                    ServiceController<? extends Service> service = services.get(type);
                    if (service == null) {
                        service = Robolectric.buildService(type, started).create();
                        services.put(type, service);
                    }
                    service.withIntent(started).startCommand(0, 0);
                }
                return condition.call();
            }
        });
    }

    private void sync() throws Exception {
        this.<ThreadAwareBus>field(field(app, "_importController"), "_eventBus").post(new OnSyncRequested(true));
    }

    /** The local rows in a collection: names of collections, "name:transcode state" of documents. */
    private ArrayList<String> local(Uri uri, String parentGuid) {
        ArrayList<String> rows = new ArrayList<>();
        boolean documents = uri.equals(Provider.URI_DOCUMENTS);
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
        intent.setType("application/pdf");
        ArrayList<Uri> list = new ArrayList<>();
        for (Uri uri : uris) list.add(uri);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        return intent;
    }
}
