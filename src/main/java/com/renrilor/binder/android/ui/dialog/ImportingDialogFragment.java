/*
 * Shows a non-cancelable spinner while one import batch copies files, then finishes the hosting
 * activity when that batch ends. createInstance puts the batch id in the arguments, and onCreate
 * injects the bus and controller, registers for events and reads that id back. Completion reaches
 * the fragment either as an ImportBatchCompleteEvent or, if it happened before the fragment was
 * listening, through the controller check in onResume. A failed batch shows an alert that lists
 * the failed files, and dismissing that alert finishes the activity.
 */
package com.renrilor.binder.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.importing.ImportController;
import com.renrilor.binder.android.importing.SourceFile;
import com.renrilor.binder.android.importing.events.ImportBatchCompleteEvent;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.squareup.otto.Subscribe;

import java.util.Collection;

import javax.inject.Inject;

public class ImportingDialogFragment extends DialogFragment {
    private static final String TAG = ImportingDialogFragment.class.getName();
    private static final String ARG_BATCH_ID = TAG + ".ARG_BATCH_ID";

    private long _batchId;
    /**
     * Set once an event for this batch has been handled, so onResume neither finishes the activity
     * a second time nor closes it over a failure alert the user has not read yet.
     */
    private boolean _batchCompleteSeen;

    @Inject protected ThreadAwareBus _eventBus;
    @Inject protected ImportController _importController;


    public static ImportingDialogFragment createInstance(long batchId) {
        Bundle args = new Bundle();
        args.putLong(ARG_BATCH_ID, batchId);

        ImportingDialogFragment fragment = new ImportingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before register and before onResume reads _importController, since
        // both fields are null until this call fills them.
        BinderApplication.get(getActivity()).getObjectGraph().inject(this);
        // Registered until onDestroy, so a failure posted while paused is still shown. Being
        // registered before the check in onResume leaves no gap where a completion is neither seen
        // by the check nor delivered as an event.
        _eventBus.register(this);

        _batchId = getArguments().getLong(ARG_BATCH_ID);

        // Back presses cannot close the spinner, so the only ways out are the completion paths
        // below.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog importingDialog = new ProgressDialog(getActivity());
        importingDialog.setMessage(getActivity().getString(R.string.import_message_copying));
        importingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        return importingDialog;
    }

    @Subscribe
    public void onImportBatchComplete(ImportBatchCompleteEvent event) {
        if (event.importBatchId != _batchId) {
            // We are not the ones who care about this import finishing
            return;
        }
        _batchCompleteSeen = true;

        if (event.success()) {
            // On success the activity closes at once and takes the spinner with it.
            getActivity().finish();
        } else {
            AlertDialog d = new AlertDialog.Builder(getActivity(), R.style.Binder_AlertDialog)
                    .setTitle(R.string.import_failed_title)
                    .setMessage(getImportFailedMessage(event.getFailedFiles()))
                    .setNeutralButton(R.string.dismiss, null)
                    .create();

            // Finishing waits for the dismiss so the user can read the list of failed files first.
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    getActivity().finish();
                }
            });


            d.show();
        }


    }

    private String getImportFailedMessage(Collection<SourceFile> failedFiles) {
        // With two failed files named a and b, the message is the header, a newline, a, a newline,
        // then b.
        StringBuilder result =
                new StringBuilder(getString(R.string.import_failed_message_header));

        for (SourceFile file : failedFiles) {
            result.append("\n" + file.getName());
        }

        return result.toString();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The import might have finished before our event listener was
        // introduced. Just check that we are good.
        if (!_batchCompleteSeen && _importController.isImportBatchComplete(_batchId)) {
            // The batch finished while nothing was listening, so no event will arrive, and the
            // activity closes on the same success path.
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate, so a destroyed fragment stops receiving
        // batch events.
        _eventBus.unregister(this);
    }
}
