/*
 * Runs a job that fetches details for a set of content topics of one org unit and turns the result
 * into source files. createInstance stores the topics as JSON and the org unit id in the
 * arguments, and onCreate reads them back. The base class is supplied with the job from createJob,
 * the injected job manager, a progress message, and handleJobResult to receive the outcome. On
 * success every topic detail becomes an LMSSourceFile posted in a TopicsSelectedEvent; on any
 * other status an alert shows that status's message.
 */
package com.renrilor.binder.android.ui.dialog;

import android.app.AlertDialog;
import android.os.Bundle;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.authentication.UserContextStore;
import com.renrilor.binder.android.importing.FetchTopicDetailsJob;
import com.renrilor.binder.android.importing.FetchTopicDetailsResult;
import com.renrilor.binder.android.importing.LMSSourceFile;
import com.renrilor.binder.android.importing.SourceFile;
import com.renrilor.binder.android.importing.TopicDetails;
import com.renrilor.binder.android.importing.events.TopicsSelectedEvent;
import com.renrilor.binder.android.rest.data.ContentTopic;
import com.renrilor.binder.android.util.AsyncJobManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FetchTopicDetailsDialogFragment
    extends AsyncJobDialogFragment<FetchTopicDetailsResult> {
    private static final String TAG =
        FetchTopicDetailsDialogFragment.class.getCanonicalName();
    /**
     * Both keys are prefixed with the canonical class name so they don't clash with other argument
     * keys in the Bundle.
     */
    private static final String
        ARG_TOPICS = TAG + ".ARG_TOPICS",
        ARG_ORG_UNIT_ID = TAG + ".ARG_ORG_UNIT_ID";


    @Inject
    protected UserContextStore _userContextStore;
    @Inject
    protected AsyncJobManager<FetchTopicDetailsResult> _jobManager;

    private List<ContentTopic> _topics;
    private long _orgUnitId;


    /**
     * Creates a new instance of the FetchTopicDetailsDialogFragment class.
     */
    public static FetchTopicDetailsDialogFragment createInstance(ArrayList<ContentTopic> topics, long orgUnitId) {

        Bundle args = new Bundle();
        Gson gson = new Gson();
        // The topic list goes into the Bundle as a JSON string rather than as parcelable objects.
        args.putString(ARG_TOPICS, gson.toJson(topics));
        args.putLong(ARG_ORG_UNIT_ID, orgUnitId);

        FetchTopicDetailsDialogFragment instance = new FetchTopicDetailsDialogFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Gson g = new Gson();
        // The anonymous TypeToken subclass keeps the element type, so Gson builds ContentTopic
        // objects instead of generic maps.
        _topics = g.fromJson(getArguments().getString(ARG_TOPICS), new TypeToken<ArrayList<ContentTopic>>() {
        }.getType());

        _orgUnitId = getArguments().getLong(ARG_ORG_UNIT_ID);

    }

    @Override
    protected AsyncJobManager.Job<FetchTopicDetailsResult> createJob() {

        // Reads the fields set in onCreate, so it relies on onCreate having run first.
        return new FetchTopicDetailsJob(
            this.getActivity(),
            _topics,
            _orgUnitId);
    }

    /**
     * Posts the fetched topics as source files on success, otherwise shows the failure.
     */
    @Override
    protected void handleJobResult(FetchTopicDetailsResult results) {
        if (results.status == FetchTopicDetailsResult.Status.Success) {

            TopicDetails[] topicDetails = results.getTopicDetails();
            SourceFile[] sourceFiles = new SourceFile[topicDetails.length];
            for (int i = 0; i < topicDetails.length; i++) {
                // Each source file pairs one topic's details with the stored login URL, and the
                // array keeps the order of the results.
                sourceFiles[i] = new LMSSourceFile(topicDetails[i], _userContextStore.getLoginUrl());
            }
            mBus.post(new TopicsSelectedEvent(sourceFiles));
            return;
        }

        // Display a dialog indicating the problem if we didn't open documents.
        new AlertDialog.Builder(this.getActivity(), R.style.Binder_AlertDialog)
                .setTitle(R.string.fetch_topic_details_failed_title)
                .setMessage(results.status.messageResId)
                .setNeutralButton("Dismiss", null)
                .create()
                .show();
    }

    @Override
    protected AsyncJobManager<FetchTopicDetailsResult> getJobManager() {

        return _jobManager;
    }

    @Override
    protected int getMessageResId() {

        return R.string.fetching_topic_details_message;
    }
}
