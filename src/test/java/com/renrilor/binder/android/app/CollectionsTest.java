/*
 * Drives the collections screen, its edit and picker screens and the app's sync and download
 * services under Robolectric against the content server from StandIns. setUp gives each test a new
 * identity user whose library holds Maths with Algebra inside and a Notes PDF, signs that user in,
 * and waits for the authentication provider. open() then builds CollectionActivity and waits for
 * the first sync. Tests read the list's private fields by reflection, run services through
 * runServicesUntil with one instance per service class kept in services, and check both the rows
 * the list's cursor gives and the library items on the server.
 */
package com.renrilor.binder.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.EditText;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.Screens;
import com.renrilor.binder.android.authentication.LoginController;
import com.renrilor.binder.android.controller.SyncController;
import com.renrilor.binder.android.ui.ContentListFragment;
import com.renrilor.binder.android.widget.ContentAdapter;
import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.standin.ContentServer;
import com.renrilor.standin.StandIns;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.renrilor.binder.android.Screens.await;
import static com.renrilor.binder.android.Screens.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collections and sync, through the collections screen, the app's sync service and the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    private BinderApplication app;
    /**
     * Read by reflection from the application; syncUntil waits until it reports no sync running,
     * and open() until it has synced once.
     */
    private SyncController sync;
    /**
     * This test's library on the content server: tests change it directly to make server-side
     * edits, and read it to check what the app pushed.
     */
    private ContentServer.Library library;
    /**
     * One ServiceController per service class, made the first time the app starts that service and
     * given each later start in the same test.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Kept from open() so a test can pause and resume the screen.
     */
    private ActivityController<CollectionActivity> controller;
    private CollectionActivity activity;
    /**
     * Set by editScreen to the latest edit screen's controller, so a test can recreate that screen
     * as on a rotation.
     */
    private ActivityController<EditCollectionActivity> editing;

    /**
     * Runs once for the class; every test shares the servers, so setUp gives each its own user and
     * library.
     */
    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    @Before
    public void setUp() throws Exception {
        app = (BinderApplication) RuntimeEnvironment.getApplication();
        sync = field(app, "mSyncController");
        // A random UUID address gives each test its own identity user, and so its own library.
        String email = UUID.randomUUID() + "@example.com";
        String user = StandIns.identity().addUser(email, "correct horse", "Ada", "Lovelace");
        library = StandIns.content().library(user);
        // Maths is top level with colour #3C9D4E; Algebra's parent is the guid maths; Notes is a
        // top-level PDF of size 4, matching the 4 bytes of %PDF set as its data.
        library.addCollection("maths", null, "Maths", "#3C9D4E");
        library.addCollection("algebra", "maths", "Algebra", null);
        library.addDocument("notes", null, "Notes", "application/pdf", 4, ContentServer.TRANSCODE_SUCCESS).data = "%PDF".getBytes();
        LoginController login = field(app, "_loginController");
        login.login(email, "correct horse");
        // The provider is read from the login controller by reflection, so the wait is on the
        // actual authentication state rather than on a screen.
        final EdudentityAuthenticationProvider provider = field(login, "mProvider");
        await("sign-in", new Callable<Boolean>() {
            @Override public Boolean call() {
                return provider.isAuthenticated();
            }
        });
    }

    /**
     * The app's EULA client is set up once per process and croutons queue in one place for the
     * process; each test's app starts afresh.
     */
    @After
    public void tearDown() {
        EulaClientManager.init((EulaClient) null);
        Crouton.cancelAllCroutons();
    }

    /** The top level lists collections then documents; a collection opens onto its own items. */
    @Test
    public void browseAndOpenANestedCollection() throws Exception {
        open();
        assertEquals(Arrays.asList("Maths", "Notes"), rows());
        assertTrue(Screens.shows(activity.getWindow().getDecorView(), "1 collection · 0 documents"));

        // Opening Maths lists only its child Algebra and sets the title to the collection's name.
        clickRow("Maths");
        awaitRows(Arrays.asList("Algebra"));
        assertEquals("Maths", activity.getSupportActionBar().getTitle().toString());
    }

    /**
     * Pull to refresh and resuming fetch the server's changes, deletions included; a change
     * made while the server is unreachable is pushed when the network returns.
     */
    @Test
    public void syncPullsChangesAndPushesQueuedOnesWhenTheNetworkReturns() throws Exception {
        open();
        // Both changes are made on the server only; pull to refresh must add History and drop the
        // deleted Notes.
        library.addCollection("history", null, "History", null);
        library.delete(library.items.get("notes"));
        fragment().onRefresh();
        syncUntil("pull to refresh", rowsAre("History", "Maths"));

        library.addCollection("art", null, "Art", null);
        // Pausing then resuming the screen starts a sync, which must pick up Art.
        controller.pause().resume();
        syncUntil("sync on resume", rowsAre("Art", "History", "Maths"));

        // From here the app's requests to the content server fail; the finally restores
        // reachability even if a step throws, since later tests share that server.
        StandIns.content().setReachable(false);
        try {
            select("History");
            // Selecting History then tapping delete opens a confirm dialog, whose positive button
            // is pressed next.
            cab(R.id.action_content_list_delete);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The row goes from the list although the push failed, while the server still holds
            // History, as checked after the finally.
            syncUntil("failed push", rowsAre("Art", "Maths"));
        } finally {
            StandIns.content().setReachable(true);
        }
        assertFalse(library.items.get("history").deleted);

        // A connectivity broadcast makes the app push the delete it kept, now that the server
        // answers again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        syncUntil("push on reconnect", new Callable<Boolean>() {
            @Override public Boolean call() {
                return library.items.get("history").deleted;
            }
        });
    }

    /** Create a collection, then edit its name, description and colour, kept when the screen turns; a name over 64 characters is refused. */
    @Test
    public void createThenEditACollection() throws Exception {
        open();
        // The add button starts EditCollectionActivity for result; editScreen builds that screen
        // from the started intent.
        fragment().getView().findViewById(R.id.button_add_collection).performClick();
        EditCollectionActivity edit = editScreen();
        type(edit, R.id.edit_name, "Physics");
        type(edit, R.id.edit_description, "Term 1");
        edit.findViewById(R.id.image_colour_purple).performClick();
        // With a valid name, the accept menu item saves and finishes the screen.
        shadowOf(edit).clickMenuItem(R.id.action_accept);
        assertTrue(edit.isFinishing());
        syncUntil("created on the server", new Callable<Boolean>() {
            @Override public Boolean call() {
                return library.siblingNamed(null, "Physics", null) != null;
            }
        });
        final ContentServer.Item physics = library.siblingNamed(null, "Physics", null);
        assertEquals("Term 1", physics.description);
        // The colour sent is the app's collection_purple string, compared as text.
        assertEquals(edit.getString(R.string.collection_purple), physics.colour);

        select("Physics");
        cab(R.id.action_content_list_edit_collection);
        edit = editScreen();
        // An existing collection's fields fill in later, so the test waits for the name field to
        // show Physics before typing over it.
        await("the collection's fields", fieldShows(edit, R.id.edit_name, "Physics"));
        // 65 characters, one over the limit: accept keeps the screen open and sets the error on
        // the name field.
        type(edit, R.id.edit_name, repeat('x', 65));
        shadowOf(edit).clickMenuItem(R.id.action_accept);
        assertFalse(edit.isFinishing());
        assertEquals("The name can't be longer than 64 characters",
                ((EditText) edit.findViewById(R.id.edit_name)).getError().toString());

        type(edit, R.id.edit_name, "Chemistry");
        type(edit, R.id.edit_description, "Term 2");
        edit.findViewById(R.id.image_colour_pink).performClick();
        // recreate() rebuilds the edit screen as on a rotation; accepting the new instance still
        // sends Chemistry, Term 2 and pink, so they survive the rebuild.
        edit = editing.recreate().get();
        Screens.idle(100);
        shadowOf(edit).clickMenuItem(R.id.action_accept);
        assertTrue(edit.isFinishing());
        // physics is the server item fetched above, and the test relies on it changing in place
        // when the update lands.
        syncUntil("updated on the server", new Callable<Boolean>() {
            @Override public Boolean call() {
                return "Chemistry".equals(physics.name);
            }
        });
        assertEquals("Term 2", physics.description);
        assertEquals(edit.getString(R.string.collection_pink), physics.colour);
        // The renamed collection now sorts first among the rows.
        awaitRows(Arrays.asList("Chemistry", "Maths", "Notes"));
    }

    /** Items chosen in the list move into the collection picked on the select screen. */
    @Test
    public void moveItemsIntoAnotherCollection() throws Exception {
        // Added before open(), so the first sync lists History.
        library.addCollection("history", null, "History", null);
        open();
        select("Notes");
        select("History");
        cab(R.id.action_content_list_move);

        // The move action starts the picker for result; the test builds it from that intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SelectCollectionActivity picker = Robolectric.buildActivity(SelectCollectionActivity.class, request.intent).setup().get();
        StickyListHeadersListView list = (StickyListHeadersListView) picker.findViewById(R.id.collections_list);
        await("the picker's list", new Callable<Boolean>() {
            @Override public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // The collection being moved can't be chosen; Maths can.
        assertFalse(list.getAdapter().isEnabled(0));
        // Row 1 is Maths; clicking it opens Maths in the picker, which enables OK.
        list.getWrappedList().performItemClick(null, 1, 0);
        await("Maths opened in the picker", () -> picker.findViewById(R.id.select_collection_ok).isEnabled());
        picker.findViewById(R.id.select_collection_ok).performClick();
        // The picker's result is handed back by hand, as Robolectric doesn't deliver it between
        // activities.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        syncUntil("moved on the server", new Callable<Boolean>() {
            @Override public Boolean call() {
                return "maths".equals(library.items.get("notes").parentGuid)
                        && "maths".equals(library.items.get("history").parentGuid);
            }
        });
        // Both moved items leave the top level, which keeps only Maths.
        awaitRows(Arrays.asList("Maths"));
        clickRow("Maths");
        // Inside Maths the moved items join Algebra.
        awaitRows(Arrays.asList("Algebra", "History", "Notes"));
    }

    /** Deleting a collection deletes what it holds, here and on the server. */
    @Test
    public void deleteItems() throws Exception {
        open();
        // Only Maths is selected; its child Algebra must go with it.
        select("Maths");
        cab(R.id.action_content_list_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        syncUntil("deleted on the server", new Callable<Boolean>() {
            @Override public Boolean call() {
                return library.items.get("maths").deleted && library.items.get("algebra").deleted;
            }
        });
        awaitRows(Arrays.asList("Notes"));
        // The local collection table is queried by its provider URI; with Maths and Algebra
        // deleted, no collection row is left.
        Cursor c = app.getContentResolver().query(com.renrilor.binder.android.data.Provider.URI_COLLECTION,
                new String[] { "guid" }, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /** Typing in the search field narrows the list to the names that contain it. */
    @Test
    public void searchTheListByName() throws Exception {
        // A second name holding Maths; it has no data, which the search doesn't need.
        library.addDocument("mathsnotes", null, "Maths notes", "application/pdf", 4, ContentServer.TRANSCODE_SUCCESS);
        open();
        MenuItem search = field(fragment(), "mSearchMenu");
        // The query MATHS is upper case, so finding Maths and Maths notes shows the match ignores
        // case; a query matching nothing leaves no rows and shows the empty-search message.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("MATHS", false);
        awaitRows(Arrays.asList("Maths", "Maths notes"));
        ((SearchView) search.getActionView()).setQuery("zzz", false);
        awaitRows(new ArrayList<String>());
        assertTrue(Screens.shows(activity.getWindow().getDecorView(), "No item matches your search."));
    }

    /** "download all" brings every ready document that isn't on the device yet. */
    @Test
    public void downloadAllDocuments() throws Exception {
        // Slides, inside Maths, has 6 bytes of data; Draft is still transcoding and has none.
        library.addDocument("slides", "maths", "Slides", "application/pdf", 6, ContentServer.TRANSCODE_SUCCESS).data = "%PDF-1".getBytes();
        library.addDocument("draft", null, "Draft", "application/pdf", 4, ContentServer.TRANSCODE_IN_PROGRESS);
        open();
        shadowOf(activity).clickMenuItem(R.id.action_download);
        // The app's document folder, read from the activity by reflection.
        final File directory = field(activity, "docDirectory");
        // Done when both ready documents are files in the folder and the DownloadAll fragment has
        // gone.
        runServicesUntil("downloads", new Callable<Boolean>() {
            @Override public Boolean call() {
                return new File(directory, "notes.pdf").exists() && new File(directory, "slides.pdf").exists()
                        && activity.getSupportFragmentManager().findFragmentByTag("DownloadAll") == null;
            }
        });
        // Draft isn't ready, so it isn't downloaded.
        assertFalse(new File(directory, "draft.pdf").exists());
        // 1000 ms of looper time lets the crouton with the count appear.
        Screens.idle(1000);
        assertTrue(Screens.shows(activity.getWindow().getDecorView(), "2 documents downloaded"));
    }

    // ------------------------------------------------------------------ helpers

    private void open() throws Exception {
        // setup() takes the screen to resumed; the first sync must have run and filled at least
        // one row.
        controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        activity = controller.get();
        syncUntil("first sync", new Callable<Boolean>() {
            @Override public Boolean call() {
                return sync.hasEverSynced() && !rows().isEmpty();
            }
        });
    }

    private ContentListFragment fragment() {
        return (ContentListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** The names the list shows, in order. */
    private List<String> rows() {
        // Names come from the adapter's cursor, so no list layout is needed; a missing fragment,
        // view, adapter or cursor gives an empty list.
        List<String> names = new ArrayList<>();
        ContentListFragment fragment = fragment();
        if (fragment == null || fragment.getView() == null) {
            return names;
        }
        try {
            ContentAdapter adapter = field(fragment, "mAdapter");
            Cursor cursor = adapter == null ? null : adapter.getCursor();
            for (int i = 0; cursor != null && i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        } catch (Exception e) {
            // The Callable bodies that call rows() declare no checked exceptions, so reflection
            // errors are wrapped in an unchecked one.
            throw new IllegalStateException(e);
        }
        return names;
    }

    /**
     * A condition for syncUntil; List.equals compares in order, so rows must come in exactly this
     * order.
     */
    private Callable<Boolean> rowsAre(final String... names) {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                return rows().equals(Arrays.asList(names));
            }
        };
    }

    private void awaitRows(final List<String> names) throws Exception {
        await("rows " + names, new Callable<Boolean>() {
            @Override public Boolean call() {
                return rows().equals(names);
            }
        });
    }

    private StickyListHeadersListView list() throws Exception {
        return field(fragment(), "mListView");
    }

    private int position(String name) throws Exception {
        // The position adds the list's header count, since the wrapped ListView counts headers
        // among its positions; a name not shown gives indexOf's -1 plus that count.
        return rows().indexOf(name) + list().getHeaderViewsCount();
    }

    private void clickRow(String name) throws Exception {
        // Clicks on the inner ListView; the 100 ms idle lets the click's work run.
        list().getWrappedList().performItemClick(null, position(name), 0);
        Screens.idle(100);
    }

    /** Long-press selection: checks the row, which starts the list's action mode. */
    private void select(String name) throws Exception {
        list().setItemChecked(position(name), true);
    }

    /** Taps an item of the selection's action bar. */
    private void cab(int id) throws Exception {
        // The action mode and its listener are private, read by reflection; the listener is called
        // as a tap on that action bar item would.
        ActionMode mode = field(list().getWrappedList(), "mChoiceActionMode");
        AbsListView.MultiChoiceModeListener listener = field(fragment(), "mMultiChoiceListener");
        listener.onActionItemClicked(mode, mode.getMenu().findItem(id));
        Screens.idle(100);
    }

    private EditCollectionActivity editScreen() {
        // Idles first so the start request is recorded; the started intent must be for the edit
        // screen, and its controller goes into editing for recreate.
        Screens.idle(100);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditCollectionActivity.class.getName(), request.intent.getComponent().getClassName());
        editing = Robolectric.buildActivity(EditCollectionActivity.class, request.intent).setup();
        return editing.get();
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.setText(text);
    }

    private static Callable<Boolean> fieldShows(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                return text.equals(((EditText) activity.findViewById(id)).getText().toString());
            }
        };
    }

    /**
     * Builds a string of count copies of c; repeat('x', 65) gives the 65-character name.
     */
    private static String repeat(char c, int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /** Runs the sync service (and any other the app started) until the sync is over and the condition holds. */
    private void syncUntil(String what, final Callable<Boolean> condition) throws Exception {
        runServicesUntil(what, new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                // The condition is judged only when no sync is running, so a half-finished sync
                // can't satisfy it.
                return !sync.isSyncing() && condition.call();
            }
        });
    }

    /** Runs the services the app started, one instance per service, until the condition holds. */
    private void runServicesUntil(String what, Callable<Boolean> condition) throws Exception {
        // Passes this test's services map, so each service keeps one instance across calls in the
        // test.
        Screens.runServicesUntil(app, services, what, condition);
    }
}
