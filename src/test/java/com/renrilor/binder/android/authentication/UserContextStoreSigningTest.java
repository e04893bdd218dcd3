/*
 * Checks UserContextStore's LMS login handling without any network: D2LAppContext builds a signed
 * login URL, D2LRequestCheck verifies it and builds the callback URL carrying a user id and key,
 * the store saves that URL, and requests signed by the resulting user context are verified by the
 * same checker. The second test gives the store a URL with a space in it and confirms nothing was
 * written to shared preferences.
 */
package com.renrilor.binder.android.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.d2lvalence.idkeyauth.ID2LUserContext;
import com.d2lvalence.idkeyauth.implementation.D2LAppContext;
import com.d2lvalence.idkeyauth.implementation.D2LRequestCheck;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserContextStoreSigningTest {

    /**
     * Keys the checker looks up by app id; they match the D2LAppContext built in each test, so its
     * signatures verify.
     */
    private static final Map<String, String> APP_KEYS = Collections.singletonMap("binder", "app-key");
    /**
     * Keys looked up by user id; they match the id and key put into the callback URL.
     */
    private static final Map<String, String> USER_KEYS = Collections.singletonMap("u1", "user-key");

    /**
     * The LMS login URL is signed by the app; the callback it returns to is stored, and the stored
     * user's requests pass the LMS check, also after a timestamp rejection with a skewed clock.
     */
    @Test
    public void storedLoginSignsRequestsThatTheLmsAccepts() {
        Context context = RuntimeEnvironment.getApplication();
        D2LAppContext appContext = new D2LAppContext("binder", "app-key");
        URI login = appContext.createWebUrlForAuthentication("lms.example", 443, true, URI.create("d2l-authresult://lms.example/"));
        // checkAuthentication verifies the app signature in the login query and gives back the
        // target the callback is built on.
        String target = D2LRequestCheck.checkAuthentication(StandInServer.parseForm(login.getRawQuery()), APP_KEYS);

        UserContextStore store = new UserContextStore(context.getSharedPreferences("lms", 0), appContext, new ThreadAwareBus());
        store.store(D2LRequestCheck.callbackUrl(target, "u1", "user-key"));
        ID2LUserContext user = store.getUserContext();

        long now = System.currentTimeMillis() / 1000;
        D2LRequestCheck.Result first = check(user, now);
        assertEquals(D2LRequestCheck.Verdict.VALID, first.verdict);
        assertEquals("u1", first.userId);

        // An LMS clock an hour ahead lies far outside the 300-second window that check passes, so
        // the first request at this time is refused.
        long lmsClock = now + 3600;
        assertEquals(D2LRequestCheck.Verdict.BAD_TIMESTAMP, check(user, lmsClock).verdict);
        // interpretResult reads the LMS's 403 timestamp rejection and the test expects 3; after it
        // the same user context signs with the LMS time, so the repeated check at lmsClock passes.
        assertEquals(3, user.interpretResult(403, D2LRequestCheck.timestampRejection(lmsClock)));
        assertEquals(D2LRequestCheck.Verdict.VALID, check(user, lmsClock).verdict);
    }

    /** A login URL that is not a valid URI is refused and not kept, so the next start builds no context from it. */
    @Test
    public void aMalformedLoginUrlIsNotKept() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lms", 0);
        D2LAppContext appContext = new D2LAppContext("binder", "app-key");
        try {
            // The space in the query makes the string an invalid URI, and store must throw before
            // saving anything.
            new UserContextStore(prefs, appContext, new ThreadAwareBus()).store("d2l-authresult://lms.example/?x_a=u 1");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // A new store over the same preferences finds no login URL, showing the refused one was
        // never written.
        assertNull(new UserContextStore(prefs, appContext, new ThreadAwareBus()).getLoginUrl());
    }

    /**
     * Signs a GET for the enrollments path and verifies it as the LMS would with its clock at
     * lmsClock, allowing 300 seconds of difference.
     */
    private static D2LRequestCheck.Result check(ID2LUserContext user, long lmsClock) {
        URI uri = user.createAuthenticatedUri("/d2l/api/lp/1.1/enrollments/myenrollments/?orgUnitTypeId=3", "GET");
        assertEquals("lms.example", uri.getHost());
        return D2LRequestCheck.checkRequest("GET", uri.getRawPath(), StandInServer.parseForm(uri.getRawQuery()),
                APP_KEYS, USER_KEYS, lmsClock, 300);
    }
}
