package com.renrilor.core.eulaclient;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.renrilor.binder.android.ui.dialog.AppUpdateDialogFragment;
import com.renrilor.core.eulaclient.AppAndEulaUpdateResult.AppUpgradeStatus;
import com.renrilor.core.eulaclient.AppAndEulaUpdateResult.EulaAcceptanceState;
import com.renrilor.core.eulaclient.ui.DisplayEulaDialogFragment;
import com.renrilor.core.eulaclient.ui.DisplayMessageDialogFragment;
import com.renrilor.standin.EulaServer;
import com.renrilor.standin.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The EULA client against the EULA stand-in, with its dialogs in a bare activity (until the app's
 * start lets these run through CollectionActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EulaClientTest {

    private static final String USER = "user-1";

    private EulaServer server;
    private FragmentActivity activity;

    /** The next test's application sets up the EULA client again. */
    @After
    public void releaseProcessState() {
        EulaClientManager.init((EulaClient) null);
    }

    @Before
    public void setUp() {
        StandIns.start();
        server = StandIns.eula();
        server.reset();
        start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** A start of the app: a new client over the state the last one saved. */
    private static void start() {
        start(com.renrilor.binder.android.Config.Eula.HOST);
    }

    private static void start(String host) {
        EulaClientManager.init((EulaClient) null);
        EulaClientManager.init(RuntimeEnvironment.getApplication(), host, "BinderCollections", new int[] {1, 8, 0},
                "binder-eula", "1", "<p>The EULA.</p>", "January 1, 2026", "en_US");
    }

    /** Runs a check and waits for its broadcast. */
    private static AppAndEulaUpdateResult check(String userId) {
        final AppAndEulaUpdateResult[] result = new AppAndEulaUpdateResult[1];
        EulaClientReceiver receiver = new EulaClientReceiver() {
            @Override protected void onAppAndEulaUpdateCheckComplete(AppAndEulaUpdateResult r, String u) {
                result[0] = r;
            }
        };
        receiver.register(RuntimeEnvironment.getApplication());
        EulaClientManager.getEulaClient().launchAppAndEulaUpdatesCheck(userId);
        awaitBroadcast(result);
        receiver.deregister(RuntimeEnvironment.getApplication());
        return result[0];
    }

    /** Waits for the sync that a dialog's button starts, then checks again. */
    private static AppAndEulaUpdateResult syncThenCheck(String userId, Runnable click) {
        final AppAndEulaUpdateResult[] result = new AppAndEulaUpdateResult[1];
        EulaClientReceiver receiver = new EulaClientReceiver() {
            @Override protected void onAppAndEulaUpdateCheckComplete(AppAndEulaUpdateResult r, String u) {
                result[0] = r;
            }
        };
        receiver.register(RuntimeEnvironment.getApplication());
        click.run();
        awaitBroadcast(result);
        receiver.deregister(RuntimeEnvironment.getApplication());
        return check(userId);
    }

    private static void awaitBroadcast(Object[] result) {
        long deadline = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no check result broadcast", result[0]);
    }

    private <T extends DialogFragment> T show(T dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void click(DialogFragment dialog, int buttonId) {
        dialog.getView().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstSignInShowsEulaAndAcceptanceHoldsAfterRestart() {
        AppAndEulaUpdateResult first = check(USER);
        assertEquals(EulaAcceptanceState.None, first.eulaAcceptanceState);
        assertTrue(first.actionRequired());

        final DisplayEulaDialogFragment eula = show(DisplayEulaDialogFragment.createInstance(USER));
        WebView text = (WebView) eula.getView().findViewById(com.renrilor.android.appservices.R.id.webViewEula);
        assertEquals("<p>The EULA.</p>", shadowOf(text).getLastLoadDataWithBaseURL().data);

        AppAndEulaUpdateResult accepted = syncThenCheck(USER, new Runnable() {
            @Override public void run() { click(eula, com.renrilor.android.appservices.R.id.buttonAcceptEula); }
        });
        assertEquals(EulaAcceptanceState.AcceptedExplicitly, accepted.eulaAcceptanceState);
        assertFalse(accepted.actionPossible());

        start();
        assertFalse(EulaClientManager.getEulaClient().getCurrentResult(USER).actionRequired());
        assertFalse(check(USER).actionPossible());
    }

    @Test
    public void rejectedEulaIsAskedAgain() {
        check(USER);
        final DisplayEulaDialogFragment eula = show(DisplayEulaDialogFragment.createInstance(USER));

        AppAndEulaUpdateResult rejected = syncThenCheck(USER, new Runnable() {
            @Override public void run() { click(eula, com.renrilor.android.appservices.R.id.buttonRejectEula); }
        });

        assertEquals(EulaAcceptanceState.Rejected, rejected.eulaAcceptanceState);
        start();
        assertTrue(EulaClientManager.getEulaClient().getCurrentResult(USER).actionRequired());
    }

    @Test
    public void requiredVersionOffersOnlyUpdateOrExit() {
        server.setUpgradeState("1.8", EulaServer.REQUIRED);

        AppAndEulaUpdateResult result = check(USER);

        assertEquals(AppUpgradeStatus.Required, result.appUpgradeStatus);
        assertNotNull(result.appUpgradeUrl);
        AlertDialog dialog = (AlertDialog) show(AppUpdateDialogFragment.createInstance(result.appUpgradeStatus)).getDialog();
        assertEquals("Update now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void optionalUpdatePutOffUntilNextStart() {
        server.setUpgradeState("1.8.0", EulaServer.OPTIONAL);
        server.setUpgradeState("1.7", EulaServer.REQUIRED);
        AppAndEulaUpdateResult result = check(USER);
        assertEquals(AppUpgradeStatus.Optional, result.appUpgradeStatus);

        AlertDialog dialog = (AlertDialog) show(AppUpdateDialogFragment.createInstance(result.appUpgradeStatus)).getDialog();
        assertEquals("Update later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AppUpgradeStatus.None, check(USER).appUpgradeStatus);
        start();
        assertEquals(AppUpgradeStatus.Optional, check(USER).appUpgradeStatus);
    }

    @Test
    public void dismissedMessageStaysAwayRemindLaterComesBackNextStart() {
        server.addMessage(7, "Maintenance", "<p>Down on Sunday.</p>");
        server.addMessage(8, "New", "<p>Notes can be shared.</p>");
        AppAndEulaUpdateResult result = check(USER);
        assertEquals(2, result.appMessages.size());

        click(show(DisplayMessageDialogFragment.createInstance(result.appMessages.get(0))),
                com.renrilor.android.appservices.R.id.buttonDismiss);
        click(show(DisplayMessageDialogFragment.createInstance(result.appMessages.get(1))),
                com.renrilor.android.appservices.R.id.buttonRemindLater);
        assertTrue(check(USER).appMessages.isEmpty());

        start();
        AppAndEulaUpdateResult next = check(USER);
        assertEquals(1, next.appMessages.size());
        assertEquals(8, next.appMessages.get(0).id);
    }

    /** An acceptance made while the service can't be reached counts at once and reaches it later. */
    @Test
    public void acceptanceWhileOfflineIsKeptAndSentLater() {
        EulaServer gone = new EulaServer();
        gone.stop();
        start(gone.url());
        EulaClientManager.getEulaClient().acceptEula(USER);
        assertEquals(EulaAcceptanceState.AcceptedExplicitly, check(USER).eulaAcceptanceState);

        start();
        check(USER);
        // on a new device (no saved state) the service's answer alone says it
        RuntimeEnvironment.getApplication().getSharedPreferences(EulaClientState.class.getName() + ".BinderCollections", 0)
                .edit().clear().commit();
        start();
        assertEquals(EulaAcceptanceState.AcceptedExplicitly, check(USER).eulaAcceptanceState);
    }
}
