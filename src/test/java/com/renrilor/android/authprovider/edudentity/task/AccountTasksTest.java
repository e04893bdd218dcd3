/*
 * Runs the account library's task classes (OAuth, TermsOfService, LinkedServices and Registration)
 * against an IdentityServer created for each test, each call built on the shared provider and run
 * with execute(). setUp registers one user, points the provider at the server through an
 * EdudentityAppContext and signs in with a password grant, so every test starts with valid
 * credentials; tearDown stops the server. Refusals are checked through success() and
 * getSubStatus() on the returned response, not through exceptions.
 */
package com.renrilor.android.authprovider.edudentity.task;

import android.app.Application;

import com.renrilor.android.authprovider.edudentity.EdudentityAppContext;
import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.response.LinkedServiceIdResponse;
import com.renrilor.android.authprovider.edudentity.response.LinkedServicesListResponse;
import com.renrilor.android.authprovider.edudentity.response.OAuthResponse;
import com.renrilor.android.authprovider.edudentity.response.SessionResponse;
import com.renrilor.android.authprovider.edudentity.response.TosResponse;
import com.renrilor.android.authprovider.edudentity.types.Credentials;
import com.renrilor.android.authprovider.edudentity.types.LinkedService;
import com.renrilor.android.authprovider.edudentity.types.Properties;
import com.renrilor.binder.android.gcm.MemoryAccountStore;
import com.renrilor.standin.IdentityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account library's own calls, made as a caller makes them, against the identity stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTasksTest {
    /**
     * The one user every test signs in as.
     */
    private static final String EMAIL = "ada@example.com";

    private IdentityServer server;
    private EdudentityAuthenticationProvider provider;

    @Before
    public void setUp() throws Exception {
        server = new IdentityServer("app-id", "app-key");
        server.addUser(EMAIL, "password-1", "Ada", "Lovelace");
        // The provider keeps its account in a MemoryAccountStore, so no account carries over
        // between tests.
        provider = new EdudentityAuthenticationProvider(
                new EdudentityAppContext.Builder("app-id", "app-key", server.url()).build(), new MemoryAccountStore(null));
        assertTrue(signIn("password-1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Credentials are stored on the provider only when the grant succeeds, so a failed sign-in
     * leaves the earlier ones in place; the result reports success either way.
     */
    private boolean signIn(String password) throws Exception {
        OAuthResponse response = new OAuth.PasswordGrant(provider, EMAIL, password).execute();
        if (response.success()) {
            provider.setCredentials(Credentials.fromResponse(response));
        }
        return response.success();
    }

    /** New terms hold up the user's calls until they are read and accepted. */
    @Test
    public void readsAndAcceptsTermsOfService() throws Exception {
        server.publishTermsOfService("<p>Terms, second edition</p>", "2026-12-01T00:00:00.000Z");
        // While new terms are unaccepted, a user call comes back with this sub-status instead of
        // throwing.
        LinkedServicesListResponse refused = new LinkedServices.List(provider).execute();
        assertEquals("UserHasNotAcceptedTermsOfService", refused.getSubStatus());

        TosResponse terms = new TermsOfService.Get(provider).execute();
        assertEquals("<p>Terms, second edition</p>", terms.getTermsOfService().getText());
        assertEquals("2026-12-01T00:00:00.000Z", terms.getTermsOfService().getPublicationDate());
        // Once the terms are accepted, the same listing call succeeds.
        assertTrue(new TermsOfService.Accept(provider).execute().success());
        assertTrue(new LinkedServices.List(provider).execute().success());
    }

    /** The password changes only with the current one; the new one then signs in. */
    @Test
    public void changesPassword() throws Exception {
        // A wrong current password is refused, and the old password stays in force.
        assertFalse(new Registration.ChangePassword(provider, EMAIL, "wrong-password", "password-2").execute().success());
        SessionResponse changed = new Registration.ChangePassword(provider, EMAIL, "password-1", "password-2").execute();
        assertTrue(changed.success());
        assertTrue(changed.getSession().getSessionKey() != null);
        // The old password no longer signs in; the credentials from the earlier sign-in stay,
        // since signIn stores new ones only on success.
        assertFalse(signIn("password-1"));
        assertTrue(signIn("password-2"));
    }

    /** A linked service is added, listed, updated with Properties, read and deleted. */
    @Test
    public void managesLinkedServices() throws Exception {
        LinkedService drive = LinkedService.createService("School drive", "storage");
        drive.addProperty(new Properties("folder", "/a"));
        // The server assigns the id, and every later call uses it.
        int id = new LinkedServices.Create(provider, drive).execute().getServiceId();

        // Index 0 is this service, since the user had none before it was created.
        LinkedService listed = new LinkedServices.List(provider).execute().getServices().get(0);
        assertEquals(id, listed.getId());
        assertEquals("School drive", listed.getName());
        assertEquals("/a", listed.getProperties().get(0).getValue());

        // After the update, the first property must read /b.
        assertTrue(new LinkedServices.Update(provider, id,
                Collections.singletonList(new Properties("folder", "/b"))).execute().success());
        assertEquals("/b", new LinkedServices.List(provider).execute().getServices().get(0).getProperties().get(0).getValue());
        assertEquals(id, new LinkedServices.Get(provider, id).execute().getServiceId());

        assertTrue(new LinkedServices.Delete(provider, id).execute().success());
        assertTrue(new LinkedServices.List(provider).execute().getServices().isEmpty());
        // After the delete, Get comes back with ServiceNotFound instead of throwing.
        LinkedServiceIdResponse gone = new LinkedServices.Get(provider, id).execute();
        assertEquals("ServiceNotFound", gone.getSubStatus());
    }

    /** A POST with a token the server doesn't know comes back as a readable failure, not an exception. */
    @Test
    public void unknownTokenOnPostIsReadAsFailure() throws Exception {
        // Both expiries lie an hour (3,600,000 ms) ahead, so only the token's value is wrong, not
        // its age.
        long later = System.currentTimeMillis() + 3600000;
        provider.setCredentials(new Credentials("unknown", later, "unknown", later));
        TosResponse refused = new TermsOfService.Accept(provider).execute();
        assertEquals("InvalidToken", refused.getSubStatus());
    }
}
