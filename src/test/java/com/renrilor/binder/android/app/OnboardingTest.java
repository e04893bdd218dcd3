/*
 * Follows the onboarding that appears around opening a document: the intro screen, the highlight
 * tutorial, the note tutorial and the completion flags kept by OnboardingSaveUtil. Before each
 * test it signs in through the Annotating helpers, adds document "doc-1" and writes a PDF for it.
 * Robolectric records started activities without running them. So a test takes each intent the
 * document screen started, builds that screen with run, and hands any result back with
 * receiveResult.
 */
package com.renrilor.binder.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;
import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.standin.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.renrilor.binder.android.Screens.idle;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.addDocument;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.onboarding;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.signIn;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.writePdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private Application app;
    /**
     * Set again for each test in signInWithADocument; the tests read and reset the completion
     * flags through it.
     */
    private OnboardingSaveUtil onboarding;

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    /** The next test's application sets up the EULA client again. */
    @After
    public void releaseProcessState() {
        EulaClientManager.init((EulaClient) null);
    }

    @Before
    public void signInWithADocument() throws Exception {
        app = RuntimeEnvironment.getApplication();
        onboarding = onboarding(app);
        // The id "doc-1" has to match both the file name "doc-1.pdf" under files/documents and the
        // path appended to Provider.URI_DOCUMENTS in openDocument.
        addDocument(app, signIn(app), "doc-1");
        writePdf(new File(new File(app.getFilesDir(), "documents"), "doc-1.pdf"), "Some text");
    }

    private DocumentActivity openDocument() {
        // Started intents are queued on the application, so clearing them first means later reads
        // see only what this open started; the null check after the second open depends on this.
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(DocumentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(Provider.URI_DOCUMENTS, "doc-1"))).setup().get();
    }

    /** Runs a screen the document screen started, as Android would. */
    private static <T extends Activity> T run(Class<T> type, Intent intent) {
        // Checking the intent's target class first makes a wrong next screen fail with a clear
        // assertion instead of building an unexpected activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // idle(0) only runs work that is already queued, without letting time pass.
        idle(0);
    }

    /**
     * The first open of a document offers the intro; "show me" runs the highlight tutorial, which
     * is marked done and leads to the note tutorial, marked done too. The next open shows none;
     * after settings' reset help the intro comes back.
     */
    @Test
    public void firstOpenShowsTheTutorialsWhichAreMarkedDoneUntilHelpIsReset() {
        DocumentActivity document = openDocument();
        // The intro is started for a result. show_button sets the intro's result code, and
        // receiveResult passes that code, with no data, back to the document screen.
        ShadowActivity.IntentForResult intro = shadowOf(document).getNextStartedActivityForResult();
        OnBoardingIntroActivity introScreen = run(OnBoardingIntroActivity.class, intro.intent);
        click(introScreen, R.id.show_button);
        shadowOf(document).receiveResult(intro.intent, shadowOf(introScreen).getResultCode(), null);

        ShadowActivity.IntentForResult highlight = shadowOf(document).getNextStartedActivityForResult();
        HelpHighlightActivity tutorial = run(HelpHighlightActivity.class, highlight.intent);
        // The long press must be handled, returning true, and must show the contextual action bar
        // before idle lets time pass and the action is clicked.
        assertTrue(tutorial.findViewById(R.id.selectable).performLongClick());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.contextual_action_bar).getVisibility());
        idle(2000);
        click(tutorial, R.id.action);
        // The highlight flag is checked at once after the action click, together with the
        // completion view.
        assertTrue(onboarding.isHighlightOnboardingCompleted());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.onboarding_complete).getVisibility());
        click(tutorial, R.id.more_button);
        shadowOf(document).receiveResult(highlight.intent, shadowOf(tutorial).getResultCode(), null);

        // After the highlight result the document screen shows a dialog. The item at index 1, the
        // second item, starts the note tutorial with a plain start, not for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        HelpNoteActivity note = run(HelpNoteActivity.class, shadowOf(document).getNextStartedActivity());
        assertTrue(((TextView) note.findViewById(R.id.onboarding_instructions)).getText().toString().contains("Note"));
        click(note, R.id.okay_button);
        assertTrue(onboarding.isNoteOnboardingCompleted());

        // With both flags set, a second open of the document starts no activity.
        assertNull(shadowOf(openDocument()).getNextStartedActivity());

        onboarding.resetOnboarding();
        // After resetOnboarding the next open starts the intro again; run asserts its class.
        run(OnBoardingIntroActivity.class, shadowOf(openDocument()).getNextStartedActivity());
    }

    /** "Later" marks the intro done without the tutorial; a tap beside it only closes it. */
    @Test
    public void laterMarksTheIntroDoneAndATapBesideItOnlyClosesIt() {
        // The intro is built with no intent. Tapping onboarding_intro_modal only finishes it and
        // leaves the highlight flag unset.
        OnBoardingIntroActivity intro = Robolectric.buildActivity(OnBoardingIntroActivity.class).setup().get();
        click(intro, R.id.onboarding_intro_modal);
        assertTrue(intro.isFinishing());
        assertFalse(onboarding.isHighlightOnboardingCompleted());

        intro = Robolectric.buildActivity(OnBoardingIntroActivity.class).setup().get();
        click(intro, R.id.later_button);
        // Later instead returns RESULT_CANCELED and sets the highlight flag, but not the note
        // flag.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());
        assertTrue(onboarding.isHighlightOnboardingCompleted());
        assertFalse(onboarding.isNoteOnboardingCompleted());
    }
}
