package com.renrilor.core.rating;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RatingHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RatingHelper helper;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Field instance = RatingHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // 7 days after the first run, 24 hours of snooze, 6 hours of use.
        RatingHelperSettings settings = new RatingHelperSettings();
        helper = RatingHelper.getRatingHelper(app, settings);
        prefs = app.getSharedPreferences(settings.getSharedSettingsKey(), Context.MODE_PRIVATE);
        app.registerActivityLifecycleCallbacks(helper);
        helper.registerAppStart();
    }

    /** Due after the first-run delay and enough use; a snooze puts it off; a dismiss ends it. */
    @Test
    public void promptIsDueAfterDelayAndUsageAndSnoozeAndDismissHoldItBack() {
        use(5);
        passHours(7 * 24);
        assertFalse(helper.shouldShowPrompt());
        use(1);
        assertTrue(helper.shouldShowPrompt());

        helper.snooze();
        passHours(23);
        assertFalse(helper.shouldShowPrompt());
        passHours(1);
        assertTrue(helper.shouldShowPrompt());

        helper.recordDismiss();
        passHours(30 * 24);
        assertFalse(helper.shouldShowPrompt());
    }

    /** Enough use but too soon after the first run isn't due; after a crash it never is. */
    @Test
    public void promptWaitsForFirstRunDelayAndNeverShowsAfterCrash() {
        use(6);
        passHours(6 * 24);
        assertFalse(helper.shouldShowPrompt());
        passHours(24);
        assertTrue(helper.shouldShowPrompt());

        helper.recordCrash();
        use(6);
        assertFalse(helper.shouldShowPrompt());
    }

    /** An activity in the foreground for the given hours, counted through the lifecycle callbacks. */
    private void use(int hours) {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        passHours(hours);
        activity.pause().stop().destroy();
    }

    /**
     * Lets time pass for the helper: its recorded moments (first run, open usage start, snooze)
     * move that far into the past, as a clock moving forward would leave them.
     */
    private void passHours(long hours) {
        long shift = TimeUnit.HOURS.toMillis(hours);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : new String[]{RatingHelper.RATING_FIRST_RUN_TIME_KEY,
                RatingHelper.RATING_UNCLOSED_START_KEY, RatingHelper.RATING_SNOOZE_TIME_KEY}) {
            if (prefs.contains(key)) {
                editor.putLong(key, prefs.getLong(key, 0) - shift);
            }
        }
        editor.commit();
    }
}
