package com.renrilor.binder.android.importing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.event.OnDeleteComplete;
import com.renrilor.binder.android.event.OnNewContentReady;
import com.renrilor.binder.android.event.OnOpenAndCloseActivity;
import com.renrilor.binder.android.event.RequestLogout;
import com.renrilor.binder.android.importing.events.CopyProgressEvent;
import com.renrilor.binder.android.importing.events.CopyStartedEvent;
import com.renrilor.binder.android.importing.events.ImportBatchCompleteEvent;
import com.renrilor.binder.android.importing.events.UploadCompleteEvent;
import com.renrilor.binder.android.importing.events.UploadProgressEvent;
import com.renrilor.binder.android.importing.events.UploadStartedEvent;
import com.renrilor.binder.android.module.ForApplication;
import com.renrilor.binder.android.notification.NotificationType;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shows the progress of the copy and upload phases of an import in the notification shade, and
 * summarises their outcomes: copies that failed, uploads that completed or failed, creates refused
 * for lack of quota, and new documents that became ready. Each NotificationType is one
 * notification, its ordinal the notification id. The summaries count what happened since the app
 * was last opened, except failed uploads, which are listed until their retry goes through or the
 * document is dropped or deleted.
 */
@Singleton
public class ImportNotificationManager
{
    private static final String CHANNEL_ID = "import";

    private final Context _context;
    private final NotificationManager _notificationManager;

    /**
     * Lines listed by each summary notification, one per document (by guid, or by name for a copy),
     * so that a document whose upload is retried is listed once.
     */
    private final EnumMap<NotificationType, LinkedHashMap<String, String>> _summaries =
            new EnumMap<NotificationType, LinkedHashMap<String, String>>(NotificationType.class);

    /**
     * Last percentage shown by each progress notification, so that a progress event that does not
     * move the bar does not repost it. A started event clears it, so the new name is shown.
     */
    private final EnumMap<NotificationType, Integer> _shownPercent =
            new EnumMap<NotificationType, Integer>(NotificationType.class);

