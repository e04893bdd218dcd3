package com.renrilor.core.feedbackservice;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.renrilor.android.appservices.R;
import com.renrilor.android.authprovider.edudentity.EdudentityAppContext;
import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.authprovider.edudentity.types.Credentials;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.gcm.MemoryAccountStore;
import com.renrilor.standin.FeedbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackTest {

    /** The caller's fragment: it supplies the manager and the signed-in account. */
    public static class MyFeedbackFragment extends FeedbackFragment {
        /**
         * Static, so every instance of the fragment sees the objects setUp stores for the current
         * test; they keep the previous test's values until setUp replaces them.
         */
        static FeedbackManager manager;
        static EdudentityAuthenticationProvider provider;

        @Override
        public FeedbackManager getFeedbackManager() {
            return manager;
        }

        @Override
        public EdudentityAuthenticationProvider getAuthenticationProvider() {
            return provider;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private FeedbackServer server;
    private EdudentityAuthenticationProvider provider;
    private FeedbackManager manager;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance field keeps the getInstance call below from being served by
        // a manager stored during an earlier test.
        Field instance = FeedbackManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new FeedbackServer();
        server.acceptToken("token-1");
        long now = System.currentTimeMillis();
        // 3600000 ms is one hour and 7200000 ms two, so both the access and refresh tokens stay
        // valid while a test runs.
        Credentials credentials = new Credentials("token-1", now + 3600000, "refresh-1", now + 7200000);
        provider = new EdudentityAuthenticationProvider(
                new EdudentityAppContext.Builder("app-id", "app-key", server.url()).build(),
                new MemoryAccountStore(credentials.toJson()));
        manager = FeedbackManager.getInstance(app, provider);
        manager.setServiceUrl(server.url() + FeedbackServer.ROUTE);
        MyFeedbackFragment.manager = manager;
        MyFeedbackFragment.provider = provider;
        // setup() brings the activity to the resumed state, so its fragment manager can show the
        // dialog.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A bug report with a description and the log reaches the service; the form says so. */
    @Test
    public void sendsFeedbackWithDescriptionAndLog() throws Exception {
        // The Logs file checked below must contain this entry as "tag: message".
        AppLog.e("FeedbackTest", "the viewer froze on page 3");
        // These bytes are written to the private file shot.png, whose name goes to makeArgs, and
        // must come back byte for byte as the Screenshots file.
        byte[] screenshot = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        try (FileOutputStream out = app.openFileOutput("shot.png", Context.MODE_PRIVATE)) {
            out.write(screenshot);
        }
        MyFeedbackFragment form = showForm(FeedbackFragment.makeArgs("shot.png", "2.1.0"));
        fill(form, "Ada", "ada@example.com", "Pages go blank after a rotation.");
        // Choosing the bug type is what makes FeedbackType "1"; the offline test skips this click
        // and expects "0".
        form.getView().findViewById(R.id.edit_feedback_type_bug).performClick();
        form.getView().findViewById(R.id.send_button).performClick();

        FeedbackServer.Post post = server.awaitPosts(1, 10000).get(0);
        assertEquals("token-1", post.token);
        assertEquals("Ada", post.field("UserName"));
        assertEquals("ada@example.com", post.field("UserEmail"));
        assertEquals("1", post.field("FeedbackType"));
        assertEquals("2.1.0", post.field("AppVersion"));
        assertEquals(FeedbackManager.FEEDBACK_META_DATA, post.field("ExtraMetadata"));
        assertEquals("Pages go blank after a rotation.", post.field("Description"));
        assertTrue(post.fileText("Logs").contains("FeedbackTest: the viewer froze on page 3"));
        assertArrayEquals(screenshot, post.files.get("Screenshots"));

        String success = app.getString(R.string.feedback_toast_send_success);
        // The toast appears on the main thread after the background post, so the looper is driven
        // until it shows; the form is then no longer added.
        waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isAdded());
    }

    /** Offline, feedback and a crash report are kept, and sent once the network is back. */
    @Test
    public void storesFeedbackAndCrashReportOfflineAndSendsThemWhenOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the manager treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MyFeedbackFragment form = showForm(FeedbackFragment.makeArgs(null, "2.1.0"));
        fill(form, "Ada", "ada@example.com", "Please add dark mode.");
        form.getView().findViewById(R.id.send_button).performClick();
        idle();
        AlertDialog stored = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.feedback_alert_stored), shadowOf(stored).getMessage().toString());
        // The neutral button closes the stored-feedback dialog.
        stored.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        manager.putCrashReport("2.1.0", "device-42", "ada@example.com");
        manager.sendCrashReports();
        // The 200 ms pause gives any background send time to run, so the empty post list shows
        // that nothing was sent offline.
        Thread.sleep(200);
        assertTrue(server.posts().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        manager.sendCrashReports();
        // Only this send and the new form run after the network returns, and two posts are then
        // expected, the stored feedback among them.
        showForm(FeedbackFragment.makeArgs(null, "2.1.0"));

        List<FeedbackServer.Post> posts = server.awaitPosts(2, 10000);
        assertEquals(2, posts.size());
        // The order of the two posts is not fixed, so the crash report is picked out by its
        // Description.
        FeedbackServer.Post crash = posts.get(0).field("Description").equals("Automated Crash Report") ? posts.get(0) : posts.get(1);
        FeedbackServer.Post feedback = posts.get(0) == crash ? posts.get(1) : posts.get(0);
        assertEquals("Please add dark mode.", feedback.field("Description"));
        assertEquals("0", feedback.field("FeedbackType"));
        assertNull(feedback.fileText("Logs"));
        assertEquals("2.1.0", crash.field("AppVersion"));
        // The crash report's UserName is the second argument given to putCrashReport.
        assertEquals("device-42", crash.field("UserName"));
        assertTrue(crash.files.containsKey("Logs"));
    }

    /** A 401 from the service signs the user out and asks them to sign in again. */
    @Test
    public void unauthorizedAnswerAsksToSignInAgain() throws Exception {
        server.revokeToken("token-1");
        MyFeedbackFragment form = showForm(FeedbackFragment.makeArgs(null, null));
        fill(form, "Ada", "ada@example.com", "Search misses accented words.");
        form.getView().findViewById(R.id.send_button).performClick();

        String unauthorized = app.getString(R.string.feedback_alert_send_unauthorized);
        // String.valueOf keeps a dialog with no message from throwing while the condition is
        // polled.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && unauthorized.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertFalse(provider.isAuthenticated());
        assertTrue(server.posts().isEmpty());
    }

    /** A crash report the service refuses is kept, and sent on the next try. */
    @Test
    public void keepsACrashReportTheServiceRefusedAndSendsItLater() throws Exception {
        manager.putCrashReport("2.1.0", "device-42", "ada@example.com");
        server.revokeToken("token-1");
        manager.sendCrashReports();
        // The send runs on AsyncTask's serial executor, so this runs once it has ended.
        CountDownLatch sent = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        assertTrue(server.posts().isEmpty());

        // Accepting the token again lets the next send deliver the kept report; exactly one post
        // shows it was kept once and not duplicated.
        server.acceptToken("token-1");
        manager.sendCrashReports();

        List<FeedbackServer.Post> posts = server.awaitPosts(1, 10000);
        assertEquals(1, posts.size());
        assertEquals("device-42", posts.get(0).field("UserName"));
    }

    /**
     * Idling the main looper after show() runs the pending transaction, so the form's view exists
     * before fill reads it.
     */
    private MyFeedbackFragment showForm(android.os.Bundle args) {
        MyFeedbackFragment form = new MyFeedbackFragment();
        form.setArguments(args);
        form.show(activity.getSupportFragmentManager(), "feedback");
        idle();
        return form;
    }

    /**
     * The form must already be shown, because getView() supplies the fields.
     */
    private static void fill(MyFeedbackFragment form, String name, String email, String description) {
        ((EditText) form.getView().findViewById(R.id.edit_name)).setText(name);
        ((EditText) form.getView().findViewById(R.id.edit_email)).setText(email);
        ((EditText) form.getView().findViewById(R.id.edit_description)).setText(description);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (about 10 s at most); the post runs on a background thread. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 20 ms sleep; after 500 failed waits, about 10000 ms
        // plus looper runs, the 501st failed check calls fail.
        for (int tries = 0; !condition.call(); tries++) {
            if (tries == 500) {
                fail("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }
}
