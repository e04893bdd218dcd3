/*
 * Drives the account library's dialogs, set up by EdudentityManager.init against an
 * IdentityServer, inside a FragmentActivity built by Robolectric. Each test starts a flow from the
 * AppContext, waits with Screens.await for a dialog to appear under its fragment tag, fills
 * EditTexts by id and clicks buttons. It then waits for a toast that starts with an expected
 * prefix. Results are checked on the server's user record or by signing in again. The dialogs and
 * their network calls finish asynchronously, so every check on them goes through await, not a
 * direct read.
 */
package com.renrilor.android.edudentity;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrilor.standin.IdentityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.renrilor.binder.android.Screens.await;
import static com.renrilor.binder.android.Screens.submitForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account library's dialogs, started by EdudentityManager.init, against the identity stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountDialogsTest {
    private static final String EMAIL = "ada@example.com";

    private IdentityServer server;
    private AppContext appContext;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        server = new IdentityServer("app-id", "app-key");
        server.addUser(EMAIL, "password-1", "Ada", "Lovelace");
        EdudentityManager.init(RuntimeEnvironment.getApplication(), "app-id", "app-key",
                server.url().substring("http://".length()), false, true);
        appContext = EdudentityManager.getAppContext();
        // The activity is built and taken through setup before any dialog is launched into it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until a fragment with the tag is attached, then returns it; the cast expects each tag
     * used to name a DialogFragment.
     */
    private DialogFragment dialog(String tag) throws Exception {
        await(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The id is looked up in this dialog's own view, so two dialogs can share ids such as
     * buttonChangePassword.
     */
    private static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getView().findViewById(id)).setText(text);
    }

    private static void awaitToast(String start) throws Exception {
        // valueOf turns a missing toast into the text null, so the check fails quietly until a
        // toast appears instead of throwing; only the prefix is compared.
        await("toast " + start, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
    }

    /**
     * Opens the interactive login dialog and fills both fields without submitting, so each caller
     * picks which button to press.
     */
    private DialogFragment loginDialog(String password) throws Exception {
        appContext.launchInteractiveUserLogin(activity);
        DialogFragment login = dialog("edudentity login dialog");
        type(login, R.id.editEmail, EMAIL);
        type(login, R.id.editPassword, password);
        return login;
    }

    /** New terms are loaded into the dialog and accepted there. */
    @Test
    public void readsAndAcceptsTermsOfService() throws Exception {
        // The user is signed in through the task, without the dialog, so the terms dialog has a
        // signed-in user.
        appContext.getLoginWithUserCredentialsTask(EMAIL, "password-1").execute();
        server.publishTermsOfService("<p>Terms, second edition</p>", "2026-12-01T00:00:00.000Z");
        appContext.launchTermsOfService(activity);
        DialogFragment terms = dialog("edudentity terms of service dialog");
        View accept = terms.getView().findViewById(R.id.buttonAcceptTermsOfService);
        // The accept button is enabled once the terms have loaded, and that is the signal waited
        // for.
        await("terms loaded", accept::isEnabled);
        // Only the label's prefix is checked, so the date's format doesn't matter.
        assertTrue(((TextView) terms.getView().findViewById(R.id.textViewDatePublished)).getText().toString().startsWith("Published: "));
        accept.performClick();
        awaitToast("Terms of service accepted");
        assertTrue(server.user(EMAIL).acceptedTermsOfService);
    }

    /** Terms published without a date still load into the dialog and can be accepted. */
    @Test
    public void acceptsTermsOfServiceWithoutPublicationDate() throws Exception {
        appContext.getLoginWithUserCredentialsTask(EMAIL, "password-1").execute();
        // A null publication date is the case under test: the dialog must still load and enable
        // accept.
        server.publishTermsOfService("<p>Terms, undated edition</p>", null);
        appContext.launchTermsOfService(activity);
        DialogFragment terms = dialog("edudentity terms of service dialog");
        View accept = terms.getView().findViewById(R.id.buttonAcceptTermsOfService);
        await("terms loaded", accept::isEnabled);
        accept.performClick();
        awaitToast("Terms of service accepted");
        assertTrue(server.user(EMAIL).acceptedTermsOfService);
    }

    /** A mismatched confirmation is refused; a matching one changes the password, which then signs in. */
    @Test
    public void changesPassword() throws Exception {
        // The change-password button on the login dialog opens the change dialog; the login is
        // never submitted.
        loginDialog("password-1").getView().findViewById(R.id.buttonChangePassword).performClick();
        DialogFragment change = dialog("Edudentity Change Password Dialog");
        type(change, R.id.editTextNewPassword, "password-2");
        type(change, R.id.editTextConfirmPassword, "password-3");
        change.getView().findViewById(R.id.buttonChangePassword).performClick();
        // The mismatch is refused before the password changes: the server still holds the old one.
        awaitToast("The passwords do not match");
        assertEquals("password-1", server.user(EMAIL).password);

        // Only the confirmation is retyped; the new-password field still holds password-2.
        type(change, R.id.editTextConfirmPassword, "password-2");
        change.getView().findViewById(R.id.buttonChangePassword).performClick();
        awaitToast("Your password has been changed");
        // Logout clears the session before signing in again with the new password; a non-null
        // result counts as success.
        appContext.logout();
        assertNotNull(appContext.getLoginWithUserCredentialsTask(EMAIL, "password-2").execute());
    }

    /** A wrong password shows the server's message; the right one signs in and closes the dialog. */
    @Test
    public void signsInThroughLoginDialog() throws Exception {
        DialogFragment login = loginDialog("wrong-password");
        login.getView().findViewById(R.id.buttonLogin).performClick();
        // The toast shows the server's message after a fixed prefix.
        awaitToast("Login Failed: The email address or password is incorrect.");
        // A failed login leaves the dialog open, so the same dialog is retried.
        assertTrue(login.isAdded());

        type(login, R.id.editPassword, "password-1");
        login.getView().findViewById(R.id.buttonLogin).performClick();
        // Success needs both a user context and the dialog gone from the activity.
        await("signed in", () -> appContext.getUserContext() != null && !login.isAdded());
        assertEquals("Ada Lovelace", appContext.getUserContext().userInfo().getFullName());
    }

    /** The mailed code and a security question's answer set a new password, which signs in. */
    @Test
    public void resetsPasswordWithCodeAndSecurityQuestion() throws Exception {
        // The user gets two security questions; the dialog later selects position 1, and the
        // answer is typed in lower case against the stored Rex, which the test expects to be
        // accepted.
        server.user(EMAIL).securityQuestions.put("Favourite colour?", "blue");
        server.user(EMAIL).securityQuestions.put("First pet?", "Rex");
        // The password field is left empty; only the forgot-password button is used here.
        loginDialog("").getView().findViewById(R.id.buttonForgotPassword).performClick();
        DialogFragment code = dialog("Edudentity Password Reset Code Dialog");
        // The newest mail to the user carries the code: everything after code= in its body is
        // typed in as the code.
        List<IdentityServer.Mail> mails = server.mailsTo(EMAIL);
        String body = mails.get(mails.size() - 1).body;
        type(code, R.id.editPasswordResetCode, body.substring(body.indexOf("code=") + 5));
        code.getView().findViewById(R.id.buttonPasswordResetCodeNext).performClick();

        DialogFragment reset = dialog("Edudentity Change Password Dialog");
        ((Spinner) reset.getView().findViewById(R.id.spinnerQuestion)).setSelection(1);
        // The answer goes with the question selected at position 1 just above.
        type(reset, R.id.editTextAnswer, "rex");
        type(reset, R.id.editTextNewPassword, "password-9");
        type(reset, R.id.editTextConfirmPassword, "password-9");
        reset.getView().findViewById(R.id.buttonChangePassword).performClick();
        awaitToast("Your password has been reset");
        appContext.logout();
        assertNotNull(appContext.getLoginWithUserCredentialsTask(EMAIL, "password-9").execute());
    }

    /** The sign-up page in NewAccountActivity's WebView creates the account and closes it. */
    @Test
    public void createsAccountThroughWebPage() throws Exception {
        // On setup the activity loads its sign-up page into the WebView, and the test reads back
        // the URL it loaded.
        NewAccountActivity newAccount = Robolectric.buildActivity(NewAccountActivity.class).setup().get();
        WebView web = newAccount.findViewById(R.id.webView);
        String pageUrl = shadowOf(web).getLastLoadedUrl();
        // The form fields are posted to that page; the returned location is then handed to the
        // WebView's client.
        String location = submitForm(pageUrl,
                "email=grace%40example.com&firstname=Grace&lastname=Hopper&password=password-5&accepttos=on");
        // Calling the client's override directly acts as the WebView following that location,
        // which must finish the activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
        assertTrue(newAccount.isFinishing());
        // The account now exists on the server under the submitted first and last names.
        assertEquals("Grace Hopper", server.user("grace@example.com").fullName());
    }
}
