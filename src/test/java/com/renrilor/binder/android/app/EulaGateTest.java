/*
 * Drives the EULA and app-update gate end to end under Robolectric: each test signs a new user in
 * through LoginActivity, builds the CollectionActivity it starts, and waits for that screen's EULA
 * check either to start EulaActivity or to broadcast that it is complete. The dialogs EulaActivity
 * shows are then clicked, and finish hands its result code back to the collections and decodes it
 * as an EulaSyncExitStatus. The fields carry the current controllers, the intent that started
 * EulaActivity and the checked flag between helpers, so eulaActivity must follow signIn or
 * openCollections, and finish must follow eulaActivity. restart rebuilds the EULA client so a test
 * can check what a new launch still remembers.
 */
package com.renrilor.binder.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;

import com.renrilor.binder.android.Config;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.Screens;
import com.renrilor.binder.android.ui.EulaSyncFragment.EulaSyncExitStatus;
import com.renrilor.binder.android.ui.dialog.AppUpdateDialogFragment;
import com.renrilor.core.eulaclient.AppAndEulaUpdateResult;
import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.core.eulaclient.EulaClientReceiver;
import com.renrilor.core.eulaclient.ui.DisplayEulaDialogFragment;
import com.renrilor.core.eulaclient.ui.DisplayMessageDialogFragment;
import com.renrilor.standin.EulaServer;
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
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The EULA and app-version gate as a user meets it: signed in, CollectionActivity's EulaCheckFragment
 * opens EulaActivity when the EULA client says so, and acts on how EulaActivity ends.
 */
@RunWith(RobolectricTestRunner.class)
public class EulaGateTest {

    /**
     * Static, so it keeps counting across the tests of one run; with the nanoTime suffix it gives
     * each sign-in an address no earlier test has registered.
     */
    private static int sUsers;

    private EulaServer server;
    private ActivityController<CollectionActivity> collectionsController;
    private CollectionActivity collections;
    private ActivityController<EulaActivity> eulaController;
    /**
     * Set by eulaActivity and read by finish, which must return EulaActivity's result against this
     * same request intent.
     */
    private ShadowActivity.IntentForResult eulaIntent;
    /** Set when a EULA check ends. */
    private boolean checked;
    /**
     * Registered in setUp so that a check which ends without starting EulaActivity still ends
     * eulaActivity's wait, through checked.
     */
    private final EulaClientReceiver checks = new EulaClientReceiver() {
        @Override protected void onAppAndEulaUpdateCheckComplete(AppAndEulaUpdateResult result, String userId) {
            checked = true;
        }
    };

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    @Before
    public void setUp() {
        server = StandIns.eula();
        // The EULA server keeps upgrade states and messages between tests, so each test starts
        // from a reset one.
        server.reset();
        checks.register(RuntimeEnvironment.getApplication());
    }

    /**
     * Each test's application makes the EULA client; static state would carry it into the next
     * test, whose application could then not make its own.
     */
    @After
    public void tearDown() {
        checks.deregister(RuntimeEnvironment.getApplication());
        EulaClientManager.init((EulaClient) null);
    }

