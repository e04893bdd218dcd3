/*
 * Drives the app's import-from-LMS screens under Robolectric against the LmsServer that
 * StandIns.lms() gives, one server shared by every test of the class. Before each test a new LMS
 * student and a new app user are made, and the app user is signed in, since the import screens
 * assume that. Tests build activities directly, step the main looper with idle and await, and
 * check started intents, alert dialogs, list rows and the content server's library. signInToLms
 * posts the LMS login form over HTTP and hands the redirect to the login WebView's client, which
 * stores the LMS account that later screens read. After each test, lingering app threads are
 * joined and the EULA client is cleared.
 */
package com.renrilor.binder.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.renrilor.binder.android.app.ImportActivity;
import com.renrilor.binder.android.app.ImportChoiceActivity;
import com.renrilor.binder.android.app.LmsContentActivity;
import com.renrilor.binder.android.app.LmsLoginActivity;
import com.renrilor.binder.android.importing.events.EnrollmentSelectedEvent;
import com.renrilor.binder.android.rest.data.MyOrgUnitInfo;
import com.renrilor.binder.android.rest.request.MyEnrollmentsCall;
import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.ui.EnrollmentsFragment;
import com.renrilor.binder.android.ui.TableOfContentsFragment;
import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.standin.ContentServer;
import com.renrilor.standin.LmsServer;
import com.renrilor.standin.StandIns;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static com.renrilor.binder.android.Screens.await;
import static com.renrilor.binder.android.Screens.idle;
import static com.renrilor.binder.android.Screens.runServicesUntil;
import static com.renrilor.binder.android.Screens.shows;
import static com.renrilor.binder.android.Screens.submitForm;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Import from an LMS, against the LMS stand-in at https://localhost. */
@RunWith(RobolectricTestRunner.class)
public class LmsImportTest {

    /**
     * Used for both accounts of each test, the LMS student and the app's identity user, and for
     * the app sign-in in setUp.
     */
    private static final String PASSWORD = "lms password";
    /**
     * Static and started once in startStandIns, so every test of the class adds its courses,
     * modules and users to the same server; each test works through its own freshly named student.
     */
    private static LmsServer lms;

    /**
     * The LMS user name made in setUp; signInToLms posts it in the login form and the tests enroll
     * it in their courses.
     */
    private String student;
    /**
     * The id that the identity server's addUser returns, used to find this user's library on the
     * content server when checking uploads.
     */
    private String appUser;

    /**
     * Runs once for the class, before any application exists; the reset below is repeated after
     * every test as well.
     */
    @BeforeClass
    public static void startStandIns() {
        lms = StandIns.lms();
        // Each test's application starts the process-wide EULA client: a test class before this
        // one may have left its client behind.
        EulaClientManager.init((EulaClient) null);
    }

    /** The upload threads end first: one that ends later posts its sync request into the next test. */
    @After
    public void releaseProcessState() throws InterruptedException {
        // Screens.settle joins non-daemon threads named Thread-N, giving them at most 10 s in all;
        // it returns without failing if one is still running.
        Screens.settle();
        EulaClientManager.init((EulaClient) null);
    }

    /**
     * The Robolectric application of the running test, cast to the app's class so tests can reach
     * its login controller, object graph and user context store.
     */
    private static BinderApplication app() {
        return (BinderApplication) RuntimeEnvironment.getApplication();
    }

    /** A student of the LMS, who is signed in to the app, as imports need. */
    @Before
    public void setUp() throws Exception {
        // The first 8 hex characters of a random UUID make a name unlikely to clash with students
        // that earlier tests added to the shared server.
        student = "student-" + UUID.randomUUID().toString().substring(0, 8);
        lms.addUser(student, PASSWORD);
        String email = "user-" + UUID.randomUUID().toString().substring(0, 8) + "@school.test";
        appUser = StandIns.identity().addUser(email, PASSWORD, "Ada", "Lovelace");
        // Signs in to the app itself, not to the LMS; the user info shows up only later, so the
        // await below polls for it for up to 20 s.
        app()._loginController.login(email, PASSWORD);
        UserInfoState userInfo = app().getObjectGraph().get(UserInfoState.class);
        await("the sign-in", () -> userInfo.getUserInfo() != null);
    }

