package com.renrilor.binder.android.gcm;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.Manifest;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.app.CollectionActivity;
import com.renrilor.binder.android.app.LoginActivity;
import com.renrilor.binder.android.app.SettingsActivity;
import com.renrilor.binder.android.controller.SyncController;
import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.standin.NotificationServer;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.UUID;

import static com.renrilor.binder.android.Screens.await;
import static com.renrilor.binder.android.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications as the app runs them: sign-in on the login screen and sign-out on the
 * settings screen make GcmController start GcmService, which registers or removes the device token
 * at the notification stand-in; a pushed message reaches GcmBroadcastReceiver from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private static final String PASSWORD = "correct horse";

    private BinderApplication app;
    private NotificationServer server;

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
        // The EULA client is one per process, and each test's app sets it up again.
        EulaClientManager.init((EulaClient) null);
    }

    @After
    public void tearDown() {
        EulaClientManager.init((EulaClient) null);
    }

    @Before
    public void setUp() {
        app = (BinderApplication) RuntimeEnvironment.getApplication();
        server = StandIns.notification();
    }

    private <T> T get(Class<T> type) {
        return app.getObjectGraph().get(type);
    }

    /** Adds a user to the identity stand-in; gives the email. */
    private static String newUser() {
        String email = "push-" + UUID.randomUUID().toString().substring(0, 8) + "@school.test";
        StandIns.identity().addUser(email, PASSWORD, "Ada", "Lovelace");
        return email;
    }

    /** Signs a new user in on the login screen; gives the user's id. */
    private String signIn() throws Exception {
        return signIn(newUser());
    }

    private String signIn(String email) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_login).performClick();
        idle(100);
        ((EditText) login.findViewById(R.id.edit_username)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(PASSWORD);
        login.findViewById(R.id.login_button_login).performClick();
        // The login screen goes on to the collections once the app has taken in the sign-in.
        await("the sign-in", login::isFinishing);
        return StandIns.identity().user(email).id;
    }

    /** Signs out on the settings screen, opened from the collections, which come back after it. */
    private void signOut() {
        ActivityController<CollectionActivity> collections = Robolectric.buildActivity(CollectionActivity.class).setup();
        idle(100);
        collections.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        collections.stop();
        settings.get().findViewById(R.id.settings_sign_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        settings.pause();
        collections.restart().start().resume();
        settings.stop().destroy();
        idle(100);
        collections.pause().stop().destroy();
    }

    /** Does what Android does with the app's requests to start GcmService, until it stops itself. */
    private void runGcmService() throws Exception {
        Intent start = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(GcmController.GcmService.class.getName())) {
                start = intent;
            }
        }
        assertTrue("GcmService was started", start != null);
        ServiceController<GcmController.GcmService> service =
                Robolectric.buildService(GcmController.GcmService.class, start).create().startCommand(0, 1);
        await("GcmService to finish", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private String deviceToken() {
        return get(GcmState.class).getGcmRegistrationId();
    }

    @Test
    public void afterSignInTheDeviceTokenIsRegisteredForTheUser() throws Exception {
        String userId = signIn();
        runGcmService();

        assertEquals(Collections.singletonList(deviceToken()), server.tokens(userId));
        assertFalse(get(GcmState.class).isActionRequired());
    }

    @Test
    public void afterSignOutTheDeviceTokenIsRemoved() throws Exception {
        String userId = signIn();
        runGcmService();

        signOut();
        runGcmService();

        assertEquals(Collections.emptyList(), server.tokens(userId));
        assertFalse(get(GcmState.class).isActionRequired());
        app.sendBroadcast(push(userId), Manifest.permission.C2D_MESSAGE);
        idle(100);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aNewContentPushForTheSignedInUserStartsASync() throws Exception {
        String userId = signIn();
        shadowOf(app).clearStartedServices();

        // The push service sends with the app's C2D_MESSAGE permission, which only this app holds.
        app.sendBroadcast(push("someone-else"), Manifest.permission.C2D_MESSAGE);
        idle(100);
        assertNull(shadowOf(app).getNextStartedService());

        app.sendBroadcast(push(userId), Manifest.permission.C2D_MESSAGE);
        idle(100);
        assertEquals(new ComponentName(app, SyncController.SyncService.class),
                shadowOf(app).getNextStartedService().getComponent());
    }

    private Intent push(String userId) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName())
                .putExtra("userid", userId)
                .putExtra("msgcode", "New Content Ready");
    }

    @Test
    public void aNewAppVersionRegistersAgain() throws Exception {
        String userId = signIn();
        runGcmService();
        String oldToken = deviceToken();

        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.setLongVersionCode(info.getLongVersionCode() + 1);
        restartApp();
        runGcmService();

        assertNotEquals(oldToken, deviceToken());
        assertEquals(Collections.singletonList(deviceToken()), server.tokens(userId));
    }

    /** The app's process starts again: a new object graph over the state kept on the device. */
    private void restartApp() {
        EulaClientManager.init((EulaClient) null);
        app.onCreate();
        idle(100);
    }

    @Test
    public void aSignOutAndAnotherUsersSignInMovesTheTokenToTheNewUser() throws Exception {
        String first = signIn();
        runGcmService();

        // The first user's removal runs after the second user's sign-in, with the first user's account.
        signOut();
        String second = signIn();
        runGcmService();

        assertEquals(Collections.emptyList(), server.tokens(first));
        assertEquals(Collections.singletonList(deviceToken()), server.tokens(second));
    }

    @Test
    public void signingBackInBeforeTheRemovalRanKeepsTheToken() throws Exception {
        String email = newUser();
        String userId = signIn(email);
        runGcmService();

        signOut();
        signIn(email);
        runGcmService();

        assertEquals(Collections.singletonList(deviceToken()), server.tokens(userId));
        assertFalse(get(GcmState.class).isActionRequired());
    }
}
