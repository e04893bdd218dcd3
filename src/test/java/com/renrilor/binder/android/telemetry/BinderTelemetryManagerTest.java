/*
 * Runs a BinderTelemetryManager on a fresh bus, posts four app events and reads what it logged
 * under the FirebaseAnalytics tag through Robolectric's ShadowLog. Logging happens on the bus's
 * background thread, so the test polls the log until the expected number of lines appear or five
 * seconds pass.
 */
package com.renrilor.binder.android.telemetry;

import android.content.Context;

import com.google.gson.Gson;
import com.renrilor.binder.android.event.OnSaveCollection;
import com.renrilor.binder.android.event.OnSyncRequested;
import com.renrilor.binder.android.event.OnViewDocument;
import com.renrilor.binder.android.rest.data.Collection;
import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.util.ThreadAwareBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BinderTelemetryManagerTest {

    /** Creating a collection, a background sync, a pull to refresh and opening a document, as the log shows them. */
    @Test
    public void eventsOfARunCanBeReadInTheLog() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ThreadAwareBus bus = new ThreadAwareBus();
        // The manager is not stored; it reacts only to events posted on bus.
        new BinderTelemetryManager(new UserInfoState(context.getSharedPreferences("user", 0)), bus, context);

        bus.post(new OnSaveCollection(new Gson().fromJson("{\"id\":\"c1\",\"name\":\"Maths\"}", Collection.class), false));
        bus.post(new OnSyncRequested(false));
        // Only the sync request with true shows in the log, as a pull to refresh: four events are
        // posted and three lines are expected.
        bus.post(new OnSyncRequested(true));
        bus.post(new OnViewDocument("d1"));

        // Each line is the event name followed by its parameter map; keys without a value log as
        // empty.
        List<String> expected = Arrays.asList(
                "COLLECTION CREATED {k2=, k3=Maths, k4=c1}",
                "USER PULLED TO REFRESH {k2=, k3=, k4=}",
                "DOCUMENT_VIEWED {k2=, k3=, k4=}");
        // The expected size lets analyticsLog stop once three lines exist; a fourth line would
        // still make the equals fail.
        assertEquals(expected, analyticsLog(expected.size()));
    }

    /** Waits for the bus's background thread to log {@code count} events. */
    private static List<String> analyticsLog(int count) throws InterruptedException {
        List<String> lines = new ArrayList<>();
        // Polls every 20 ms for up to 5 seconds and rebuilds the list from the whole log on each
        // pass. Past the deadline it returns whatever was logged, so the assert shows the
        // difference.
        for (long deadline = System.currentTimeMillis() + 5000; System.currentTimeMillis() < deadline; Thread.sleep(20)) {
            lines.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
                lines.add(item.msg);
            }
            if (lines.size() >= count) {
                break;
            }
        }
        return lines;
    }
}