    @Inject
    public ImportNotificationManager(@ForApplication Context context,
                                     NotificationManager notificationManager,
                                     ThreadAwareBus eventBus)
    {
        _context = context;
        _notificationManager = notificationManager;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            _notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.import_notification_channel),
                    NotificationManager.IMPORTANCE_LOW));
        }
        eventBus.register(this);
    }

    //region Copy phase

    @Subscribe
    public void onCopyStarted(CopyStartedEvent event)
    {
        _shownPercent.remove(NotificationType.ImportCopying);
        showProgress(NotificationType.ImportCopying, R.string.import_notification_copying, event.name, 0f);
    }

    @Subscribe
    public void onCopyProgress(CopyProgressEvent event)
    {
        showProgress(NotificationType.ImportCopying, R.string.import_notification_copying, event.name, event.progress);
    }

    @Subscribe
    public void onImportBatchComplete(ImportBatchCompleteEvent event)
    {
        cancel(NotificationType.ImportCopying);
        for (SourceFile file : event.getFailedFiles())
            addToSummary(NotificationType.ImportCopiesFailed, file.getName(), file.getName());
    }

    //endregion

    //region Upload phase

    @Subscribe
    public void onUploadStarted(UploadStartedEvent event)
    {
        _shownPercent.remove(NotificationType.ImportUploading);
        showProgress(NotificationType.ImportUploading, R.string.import_notification_uploading, event.name, 0f);
    }

    @Subscribe
    public void onUploadProgress(UploadProgressEvent event)
    {
        showProgress(NotificationType.ImportUploading, R.string.import_notification_uploading, event.name, event.progress);
    }

    @Subscribe
    public void onUploadComplete(UploadCompleteEvent event)
    {
        cancel(NotificationType.ImportUploading);
        switch (event.status)
        {
            case Success:
                // A retried upload that now went through is no longer listed as failed.
                removeFromSummary(NotificationType.ImportUploadsFailed, event.documentGuid);
                addToSummary(NotificationType.ImportUploadsComplete, event.documentGuid, event.name);
                break;
            case CreateFailedNoQuota:
                // The document is dropped, so it is no longer listed as a failed upload.
                removeFromSummary(NotificationType.ImportUploadsFailed, event.documentGuid);
                addToSummary(NotificationType.ImportCreatesFailedNoQuota, event.documentGuid, event.name);
                break;
            case NoQuota:
            case NetworkError:
            case ServerError:
                addToSummary(NotificationType.ImportUploadsFailed, event.documentGuid,
                        _context.getString(R.string.import_notification_failed_upload, event.name,
                                _context.getString(getReason(event.status))));
                break;
            case Cancelled:
                // The document was deleted or the user signed out: nothing to report.
                break;
        }
    }

    private static int getReason(UploadStatus status)
    {
        switch (status)
        {
            case NoQuota:
                return R.string.import_notification_reason_no_quota;
            case NetworkError:
                return R.string.import_notification_reason_network;
            default:
                return R.string.import_notification_reason_server;
        }
    }

    //endregion

    @Subscribe
    public void onNewContentReady(OnNewContentReady event)
    {
        addToSummary(NotificationType.ImportNewDocumentsReady, event.documentGuid, event.documentName);
    }

    /** Deleted documents will not be retried, so they are no longer listed as failed uploads. */
    @Subscribe
    public void onDeleteComplete(OnDeleteComplete event)
    {
        for (String documentGuid : event.getDeletedDocumentGuids())
            removeFromSummary(NotificationType.ImportUploadsFailed, documentGuid);
    }

    /**
     * The user is back in the app and has seen the outcome, so later summaries start counting
     * afresh. The notifications themselves stay until dismissed; failed uploads stay listed until
     * their retry goes through.
     */
    @Subscribe
    public void onActivityOpened(OnOpenAndCloseActivity event)
    {
        if (event.isOpen)
            _summaries.keySet().retainAll(Collections.singleton(NotificationType.ImportUploadsFailed));
    }

    @Subscribe
    public void onLogout(RequestLogout event)
    {
        _summaries.clear();
        for (NotificationType type : NotificationType.values())
            cancel(type);
    }

    private void showProgress(NotificationType type, int titleId, String name, float progress)
    {
        // The fraction may fall outside 0..1 (for example NaN for an empty file), so it is clamped.
        int percent = Float.isNaN(progress) ? 0 : Math.max(0, Math.min(100, Math.round(progress * 100)));
        Integer shown = _shownPercent.get(type);
        if (shown != null && shown == percent)
            return;
        _shownPercent.put(type, percent);

        NotificationCompat.Builder builder = newBuilder()
                .setContentTitle(_context.getString(titleId))
                .setContentText(name)
                .setOngoing(true)
                .setProgress(100, percent, false);
        _notificationManager.notify(type.ordinal(), builder.build());
    }

    private void addToSummary(NotificationType type, String key, String line)
    {
        LinkedHashMap<String, String> lines = _summaries.get(type);
        if (lines == null)
        {
            lines = new LinkedHashMap<String, String>();
            _summaries.put(type, lines);
        }
        lines.put(key, line);
        showSummary(type, lines);
    }

    private void removeFromSummary(NotificationType type, String key)
    {
        LinkedHashMap<String, String> lines = _summaries.get(type);
        if (lines == null || lines.remove(key) == null)
            return;
        if (lines.isEmpty())
            cancel(type);
        else
            showSummary(type, lines);
    }

    private void showSummary(NotificationType type, LinkedHashMap<String, String> lines)
    {
        String title = _context.getResources().getQuantityString(getSummaryTitle(type), lines.size(), lines.size());
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setBigContentTitle(title);
        for (String each : lines.values())
            style.addLine(each);

        NotificationCompat.Builder builder = newBuilder()
                .setContentTitle(title)
                .setContentText(TextUtils.join(", ", lines.values()))
                .setNumber(lines.size())
                .setAutoCancel(true)
                .setStyle(style);
        _notificationManager.notify(type.ordinal(), builder.build());
    }

    private static int getSummaryTitle(NotificationType type)
    {
        switch (type)
        {
            case ImportCopiesFailed:
                return R.plurals.import_notification_copies_failed;
            case ImportUploadsComplete:
                return R.plurals.import_notification_uploads_complete;
            case ImportUploadsFailed:
                return R.plurals.import_notification_uploads_failed;
            case ImportCreatesFailedNoQuota:
                return R.plurals.import_notification_creates_failed_no_quota;
            case ImportNewDocumentsReady:
                return R.plurals.import_notification_new_documents_ready;
            default:
                throw new IllegalArgumentException(type + " is not a summary");
        }
    }

    private NotificationCompat.Builder newBuilder()
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_import)
                .setOnlyAlertOnce(true);
        // Tapping a notification opens the app at its launcher.
        Intent launch = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
        if (launch != null)
        {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                flags |= PendingIntent.FLAG_IMMUTABLE;
            builder.setContentIntent(PendingIntent.getActivity(_context, 0, launch, flags));
        }
        return builder;
    }

    private void cancel(NotificationType type)
    {
        _shownPercent.remove(type);
        _notificationManager.cancel(type.ordinal());
    }
}
