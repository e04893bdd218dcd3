/*
 * Shows a message while a background job validates an LMS host spec, then acts on the result.
 * createInstance stores the spec in the fragment arguments, onCreate reads it back, and createJob
 * passes it to ValidateLmsHostJob. On success, handleJobResult posts OnValidLmsHostEntered with
 * the host on the bus; otherwise it shows an alert with the error for that status. createJob,
 * getMessageResId, handleJobResult and getJobManager are the hooks this class supplies to
 * AsyncJobDialogFragment.
 */
package com.renrilor.binder.android.ui.dialog;

import android.app.AlertDialog;
import android.os.Bundle;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.importing.LmsHostValidationResult;
import com.renrilor.binder.android.importing.LmsHostValidationStatus;
import com.renrilor.binder.android.importing.ValidateLmsHostJob;
import com.renrilor.binder.android.importing.events.OnValidLmsHostEntered;
import com.renrilor.binder.android.util.AsyncJobManager;

import javax.inject.Inject;

/**
 * @file ValidatingLmsHostDialogFragment.java
 * @brief Displays a simple message to the user while we validate an LMS host specification
 */
public class ValidatingLmsHostDialogFragment extends AsyncJobDialogFragment<LmsHostValidationResult> {

    private static final String TAG 
        = ValidatingLmsHostDialogFragment.class.getName();
    /**
     * Prefixing the key with the class name keeps it apart from argument keys that use other
     * prefixes.
     */
    private static final String ARG_LMS_HOST_SPEC  
        = TAG + ".ARG_LMS_HOST_SPEC";

    /**
     * The spec travels in the arguments Bundle, which Android restores when it recreates the
     * fragment, so it survives recreation.
     */
    public static ValidatingLmsHostDialogFragment createInstance(String lmsHostSpec) {
        Bundle args = new Bundle();
        args.putString(ValidatingLmsHostDialogFragment.ARG_LMS_HOST_SPEC, lmsHostSpec);

        ValidatingLmsHostDialogFragment instance = new ValidatingLmsHostDialogFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * This field is protected rather than private so the inject adapter can assign it directly.
     */
    @Inject protected AsyncJobManager<LmsHostValidationResult> _lmsHostValidationManager;
    private String                                             _lmsHostSpec;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created through createInstance; without arguments, getArguments
        // returns null here.
        _lmsHostSpec = getArguments().getString(ARG_LMS_HOST_SPEC);
    }

    @Override
    protected AsyncJobManager.Job<LmsHostValidationResult> createJob() {
        // The job gets the activity as its context along with the spec that onCreate read from the
        // arguments.
        return new ValidateLmsHostJob(getActivity(), _lmsHostSpec);
    }

    @Override
    protected int getMessageResId() {
        return R.string.lms_host_validation_message;
    }

    @Override
    protected void handleJobResult(LmsHostValidationResult result) {
        // Only Success posts the event. Every other status takes the alert branch and shows that
        // status's own errorMessageResId.
        if(result.status == LmsHostValidationStatus.Success) {
            // Broadcast the fact that our host is a good one.
            mBus.post(new OnValidLmsHostEntered(result.lmsHost));
        } else {
            // A null listener on the neutral button means pressing it just closes the alert with
            // no further action.
            new AlertDialog.Builder(getActivity(), 
                                    R.style.Binder_AlertDialog)
                .setTitle(R.string.lms_host_validation_failed_title)
                .setMessage(result.status.errorMessageResId)
                .setNeutralButton("Dismiss", null)
                .create()
                .show();
        }
    }

    @Override
    protected AsyncJobManager<LmsHostValidationResult> getJobManager()  {
        // This hands the superclass the manager set by injection, so it returns null until
        // injectMembers has run.
        return _lmsHostValidationManager;
    }

}