    /**
     * Builds ImportChoiceActivity with the extras createExtras(null) gives and runs it through
     * setup() to resumed; the 10 ms idle lets work posted during start-up run before the test
     * looks at the screen.
     */
    private static ImportChoiceActivity startImportChoice() {
        Intent intent = new Intent(app(), ImportChoiceActivity.class).putExtras(ImportChoiceActivity.createExtras(null));
        ImportChoiceActivity activity = Robolectric.buildActivity(ImportChoiceActivity.class, intent).setup().get();
        idle(10);
        return activity;
    }

    /** Types the host on the import choice screen and taps Go. */
    private static void enterHost(ImportChoiceActivity activity, String host) {
        ((EditText) activity.findViewById(R.id.edit_lms_host)).setText(host);
        activity.findViewById(R.id.button_lms_host_go).performClick();
        // The host check finishes later, so callers still await its outcome: either a started
        // LmsLoginActivity or an alert.
        idle(10);
    }

    /**
     * Compares against the resource text of messageId, polling up to 20 s for the latest alert to
     * be showing with exactly that message; dismissing it afterwards means a later call can't
     * match the same dialog, since a dismissed one is no longer showing.
     */
    private static void awaitAlertMessage(int messageId) throws Exception {
        String expected = app().getString(messageId);
        await("the alert: " + expected, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && expected.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue on each read, so the
     * one-element array keeps the intent that made the condition true; a different activity class
     * fails the equality check.
     */
    private static Intent awaitStarted(Activity activity, Class<?> next) throws Exception {
        Intent[] started = new Intent[1];
        await(next.getSimpleName(), () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * The user signs in on the LMS login page that LmsLoginActivity's WebView opened, and the page
     * redirects to the app's return URL, which the fragment's web client takes.
     */
    private LmsLoginActivity signInToLms(Intent intent) throws Exception {
        // The test relies on setup() having made the WebView load the LMS login page, whose URL is
        // read back from the shadow.
        LmsLoginActivity login = Robolectric.buildActivity(LmsLoginActivity.class, intent).setup().get();
        WebView web = login.findViewById(R.id.webViewLmsLogin);
        String returnUrl = submitLoginPage(shadowOf(web).getLastLoadedUrl(), student, PASSWORD);
        // Any redirect that isn't to the app's return scheme fails here, before the web client is
        // asked.
        assertTrue(returnUrl.startsWith("d2l-authresult://"));
        // The client is called by hand with the return URL; true means it handled the URL itself
        // instead of letting the WebView load it, and that handling is what finishes the activity
        // and stores the account.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, returnUrl));
        return login;
    }

    /**
     * For tests that skip the import choice screen: the intent carries the extras LmsLoginActivity
     * makes for LmsServer.HOST.
     */
    private LmsLoginActivity signInToLms() throws Exception {
        return signInToLms(new Intent(app(), LmsLoginActivity.class).putExtras(LmsLoginActivity.createExtras(LmsServer.HOST)));
    }

    /** As a browser: loads the login page, posts its form, and gives where the LMS redirects. */
    private static String submitLoginPage(String pageUrl, String user, String password) throws Exception {
        // Both fields are URL-encoded, so PASSWORD's space goes out as a plus: lms password
        // becomes lms+password.
        return submitForm(pageUrl, "username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
    }

    /**
     * The fragment now in frame_lms_content, which the content activity swaps between the
     * enrollments list and the table of contents.
     */
    private static Fragment shownContent(LmsContentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_lms_content);
    }

    private static void clickRow(ListView list, int position) {
        // performItemClick wants a row view, so one is made from the adapter for that position
        // rather than taken from the list's laid-out children; the 10 ms idle lets the click's
        // posted work run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle(10);
    }

    /** The stand-in is an LMS; a web site that isn't one is reported so; offline, too. */
    @Test
    public void checkHost() throws Exception {
        ImportChoiceActivity choice = startImportChoice();

        enterHost(choice, LmsServer.HOST);
        Intent login = awaitStarted(choice, LmsLoginActivity.class);
        // The extra's key is the activity's full class name followed by .EXTRA_LMS_HOST, and it
        // must hold the host typed.
        assertEquals(LmsServer.HOST, login.getStringExtra(LmsLoginActivity.class.getName() + ".EXTRA_LMS_HOST"));

        // An address other than LmsServer.HOST must end in the not-LMS alert.
        enterHost(choice, "127.0.0.1");
        awaitAlertMessage(R.string.lms_host_validation_status_not_lms);

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same host that passed above now gives the offline alert, so
        // that alert comes from the connectivity state, not from the host.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        enterHost(choice, LmsServer.HOST);
        awaitAlertMessage(R.string.lms_host_validation_status_offline);
    }

    /** Sign in through the LMS login page; the next import offers the stored account. */
    @Test
    public void signInThroughLoginPageThenComeBackToStoredAccount() throws Exception {
        ImportChoiceActivity choice = startImportChoice();
        enterHost(choice, LmsServer.HOST);
        Intent loginIntent = awaitStarted(choice, LmsLoginActivity.class);

        LmsLoginActivity login = signInToLms(loginIntent);
        // Signing in finishes the login screen with RESULT_OK and stores the LMS account, whose
        // host is checked next.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(LmsServer.HOST, app().mUserContextStore.getUserContext().getHostName());
        // Robolectric doesn't deliver results between activities by itself, so the login's
        // RESULT_OK is handed to the choice screen, which then must start the content screen.
        shadowOf(choice).receiveResult(loginIntent, Activity.RESULT_OK, null);
        awaitStarted(choice, LmsContentActivity.class);

        // A second choice screen finds the stored account: it shows the host and opens the content
        // straight from the my-school button, with no login screen.
        ImportChoiceActivity next = startImportChoice();
        View root = next.getWindow().getDecorView();
        assertTrue(shows(root, "Signed in at " + LmsServer.HOST));
        next.findViewById(R.id.button_import_from_my_school).performClick();
        awaitStarted(next, LmsContentActivity.class);
    }

    /** The user's courses come over more than one page; picking one opens its content. */
    @Test
    public void pickCourseFromEnrollmentsOverPages() throws Exception {
        // Four names against PAGE_SIZE: the assertion below guarantees the list needs more than
        // one page, so a count of 4 proves the pages were joined.
        String[] names = {"Biology", "Chemistry", "History", "Physics"};
        long last = 0;
        for (String name : names) {
            // Course codes are the first three letters upper-cased plus 101, e.g. Biology gives
            // BIO101; last keeps the id of the final course, Physics.
            last = lms.addCourse(name.substring(0, 3).toUpperCase() + "101", name);
            lms.enroll(student, last);
        }
        assertTrue(names.length > LmsServer.PAGE_SIZE);
        // One top-level module, parent 0, in Physics, so the course picked below has content.
        lms.addModule(last, 0, "Kinematics");
        signInToLms();

        // Built with no extras, the content screen opens on the enrollments list.
        LmsContentActivity content = Robolectric.buildActivity(LmsContentActivity.class).setup().get();
        EnrollmentsFragment enrollments = (EnrollmentsFragment) shownContent(content);
        await("the courses", () -> enrollments.getListAdapter() != null);
        ListView list = enrollments.getListView();
        assertEquals(names.length, list.getAdapter().getCount());
        // Row 3 is Physics, matching the names array's order.
        assertEquals("Physics", list.getAdapter().getItem(3).toString());

        // Picking a course swaps in the table of contents and sets the action bar title to the
        // course name.
        clickRow(list, 3);
        assertTrue(shownContent(content) instanceof TableOfContentsFragment);
        assertEquals("Physics", content.getSupportActionBar().getTitle());
        TableOfContentsFragment toc = (TableOfContentsFragment) shownContent(content);
        // A single module gives 2 rows in the adapter; the other tests open the module by clicking
        // row 1.
        await("the course content", () -> toc.getListAdapter() != null && toc.getListAdapter().getCount() == 2);
    }

    /** Two file topics of a module are copied and uploaded to the content server. */
    @Test
    public void importTwoFileTopicsOfAModule() throws Exception {
        long course = lms.addCourse("BIO201", "Cell biology");
        lms.enroll(student, course);
        long week = lms.addModule(course, 0, "Week 1");
        byte[] cells = pdf("Cells");
        byte[] tissues = pdf("Tissues");
        lms.addFileTopic(week, "Cells", "cells.pdf", "application/pdf", cells);
        lms.addFileTopic(week, "Tissues", "tissues.pdf", "application/pdf", tissues);
        // A link topic beside the two files; it becomes a row that can't be picked.
        lms.addLinkTopic(week, "Reading list", "https://localhost/reading");
        signInToLms();

        LmsContentActivity content = Robolectric.buildActivity(LmsContentActivity.class).setup().get();
        // Opens the course by handing the selection event straight to the activity, skipping the
        // enrollments list.
        content.onEnrollmentSelected(new EnrollmentSelectedEvent(course, "Cell biology"));
        idle(10);
        TableOfContentsFragment toc = (TableOfContentsFragment) shownContent(content);
        await("the modules", () -> toc.getListAdapter() != null && toc.getListAdapter().getCount() == 2);
        ListView list = toc.getListView();
        // Row 1 is Week 1; opening it sets the title to the module's name.
        clickRow(list, 1);
        assertEquals("Week 1", content.getSupportActionBar().getTitle());
        // Inside Week 1 there are 4 rows: one leading row, then the three topics in the order
        // added; the link topic at row 3 is disabled.
        assertEquals(4, list.getAdapter().getCount());
        assertFalse(list.getAdapter().isEnabled(3));
        // Rows 1 and 2 are the two file topics; clicking them checks both before the import button
        // is tapped.
        clickRow(list, 1);
        clickRow(list, 2);
        content.findViewById(R.id.import_topics).performClick();

        Intent importIntent = awaitStarted(content, ImportActivity.class);
        // The import screen is built from the intent the content screen started, and OK starts the
        // copy.
        ImportActivity confirm = Robolectric.buildActivity(ImportActivity.class, importIntent).setup().get();
        idle(10);
        confirm.findViewById(R.id.import_ok).performClick();

        ContentServer.Library library = StandIns.content().library(appUser);
        // The uploads run in services the app starts; runServicesUntil runs each requested service
        // through its start command and polls, up to 20 s, until both files have data on the
        // server.
        runServicesUntil(app(), new HashMap<>(), "the uploads",
                () -> uploaded(library, "Cells") != null && uploaded(library, "Tissues") != null);
        // Byte-for-byte equality with what the LMS served, and the kept PDF type, show the files
        // went across unchanged.
        assertArrayEquals(cells, uploaded(library, "Cells").data);
        assertArrayEquals(tissues, uploaded(library, "Tissues").data);
        assertEquals("application/pdf", uploaded(library, "Cells").mime);
    }

    /**
     * A small PDF-like byte array whose comment line holds the title, so each file differs:
     * pdf("Cells") gives %PDF-1.4, a line % Cells and %%EOF, in ASCII.
     */
    private static byte[] pdf(String title) {
        return ("%PDF-1.4\n% " + title + "\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
    }

    private static ContentServer.Item uploaded(ContentServer.Library library, String name) {
        // The library's lock is held while iterating its items, as the server side may add to them
        // while the test polls.
        synchronized (library) {
            for (ContentServer.Item item : library.items.values()) {
                // An item counts only once its data is set, so an entry whose bytes haven't
                // arrived is passed over; null when none matches.
                if (name.equals(item.name) && item.data != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The stored LMS account is forgotten from the menu of the import choice screen. */
    @Test
    public void forgetStoredAccountFromMenu() throws Exception {
        // Signs in first, so the choice screen opens with the stored account's section shown.
        signInToLms();
        ImportChoiceActivity choice = startImportChoice();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.import_my_school_layout).getVisibility());

        choice.findViewById(R.id.image_button_my_courses).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        // The popup's listener is called directly with the delete item, as a tap on that item
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_item_delete_stored_lms));

        assertEquals(View.GONE, choice.findViewById(R.id.import_my_school_layout).getVisibility());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.select_lms_layout).getVisibility());
        // Both the stored context and the login URL are cleared, not just the views switched.
        assertNull(app().mUserContextStore.getUserContext());
        assertNull(app().mUserContextStore.getLoginUrl());
    }

    /** Back in the content first drops the checked topics, then climbs the modules, then returns to the courses. */
    @Test
    public void backClimbsTheTableOfContentsBeforeLeavingIt() throws Exception {
        long course = lms.addCourse("GEO101", "Geology");
        lms.enroll(student, course);
        long unit = lms.addModule(course, 0, "Unit 1");
        // Week 1 sits under Unit 1, giving two levels of modules to climb back through.
        long week = lms.addModule(course, unit, "Week 1");
        lms.addFileTopic(week, "Rocks", "rocks.pdf", "application/pdf", pdf("Rocks"));
        signInToLms();
        LmsContentActivity content = Robolectric.buildActivity(LmsContentActivity.class).setup().get();
        content.onEnrollmentSelected(new EnrollmentSelectedEvent(course, "Geology"));
        idle(10);
        TableOfContentsFragment toc = (TableOfContentsFragment) shownContent(content);
        await("the modules", () -> toc.getListAdapter() != null && toc.getListAdapter().getCount() == 2);
        ListView list = toc.getListView();
        // Row 1 opens Unit 1, row 1 then opens Week 1, and row 1 there checks Rocks, which shows
        // the import bar.
        clickRow(list, 1);
        clickRow(list, 1);
        assertEquals("Week 1", content.getSupportActionBar().getTitle());
        clickRow(list, 1);
        View importBar = content.findViewById(R.id.layout_import_buttonbar);
        assertEquals(View.VISIBLE, importBar.getVisibility());

        // The first back only drops the checked topic: the bar hides while Week 1 stays open.
        content.onBackPressed();
        assertEquals(View.GONE, importBar.getVisibility());
        assertEquals("Week 1", content.getSupportActionBar().getTitle());
        content.onBackPressed();
        assertEquals("Unit 1", content.getSupportActionBar().getTitle());
        content.onBackPressed();
        assertEquals("Geology", content.getSupportActionBar().getTitle());
        // The last back leaves the table of contents; the idle lets the swap back to the
        // enrollments list finish before the check.
        content.onBackPressed();
        idle(10);
        assertTrue(shownContent(content) instanceof EnrollmentsFragment);
    }

    /** With the LMS clock an hour off, a request is refused for its time and signed again with the LMS's. */
    @Test
    public void coursesLoadWhenTheLmsClockDiffers() throws Exception {
        long course = lms.addCourse("MAT101", "Algebra");
        lms.enroll(student, course);
        signInToLms();
        // 3600 s puts the LMS clock an hour off; execute blocks on this thread and must still
        // return the one course.
        lms.setClockSkewSeconds(3600);
        try {
            List<MyOrgUnitInfo> courses = new MyEnrollmentsCall(app()).execute();
            assertEquals(1, courses.size());
            assertEquals("Algebra", courses.get(0).orgUnit.name);
        } finally {
            // Reset in finally because lms is shared by every later test of the class.
            lms.setClockSkewSeconds(0);
        }
    }
}