    /** Signs a new user in through the login screen and opens the collections it goes on to. */
    private void signIn() throws Exception {
        // The first call gives an address of the form eula1-<nanoTime>@example.com.
        String email = "eula" + (++sUsers) + "-" + System.nanoTime() + "@example.com";
        StandIns.identity().addUser(email, "password1", "Erin", "Ulam");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first click and the idle come before the credential fields are filled;
        // login_button_login then submits them.
        login.findViewById(R.id.button_login).performClick();
        Screens.idle(100);
        ((EditText) login.findViewById(R.id.edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText("password1");
        login.findViewById(R.id.login_button_login).performClick();
        // A one-element array lets the polling lambda hand back what it found, since a lambda
        // cannot assign a local variable.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        Screens.await("the collections", () -> (next[0] = nextStarted(login)) != null);
        openCollections(next[0].intent);
    }

    /** The next activity that the app started (Robolectric keeps two lists of the starts, latest first). */
    private static ShadowActivity.IntentForResult nextStarted(Activity any) {
        ShadowActivity shadow = shadowOf(any);
        // Each of Robolectric's two lists is consumed separately; popping the plain list as well
        // keeps it in step, so a later getNextStartedActivity does not return this same start
        // again.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started != null) {
            shadow.getNextStartedActivity();
        }
        return started;
    }

    /** Opens the collections (closing any open before), as a new launch of the screen would. */
    private void openCollections(Intent intent) {
        if (collectionsController != null) {
            // Tearing down the previous screen first keeps only one CollectionActivity alive, so
            // only the new one's EULA check and starts are observed.
            collectionsController.pause().stop().destroy();
        }
        // Cleared before the new screen is built, or a completion left from an earlier check would
        // end the next wait at once.
        checked = false;
        collectionsController = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
        collections = collectionsController.get();
    }

    /**
     * Waits for the collections' EULA check and gives the EulaActivity it opened, or null if the
     * check ended without one. The collections are paused while it shows, as under Android.
     */
    private EulaActivity eulaActivity() throws Exception {
        // Stops at whichever comes first: a recorded start, or the completion broadcast; with only
        // the broadcast, eulaIntent stays null.
        Screens.await("the EULA check", () -> (eulaIntent = nextStarted(collections)) != null || checked);
        if (eulaIntent == null) {
            return null;
        }
        assertEquals(EulaActivity.class.getName(), eulaIntent.intent.getComponent().getClassName());
        // Pausing before EulaActivity is built matches Android's order, in which the starting
        // screen pauses before the started one resumes.
        collectionsController.pause();
        eulaController = Robolectric.buildActivity(EulaActivity.class, eulaIntent.intent).setup();
        return eulaController.get();
    }

    /**
     * Waits until a fragment with this tag is attached and its Dialog is showing, then returns it
     * cast to the type the caller asks for; the array is created as DialogFragment[], which is why
     * the cast is unchecked.
     */
    private static <T extends DialogFragment> T dialog(EulaActivity eula, String tag) throws Exception {
        @SuppressWarnings("unchecked")
        T[] dialog = (T[]) new DialogFragment[1];
        Screens.await(tag, () -> (dialog[0] = (T) eula.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing());
        return dialog[0];
    }

    /**
     * Idles afterwards so the click's handlers and any dialog they open have run before the caller
     * goes on.
     */
    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        Screens.idle(100);
    }

    /** EulaActivity has ended: the collections get its result and come back, as under Android. */
    private EulaSyncExitStatus finish(EulaActivity eula) {
        // EulaActivity must already have ended itself; the result code is read before its
        // controller is destroyed.
        assertTrue(eula.isFinishing());
        int result = shadowOf(eula).getResultCode();
        eulaController.pause().stop().destroy();
        // Cleared before the collections get the result, since resuming them can start a new check
        // that a following eulaActivity must wait for.
        checked = false;
        shadowOf(collections).receiveResult(eulaIntent.intent, result, null);
        // A screen that finished on the result (for example on sign-out) is not resumed.
        if (!collections.isFinishing()) {
            collectionsController.resume();
        }
        Screens.idle(100);
        // The result code is taken as an ordinal of EulaSyncExitStatus; a code outside its range
        // throws ArrayIndexOutOfBoundsException.
        return EulaSyncExitStatus.values()[result];
    }

    /** A new start of the app: a new EULA client over the state the last one saved. */
    private static void restart() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first lets the second init build a new client from the app's EULA resources;
        // only what the previous client saved carries over.
        EulaClientManager.init((EulaClient) null);
        EulaClientManager.init(app, Config.Eula.HOST, Config.Eula.APP_NAME, new int[] {1, 8, 0},
                app.getString(R.string.com_renrilor_binder_eula_id), app.getString(R.string.com_renrilor_binder_eula_version),
                app.getString(R.string.com_renrilor_binder_eula_text), app.getString(R.string.com_renrilor_binder_eula_effective_date),
                app.getResources().getConfiguration().locale.toString());
    }

