package com.renrilor.core.eulaclient;

import android.app.Application;

import com.renrilor.binder.android.Screens;
import com.renrilor.core.eulaclient.AppAndEulaUpdateResult.AppUpgradeStatus;
import com.renrilor.core.eulaclient.AppAndEulaUpdateResult.EulaAcceptanceState;
import com.renrilor.standin.EulaServer;
import com.renrilor.standin.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The EULA client's saved state when the service can't be reached, against the EULA stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EulaClientTest {

    private static final String USER = "user-1";

    private String unreachable;

    /** The next test's application sets up the EULA client again. */
    @After
    public void releaseProcessState() {
        EulaClientManager.init((EulaClient) null);
    }

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.eula().reset();
        EulaServer gone = new EulaServer();
        gone.stop();
        unreachable = gone.url();
    }

    @After
    public void tearDown() {
        EulaClientManager.init((EulaClient) null);
    }

    /** A start of the app at this version, talking to this host, over the state saved before. */
    private static void start(String host, int... version) {
        EulaClientManager.init((EulaClient) null);
        EulaClientManager.init(RuntimeEnvironment.getApplication(), host, "BinderCollections", version,
                "binder-eula", "1", "<p>The EULA.</p>", "January 1, 2026", "en_US");
    }

    private static String host() {
        return com.renrilor.binder.android.Config.Eula.HOST;
    }

    /** Runs a check and gives the result it broadcasts. */
    private static AppAndEulaUpdateResult check() throws Exception {
        final AppAndEulaUpdateResult[] result = new AppAndEulaUpdateResult[1];
        EulaClientReceiver receiver = new EulaClientReceiver() {
            @Override protected void onAppAndEulaUpdateCheckComplete(AppAndEulaUpdateResult r, String userId) {
                result[0] = r;
            }
        };
        receiver.register(RuntimeEnvironment.getApplication());
        EulaClientManager.getEulaClient().launchAppAndEulaUpdatesCheck(USER);
        Screens.await("the check", () -> result[0] != null);
        receiver.deregister(RuntimeEnvironment.getApplication());
        return result[0];
    }

    /** Accepted while the service can't be reached: it counts at once, and reaches the service later. */
    @Test
    public void acceptanceWhileOfflineIsKeptAndSentLater() throws Exception {
        start(unreachable, 1, 8, 0);
        EulaClientManager.getEulaClient().acceptEula(USER);
        assertEquals(EulaAcceptanceState.AcceptedExplicitly, check().eulaAcceptanceState);

        start(host(), 1, 8, 0);
        check();
        // on a new device (nothing saved) the service's answer alone says it
        RuntimeEnvironment.getApplication().getSharedPreferences(EulaClientState.class.getName() + ".BinderCollections", 0)
                .edit().clear().commit();
        start(host(), 1, 8, 0);
        assertEquals(EulaAcceptanceState.AcceptedExplicitly, check().eulaAcceptanceState);
    }

    /** A required update holds at the next start even offline, but not once the app is updated. */
    @Test
    public void requiredUpdateHoldsOfflineUntilTheAppIsUpdated() throws Exception {
        StandIns.eula().setUpgradeState("1.8", EulaServer.REQUIRED);
        start(host(), 1, 8, 0);
        EulaClientManager.getEulaClient().acceptEula(USER);
        assertEquals(AppUpgradeStatus.Required, check().appUpgradeStatus);

        start(unreachable, 1, 8, 0);
        assertTrue(EulaClientManager.getEulaClient().getCurrentResult(USER).actionRequired());
        assertEquals(AppUpgradeStatus.Required, check().appUpgradeStatus);

        start(unreachable, 1, 9, 0);
        assertFalse(EulaClientManager.getEulaClient().getCurrentResult(USER).actionRequired());
    }
}
