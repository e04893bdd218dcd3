/*
 * Exercises LoginController's sign-in rules against the IdentityServer from StandIns, with a real
 * EdudentityAuthenticationProvider, account store and UserInfoState kept in the Robolectric
 * application's shared preferences. Each test adds a user with a random email, calls login, then
 * waits until one of the two bus subscribers records an OnLogin or OnLoginError in mOutcome before
 * asserting. The provider's clock skew, the server's verified flag and the provider's stored
 * credentials are set directly to steer login down the skewed-clock, unverified-email and
 * expired-token paths.
 */
package com.renrilor.binder.android.authentication;

import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import android.app.Application;
import android.content.Context;

import com.renrilor.android.authprovider.edudentity.EdudentityAppContext;
import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.response.WhoAmIResponse;
import com.renrilor.android.authprovider.edudentity.task.Registration;
import com.renrilor.android.authprovider.edudentity.types.Credentials;
import com.renrilor.binder.android.Config;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.event.OnLogin;
import com.renrilor.binder.android.event.OnLoginError;
import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.standin.IdentityServer;
import com.renrilor.standin.StandIns;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static com.renrilor.binder.android.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The sign-in rules under the login screens, against the identity stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class LoginControllerTest {

    /**
     * Every user added by newUser gets this password, so login calls pass it unchanged.
     */
    private static final String PASSWORD = "correct horse";

    private IdentityServer mIdentity;
    private EdudentityAuthenticationProvider mProvider;
    private UserInfoState mUserInfo;
    private LoginController mController;
    /**
     * Holds the last OnLogin or OnLoginError posted on the bus; it stays null until the sign-in
     * finishes, which is the condition each await polls.
     */
    private Object mOutcome;

    @BeforeClass
    public static void startStandIns() {
        // The servers are started once per class, so users carry over between tests; the random
        // emails from newUser keep them apart.
        StandIns.start();
    }

    /** The next test's application sets up the EULA client again. */
    @After
    public void releaseProcessState() {
        // Clearing the process-wide EULA client with null lets the next test's application set it
        // up again without clashing.
        EulaClientManager.init((EulaClient) null);
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mIdentity = StandIns.identity();
        EdudentityAppContext appContext = new EdudentityAppContext.Builder(
                Config.Edudentity.APP_ID,
                Config.Edudentity.APP_KEY,
                Config.Edudentity.HOST).build();
        // The same account store goes to both the provider and the controller, so an account saved
        // through one is seen by the other.
        EdudentityAccountStore accounts = new EdudentityAccountStore(
                context.getSharedPreferences("accounts", Context.MODE_PRIVATE));
        mProvider = new EdudentityAuthenticationProvider(appContext, accounts);
        mUserInfo = new UserInfoState(context.getSharedPreferences("user", Context.MODE_PRIVATE));
        ThreadAwareBus bus = new ThreadAwareBus();
        mController = new LoginController(context, bus, mProvider, accounts, mUserInfo);
        // Registration must happen before any login call, or the outcome events would reach no
        // subscriber and every await would time out.
        bus.register(this);
    }

    @Subscribe
    public void onLogin(OnLogin event) {
        mOutcome = event;
    }

    @Subscribe
    public void onLoginError(OnLoginError event) {
        mOutcome = event;
    }

    private String newUser() {
        // Eight characters of a random UUID make each email distinct on the shared identity
        // server.
        String email = "user-" + UUID.randomUUID().toString().substring(0, 8) + "@school.test";
        mIdentity.addUser(email, PASSWORD, "Ada", "Lovelace");
        return email;
    }

    @Test
    public void aDeviceClockTwentyMinutesBehindStillSignsIn() throws Exception {
        String email = newUser();
        // Requests are stamped with the clock plus the skew; the server's time corrects it.
        mProvider.setSkew(-20 * 60);

        mController.login(email, PASSWORD);

        await("the sign-in", () -> mOutcome != null);
        assertTrue(String.valueOf(mOutcome), mOutcome instanceof OnLogin);
        assertEquals(email, mUserInfo.getUserInfo().getEmail());
    }

    @Test
    public void anUnverifiedEmailIsRefusedAndTheVerificationSentAgain() throws Exception {
        String email = newUser();
        // The flag is changed on the server side only, so the app learns of it solely from the
        // login response.
        mIdentity.user(email).verified = false;

        mController.login(email, PASSWORD);

        await("the sign-in", () -> mOutcome != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_unverified_email),
                ((OnLoginError) mOutcome).message);
        // The test expects exactly one mail recorded for this address after the refused login.
        assertEquals(1, mIdentity.mailsTo(email).size());
        // Both checks together show a refused login leaves no signed-in state in the provider or
        // in UserInfoState.
        assertFalse(mProvider.isAuthenticated());
        assertNull(mUserInfo.getUserInfo());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshed() throws Exception {
        String email = newUser();
        mController.login(email, PASSWORD);
        await("the sign-in", () -> mOutcome != null);
        Credentials signedIn = mProvider.getCredentials();
        // The access token and refresh token are kept but the access expiry is set to 0, so the
        // next request finds the access token already expired and must use the refresh token.
        mProvider.setCredentials(new Credentials(signedIn.getAccessToken(), 0,
                signedIn.getRefreshToken(), signedIn.getRefreshTokenExpiry()));

        // The task is run with execute, whose response is read directly, so no bus event is
        // involved here.
        WhoAmIResponse whoAmI = new Registration.WhoAmITask(mProvider).execute();

        assertTrue(whoAmI.success());
        assertEquals(email, whoAmI.getUserInfo().getEmail());
        // A different access token afterwards shows the refresh replaced the credentials stored in
        // the provider.
        assertNotEquals(signedIn.getAccessToken(), mProvider.getCredentials().getAccessToken());
    }
}