    /** Signed out: the collections closed for the login screen, which stays rather than going on. */
    private void assertSignedOut() {
        assertTrue(collections.isFinishing());
        Intent loginScreen = null;
        // Drains every start the collections made, keeping the last one for LoginActivity.
        for (ShadowActivity.IntentForResult started; (started = nextStarted(collections)) != null; ) {
            if (LoginActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                loginScreen = started.intent;
            }
        }
        assertNotNull(loginScreen);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginScreen).setup().get();
        // A login screen that goes on by itself would finish here.
        assertFalse(login.isFinishing());
    }

    @Test
    public void firstSignInShowsEulaAndAcceptingItHoldsAfterRestart() throws Exception {
        signIn();
        EulaActivity eula = eulaActivity();
        DialogFragment dialog = dialog(eula, DisplayEulaDialogFragment.FRAGMENT_TAG);
        WebView text = (WebView) dialog.getDialog().findViewById(R.id.webViewEula);
        // The dialog's WebView must have been loaded with the app's own EULA text resource.
        assertEquals(eula.getString(R.string.com_renrilor_binder_eula_text), shadowOf(text).getLastLoadDataWithBaseURL().data);

        click(dialog, R.id.buttonAcceptEula);

        assertEquals(EulaSyncExitStatus.ProceedIntoApp, finish(eula));
        assertFalse(collections.isFinishing());
        // null here means the check, run again after resuming, ended without starting
        // EulaActivity.
        assertNull(eulaActivity());
        restart();
        // After a restart the reopened collections must not ask again, so acceptance was saved.
        openCollections(collections.getIntent());
        assertNull(eulaActivity());
    }

    @Test
    public void rejectingEulaSignsOut() throws Exception {
        signIn();
        EulaActivity eula = eulaActivity();

        click(dialog(eula, DisplayEulaDialogFragment.FRAGMENT_TAG), R.id.buttonRejectEula);

        assertEquals(EulaSyncExitStatus.RejectEula, finish(eula));
        assertSignedOut();
    }

    @Test
    public void requiredUpdateOffersOnlyUpdateOrExit() throws Exception {
        // A required upgrade for version 1.8, which the gate must show before the EULA.
        server.setUpgradeState("1.8", EulaServer.REQUIRED);
        signIn();
        EulaActivity eula = eulaActivity();

        AlertDialog dialog = (AlertDialog) dialog(eula, AppUpdateDialogFragment.FRAGMENT_TAG).getDialog();
        assertEquals(eula.getString(R.string.com_d2l_eulaclient_button_update_now), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(eula.getString(R.string.com_d2l_eulaclient_button_exit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // With a required update there is no third button, so the update cannot be put off.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle(100);

        assertEquals(EulaSyncExitStatus.RejectRequiredAppUpdate, finish(eula));
        assertSignedOut();
    }

    @Test
    public void optionalUpdateCanBePutOff() throws Exception {
        server.setUpgradeState("1.8", EulaServer.OPTIONAL);
        signIn();
        EulaActivity eula = eulaActivity();

        AlertDialog dialog = (AlertDialog) dialog(eula, AppUpdateDialogFragment.FRAGMENT_TAG).getDialog();
        // For an optional update the negative button is the put-off choice, after which the EULA
        // is still shown.
        assertEquals(eula.getString(R.string.com_d2l_eulaclient_button_update_later), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle(100);
        click(dialog(eula, DisplayEulaDialogFragment.FRAGMENT_TAG), R.id.buttonAcceptEula);

        assertEquals(EulaSyncExitStatus.ProceedIntoApp, finish(eula));
        assertNull(eulaActivity());
    }

    @Test
    public void dismissedMessageStaysAwayRemindLaterComesBackNextStart() throws Exception {
        // Two messages, ids 7 and 8, shown in that order after the EULA is accepted.
        server.addMessage(7, "Maintenance", "<p>Down on Sunday.</p>");
        server.addMessage(8, "Sharing", "<p>Notes can be shared.</p>");
        signIn();
        EulaActivity eula = eulaActivity();
        click(dialog(eula, DisplayEulaDialogFragment.FRAGMENT_TAG), R.id.buttonAcceptEula);

        DialogFragment first = dialog(eula, DisplayMessageDialogFragment.FRAGMENT_TAG);
        WebView text = (WebView) first.getDialog().findViewById(R.id.webViewMessageBroadcast);
        assertEquals("<p>Down on Sunday.</p>", shadowOf(text).getLastLoadDataWithBaseURL().data);
        // The first message is dismissed and the second is put off; only the one put off may come
        // back.
        click(first, R.id.buttonDismiss);
        DialogFragment second = dialog(eula, DisplayMessageDialogFragment.FRAGMENT_TAG);
        click(second, R.id.buttonRemindLater);
        assertEquals(EulaSyncExitStatus.ProceedIntoApp, finish(eula));

        // In the same run, neither message brings EulaActivity back.
        assertNull(eulaActivity());
        restart();
        openCollections(collections.getIntent());
        eula = eulaActivity();
        text = (WebView) dialog(eula, DisplayMessageDialogFragment.FRAGMENT_TAG).getDialog().findViewById(R.id.webViewMessageBroadcast);
        // After a restart only the message put off is shown again.
        assertEquals("<p>Notes can be shared.</p>", shadowOf(text).getLastLoadDataWithBaseURL().data);
    }
}
