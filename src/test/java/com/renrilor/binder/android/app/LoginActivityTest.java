/*
 * Drives the login screen under Robolectric against the identity server from StandIns, which
 * starts once for the class and is shared by every test. The tests cover the entry carousel, email
 * sign-in, a wrong password, sign-up, the password length check, password reset, the offline start
 * and sign-out. Each test builds a fresh LoginActivity and acts through typed text and view
 * clicks. It lets queued work run with idle, or waits with await, before asserting on the fragment
 * in frame_content, the next started intent, the application's object graph and the stored account
 * preferences. Each test that needs an account registers a new random email, so accounts never
 * clash on the shared server.
 */
package com.renrilor.binder.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.ui.EdudentityLoginFragment;
import com.renrilor.binder.android.ui.EntryPagerFragment;
import com.renrilor.binder.android.ui.ForgotPasswordFragment;
import com.renrilor.binder.android.ui.SignUpFragment;
import com.renrilor.binder.android.ui.headless.LogoutFragment;
import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.standin.IdentityServer;
import com.renrilor.standin.StandIns;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.UUID;

import static com.renrilor.binder.android.Screens.await;
import static com.renrilor.binder.android.Screens.idle;
import static com.renrilor.binder.android.Screens.runServicesUntil;
import static com.renrilor.binder.android.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The same constant is registered with addUser and typed into the forms, so a sign-in matches
     * only when both use it. At 13 characters it also passes the eight-character minimum that the
     * sign-up test relies on.
     */
    private static final String PASSWORD = "correct horse";
    /** AuthenticationModule's file for the stored account. */
    private static final String ACCOUNT_PREFERENCES =
            "com.renrilor.binder.android.module.AuthenticationModule.Preferences.Account";

    @BeforeClass
    public static void startStandIns() {
        // Because this runs once per class, all tests share the same servers, and each test
        // creates its own account instead of expecting an empty server.
        StandIns.start();
    }

    /**
     * Android starts the EULA client once per process, and its crouton queue outlives a test's
     * activities; here each test has an application of its own.
     */
    @After
    public void releaseProcessState() {
        EulaClientManager.init((EulaClient) null);
        Crouton.cancelAllCroutons();
    }

    private static IdentityServer identity() {
        return StandIns.identity();
    }

    private static String newEmail() {
        return "user-" + UUID.randomUUID().toString().substring(0, 8) + "@school.test";
    }

    private LoginActivity startLogin() {
        // setup() takes the activity through create, start and resume. Then idle lets the work
        // those steps posted run before a test looks at the views.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(10);
        return activity;
    }

    private static View view(LoginActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    private static void click(LoginActivity activity, int id) {
        // Android's performClick fires the listener even on a disabled view, so this check stops a
        // test from passing by pressing a button a user could not press. The message names the
        // id's entry, for example "enabled: login_button_login".
        assertTrue("enabled: " + activity.getResources().getResourceEntryName(id), view(activity, id).isEnabled());
        view(activity, id).performClick();
        idle(10);
    }

    private static Object shownFragment(LoginActivity activity) {
        // Tests tell which step of the flow is on screen by the type of the fragment in
        // frame_content, such as EntryPagerFragment at start and EdudentityLoginFragment after the
        // login button.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    private void openLoginForm(LoginActivity activity) {
        click(activity, R.id.button_login);
        // Checking the form is shown here means that a later type() call on edit_username fails on
        // the assertion, not on a missing view.
        assertTrue(shownFragment(activity) instanceof EdudentityLoginFragment);
    }

    /** The activity went on to the collections screen, and that screen stays open. */
    private static CollectionActivity assertReachedCollections(LoginActivity activity) throws Exception {
        // Sign-in finishes asynchronously, so this waits for the login screen to finish before
        // reading the intent it started.
        await("the collections screen", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not launch the started activity itself, so the collections screen is
        // built from that same intent. This shows the intent carries enough to open it, and after
        // idle it must still be open.
        CollectionActivity collections = Robolectric.buildActivity(CollectionActivity.class, next).setup().get();
        idle(100);
        assertFalse(collections.isFinishing());
        return collections;
    }

    private void signIn(LoginActivity activity, String email, String password) {
        openLoginForm(activity);
        type(activity, R.id.edit_username, email);
        type(activity, R.id.edit_password, password);
        // Going through click() means the submit button must have been enabled by the two filled
        // fields.
        click(activity, R.id.login_button_login);
    }

    private static BinderApplication app() {
        return (BinderApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void appStartsOnTheEntryCarousel() {
        LoginActivity activity = startLogin();

        // The carousel text is checked as a literal, while the two button labels come from string
        // resources.
        assertTrue(shownFragment(activity) instanceof EntryPagerFragment);
        View root = activity.getWindow().getDecorView();
        assertTrue(shows(root, "Your documents"));
        assertTrue(shows(root, activity.getString(R.string.entry_button_login)));
        assertTrue(shows(root, activity.getString(R.string.entry_button_start_now)));
    }

    @Test
    public void signInWithEmailAndPasswordReachesCollections() throws Exception {
        String email = newEmail();
        identity().addUser(email, PASSWORD, "Ada", "Lovelace");
        LoginActivity activity = startLogin();

        signIn(activity, email, PASSWORD);

        assertReachedCollections(activity);
        assertTrue(activity.mProvider.isAuthenticated());
        // The email must match in UserInfoState from the application's object graph, not only on
        // the activity, so sign-in must have stored the user there.
        assertEquals(email, app().getObjectGraph().get(UserInfoState.class).getUserInfo().getEmail());
    }

    @Test
    public void wrongPasswordShowsItsError() throws Exception {
        String email = newEmail();
        identity().addUser(email, PASSWORD, "Ada", "Lovelace");
        LoginActivity activity = startLogin();

        signIn(activity, email, "not the password");

        View root = activity.getWindow().getDecorView();
        // The error is matched as literal text. After the failure the activity stays open and the
        // password field is emptied.
        await("the sign-in error", () -> shows(root, "The email address or password is incorrect."));
        assertFalse(activity.isFinishing());
        assertEquals("", ((EditText) view(activity, R.id.edit_password)).getText().toString());
    }

    @Test
    public void createAnAccountAndArriveSignedIn() throws Exception {
        String email = newEmail();
        LoginActivity activity = startLogin();
        // Sign-up is reached through the options menu, which clickMenuItem routes to the
        // activity's menu handling.
        shadowOf(activity).clickMenuItem(R.id.action_sign_up);
        idle(10);
        assertTrue(shownFragment(activity) instanceof SignUpFragment);

        type(activity, R.id.edit_first_name, "Grace");
        type(activity, R.id.edit_last_name, "Hopper");
        type(activity, R.id.edit_email, email);
        type(activity, R.id.edit_password, PASSWORD);
        type(activity, R.id.edit_password_confirmation, PASSWORD);
        // The terms box is toggled directly. button_login is also the sign-up form's submit id, so
        // click() checks that the filled form enabled it.
        view(activity, R.id.check_tos).performClick();
        click(activity, R.id.button_login);

        CollectionActivity collections = assertReachedCollections(activity);
        assertNotNull(identity().user(email));
        // identity().user(email) being non-null shows the account now exists on the server. The
        // stored name is the first and last names joined by a space: "Grace" and "Hopper" give
        // "Grace Hopper".
        assertEquals("Grace Hopper", app().getObjectGraph().get(UserInfoState.class).getUserInfo().getUserName());
        // Nothing has changed yet on the content server; the first sync still counts as one.
        View root = collections.getWindow().getDecorView();
        // Runs the application's services with an empty map until the empty-list text appears in
        // the collections window.
        runServicesUntil(app(), new HashMap<>(), "the empty collections",
                () -> shows(root, collections.getString(R.string.content_list_empty)));
    }

    @Test
    public void passwordShorterThanEightShowsItsError() {
        LoginActivity activity = startLogin();
        shadowOf(activity).clickMenuItem(R.id.action_sign_up);
        idle(10);

        EditText password = (EditText) view(activity, R.id.edit_password);
        // The length check fires on focus change. The password field takes focus, gets the
        // five-character "short", and then loses focus to the confirmation field. The error and
        // the disabled submit are asserted without idle, so the check has already run when focus
        // moves.
        password.requestFocus();
        password.setText("short");
        view(activity, R.id.edit_password_confirmation).requestFocus();

        assertEquals(activity.getString(R.string.error_password_length), String.valueOf(password.getError()));
        assertFalse(view(activity, R.id.button_login).isEnabled());
    }

    @Test
    public void askForAPasswordResetMailsALink() throws Exception {
        String email = newEmail();
        identity().addUser(email, PASSWORD, "Ada", "Lovelace");
        LoginActivity activity = startLogin();
        openLoginForm(activity);
        type(activity, R.id.edit_username, email);
        // The address typed on the sign-in form is carried over into the forgot-password form's
        // edit_email, as the next assertion checks.
        click(activity, R.id.text_forgot_password);
        assertTrue(shownFragment(activity) instanceof ForgotPasswordFragment);
        assertEquals(email, ((EditText) view(activity, R.id.edit_email)).getText().toString());

        click(activity, R.id.button_reset_password);

        await("the sign-in form again", () -> shownFragment(activity) instanceof EdudentityLoginFragment);
        // Exactly one mail must reach the address on the identity server, so the reset request is
        // sent once.
        assertEquals(1, identity().mailsTo(email).size());
        View root = activity.getWindow().getDecorView();
        await("the confirmation", () -> shows(root, activity.getString(R.string.login_password_reset_sent)));
    }

    @Test
    public void passwordResetForAnUnknownEmailShowsItsError() throws Exception {
        LoginActivity activity = startLogin();
        openLoginForm(activity);
        click(activity, R.id.text_forgot_password);
        // This address was never registered. The error shows and the flow stays on the
        // forgot-password form instead of going back.
        type(activity, R.id.edit_email, newEmail());

        click(activity, R.id.button_reset_password);

        View root = activity.getWindow().getDecorView();
        await("the unknown-email error", () -> shows(root, activity.getString(R.string.error_no_account_with_email_exists)));
        assertTrue(shownFragment(activity) instanceof ForgotPasswordFragment);
    }

    @Test
    public void startOfflineFromTheCarouselReachesCollections() throws Exception {
        LoginActivity activity = startLogin();

        // No account is created or typed in; the start-now button alone must lead to the
        // collections.
        click(activity, R.id.button_start_now);

        assertReachedCollections(activity);
    }

    @Test
    public void signOutReturnsToLoginWithTheStoredAccountCleared() throws Exception {
        String email = newEmail();
        identity().addUser(email, PASSWORD, "Ada", "Lovelace");
        LoginActivity activity = startLogin();
        signIn(activity, email, PASSWORD);
        CollectionActivity collections = assertReachedCollections(activity);
        SharedPreferences stored = app().getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_PRIVATE);
        // The file is read through the same application that signed in, and it must hold entries
        // before logout.
        assertFalse(stored.getAll().isEmpty());

        LogoutFragment logout = null;
        // The loop keeps the last LogoutFragment attached to the collections screen. If none is
        // attached, logout stays null and the call below throws.
        for (Fragment fragment : collections.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LogoutFragment) {
                logout = (LogoutFragment) fragment;
            }
        }
        logout.logout();
        idle(10);

        // Logout finishes the collections screen and starts LoginActivity.
        assertTrue(collections.isFinishing());
        Intent next = shadowOf(collections).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(stored.getAll().isEmpty());
        // Logout happened on the collections screen, yet the first login activity's mProvider now
        // reports no authentication, so the provider's state is shared across activities.
        assertFalse(activity.mProvider.isAuthenticated());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // A login screen built from the logout intent starts on the carousel again.
        assertTrue(shownFragment(login) instanceof EntryPagerFragment);
    }
}
