/*
 * Checks the settings screen: the cloud quota line, resetting help, the about pages, sign-out, the
 * offline switch and offline mode. Most tests first sign in a new user through the login screen
 * and then build SettingsActivity with a null intent. The offline-switch test opens settings from
 * the collections menu instead, so that the settings result can be handed back to that screen. The
 * quota test sets the user's library on the content server directly, to control what a quota fetch
 * returns.
 */
package com.renrilor.binder.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.importing.QuotaManager;
import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;
import com.renrilor.binder.android.ui.SettingsAboutFragment;
import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.standin.ContentServer;
import com.renrilor.standin.StandIns;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import static com.renrilor.binder.android.Screens.await;
import static com.renrilor.binder.android.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, reached signed in against the stand-ins as the collections menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static final String PASSWORD = "correct horse";

    /**
     * JUnit makes a new instance for each test, so this reads the application Robolectric created
     * for that test.
     */
    private final BinderApplication app = (BinderApplication) RuntimeEnvironment.getApplication();
    /**
     * Kept so that tests can read mProvider and mOfflineModeManager on the login activity after
     * other screens change them.
     */
    private LoginActivity login;
    /** What the login screen started once signed in: the collections. */
    private Intent collectionsIntent;

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
        // Also cleared before the first test, not only after each one.
        EulaClientManager.init((EulaClient) null);
    }

    /** The EULA client and the crouton queue are one per process; each test has its own app. */
    @After
    public void releaseProcessState() {
        EulaClientManager.init((EulaClient) null);
        Crouton.cancelAllCroutons();
    }

    /** Signs a new user in on the login screen; gives the user's library at the content stand-in. */
    private ContentServer.Library signIn() throws Exception {
        String email = "settings-" + UUID.randomUUID().toString().substring(0, 8) + "@school.test";
        // addUser returns the user's id, which is used below to find that user's library on the
        // content server.
        String user = StandIns.identity().addUser(email, PASSWORD, "Ada", "Lovelace");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicked directly with no enabled check; idle(100) lets the sign-in form replace the
        // carousel before its fields are filled.
        login.findViewById(R.id.button_login).performClick();
        idle(100);
        ((EditText) login.findViewById(R.id.edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(PASSWORD);
        login.findViewById(R.id.login_button_login).performClick();
        await("the sign-in", login::isFinishing);
        // Saved so the offline-switch test can build the collections screen this sign-in started.
        collectionsIntent = shadowOf(login).getNextStartedActivity();
        return StandIns.content().library(user);
    }

    private static SettingsActivity openSettings(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle(100);
        return settings;
    }

    private static void clickAndConfirm(Activity activity, int row) {
        activity.findViewById(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheQuotaUsedOfTheCapacityAsTheServerReportsIt() throws Exception {
        ContentServer.Library library = signIn();
        // Long shifts are needed because 2 << 30 overflows int. 2L << 30 is 2,147,483,648 bytes,
        // shown as "2.00 GB", and 512L << 20 is 536,870,912 bytes, shown as "512 MB". 512 of 2048
        // MB gives 25.0%.
        library.quota = 2L << 30;
        library.addDocument("doc-1", null, "Notes", "application/pdf", 512L << 20, ContentServer.TRANSCODE_SUCCESS);
        // An activity's resume fetches the quota; the screen shows what the last fetch cached.
        QuotaManager quotas = openSettings(null).mQuotaManager;
        // The first settings instance only starts the fetch, so a second instance below is built
        // to render the cached quota.
        await("the quota", () -> quotas.getCachedQuota() != null && quotas.getCachedQuota().getUsedBytes() > 0);

        SettingsActivity settings = openSettings(null);

        assertEquals("512 MB of 2.00 GB used (25.0%)",
                ((TextView) settings.findViewById(R.id.cloud_description)).getText().toString());
    }

    /** Before any quota is cached: nothing used of nothing shows as 0.0%. */
    @Test
    public void showsZeroPercentBeforeAnyQuotaIsCached() throws Exception {
        signIn();

        SettingsActivity settings = openSettings(null);

        assertEquals("0 B of 0 B used (0.0%)",
                ((TextView) settings.findViewById(R.id.cloud_description)).getText().toString());
    }

    @Test
    public void resetHelpShowsTheTutorialsAgain() throws Exception {
        signIn();
        SettingsActivity settings = openSettings(null);
        OnboardingSaveUtil onboarding = settings.mOnBoardingSaveUtil;
        onboarding.setHighlightOnboadingCompleted();
        // The flags are set first, so the reset has both of them to clear; the method names are
        // used as they stand.
        onboarding.setNoteOnboadingCompleted();

        clickAndConfirm(settings, R.id.settings_reset_help);

        assertFalse(onboarding.isHighlightOnboardingCompleted());
        assertFalse(onboarding.isNoteOnboardingCompleted());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTermsPrivacyAndLicences() throws Exception {
        signIn();
        SettingsActivity settings = openSettings(null);
        settings.findViewById(R.id.settings_about).performClick();
        idle(100);
        // Clicking about puts SettingsAboutFragment into frame_settings, which the links below
        // belong to.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.frame_settings) instanceof SettingsAboutFragment);
        assertEquals("Version 1.8.0", ((TextView) settings.findViewById(R.id.about_version)).getText().toString());

        assertEquals("http://legal.example/terms-of-use/", openedPage(settings, R.id.about_terms));
        assertEquals("http://legal.example/privacy-statement/", openedPage(settings, R.id.about_private_policy));
        assertEquals("file:///android_asset/licenses.html", openedPage(settings, R.id.about_open_source));
        // read() returns -1 at the end of the stream, so a value above 0 means the asset holds at
        // least one byte and the first one is not zero.
        assertTrue(app.getAssets().open("licenses.html").read() > 0);
    }

    /** Clicks a link of the about screen; gives the URL the web view was handed, then goes back. */
    private static String openedPage(SettingsActivity settings, int link) {
        settings.findViewById(link).performClick();
        idle(100);
        // The link's page loads into webViewEula, and the shadow gives back the last URL handed to
        // it.
        String url = shadowOf((WebView) settings.findViewById(R.id.webViewEula)).getLastLoadedUrl();
        // Popping back restores the about screen, so the next link's view can be found.
        settings.getSupportFragmentManager().popBackStackImmediate();
        return url;
    }

    @Test
    public void signOutReturnsToLogin() throws Exception {
        signIn();
        SettingsActivity settings = openSettings(null);

        clickAndConfirm(settings, R.id.settings_sign_out);

        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The login activity's mProvider reports no authentication after sign-out from settings,
        // as in the login tests.
        assertFalse(login.mProvider.isAuthenticated());
    }

    /** Online: the switch row stays hidden, yet confirming the switch goes offline and rebuilds the collections. */
    @Test
    public void switchingToOfflineRecreatesTheCollections() throws Exception {
        signIn();
        CollectionActivity collections = Robolectric.buildActivity(CollectionActivity.class, collectionsIntent).setup().get();
        idle(100);
        // Opening settings from the collections menu gives the intent the result is returned to.
        shadowOf(collections).clickMenuItem(R.id.action_settings);
        Intent settingsIntent = shadowOf(collections).getNextStartedActivity();
        SettingsActivity settings = openSettings(settingsIntent);
        // The offline row is hidden, yet performClick still runs its listener and opens the
        // confirmation.
        assertEquals(View.GONE, visibility(settings, R.id.settings_offline));
        assertEquals(View.VISIBLE, visibility(settings, R.id.settings_sign_out));

        clickAndConfirm(settings, R.id.settings_offline);

        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra("SettingsActivity.OfflineSwitch", false));
        // The offline state is read through the login activity's mOfflineModeManager, so the
        // switch in settings reaches it.
        assertTrue(login.mOfflineModeManager.isOffline());
        // Handing the result back makes the collections screen finish and start a new
        // CollectionActivity.
        shadowOf(collections).receiveResult(settingsIntent, Activity.RESULT_OK, result);
        assertTrue(collections.isFinishing());
        assertEquals(CollectionActivity.class.getName(), shadowOf(collections).getNextStartedActivity().getComponent().getClassName());
    }

    /** Offline mode: no sign-out, switch or cloud rows. */
    @Test
    public void offlineModeHidesSignOutAndCloud() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Starting offline signs no one in before settings opens.
        login.findViewById(R.id.button_start_now).performClick();
        await("the offline start", login::isFinishing);

        SettingsActivity settings = openSettings(null);

        // None of the three account rows may show offline, while reset help stays visible.
        for (int id : new int[] {R.id.settings_sign_out, R.id.settings_offline, R.id.settings_cloud}) {
            assertEquals(View.GONE, visibility(settings, id));
        }
        assertEquals(View.VISIBLE, visibility(settings, R.id.settings_reset_help));
    }
}
