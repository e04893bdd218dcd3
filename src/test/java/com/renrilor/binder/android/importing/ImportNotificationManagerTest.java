/*
 * Drives an ImportNotificationManager through a bus built in setUp and reads back what it posted
 * from Robolectric's shadow of the system NotificationManager. The test posts events in the order
 * an import runs: copy start and progress, batch completion, two uploads, then logout. It checks
 * the notifications after each stage. Notifications are looked up by the ordinal of their
 * NotificationType, used as the notification id.
 */
package com.renrilor.binder.android.importing;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renrilor.binder.android.event.RequestLogout;
import com.renrilor.binder.android.importing.events.CopyProgressEvent;
import com.renrilor.binder.android.importing.events.CopyStartedEvent;
import com.renrilor.binder.android.importing.events.ImportBatchCompleteEvent;
import com.renrilor.binder.android.importing.events.UploadCompleteEvent;
import com.renrilor.binder.android.importing.events.UploadStartedEvent;
import com.renrilor.binder.android.notification.NotificationType;
import com.renrilor.binder.android.util.ThreadAwareBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImportNotificationManagerTest {
    /**
     * Events posted here reach the manager built in setUp; its only link to the test.
     */
    private ThreadAwareBus bus;
    /**
     * Robolectric's record of what the manager posted to, and cancelled from, the system
     * NotificationManager.
     */
    private ShadowNotificationManager shade;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        shade = shadowOf(manager);
        bus = new ThreadAwareBus();
        // The instance is not stored: the test reaches it only through events posted on bus.
        new ImportNotificationManager(context, manager, bus);
    }

    private Notification shown(NotificationType type) {
        // Null when no notification with that id is showing, which the assertNull checks below
        // rely on.
        return shade.getNotification(type.ordinal());
    }

    private static String title(Notification n) {
        // String.valueOf gives "null" for a missing title instead of throwing, so a failing assert
        // still prints a readable value.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Copy and upload progress show while they run; outcomes are summed up by kind, with reasons. */
    @Test
    public void progressThenOutcomes() {
        bus.post(new CopyStartedEvent("g1", "notes"));
        bus.post(new CopyProgressEvent("g1", "notes", 0.25f));
        Notification copying = shown(NotificationType.ImportCopying);
        // Progress 0.25f is shown as 25, the fraction scaled to a percentage.
        assertEquals(25, copying.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("notes", String.valueOf(copying.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Completing the batch removes the copying notification, and with these arguments no
        // copy-failure notification appears.
        bus.post(new ImportBatchCompleteEvent(1, null, null));
        assertNull(shown(NotificationType.ImportCopying));
        assertNull(shown(NotificationType.ImportCopiesFailed));

        bus.post(new UploadStartedEvent("g1", "notes"));
        // A Success and a NoQuota upload are reported apart: only the success counts toward the
        // singular title "1 document uploaded", and the NoQuota one gets its own notification with
        // the document name and a reason.
        bus.post(new UploadCompleteEvent("g1", "notes", 10, UploadStatus.Success, 5));
        bus.post(new UploadStartedEvent("g2", "slides"));
        bus.post(new UploadCompleteEvent("g2", "slides", 10, UploadStatus.NoQuota, 5));
        assertNull(shown(NotificationType.ImportUploading));
        assertEquals("1 document uploaded", title(shown(NotificationType.ImportUploadsComplete)));
        Notification failed = shown(NotificationType.ImportUploadsFailed);
        assertEquals("slides: not enough storage space",
                String.valueOf(failed.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Logout clears every notification of the import, leaving the shade empty.
        bus.post(new RequestLogout());
        assertEquals(0, shade.size());
    }
}
