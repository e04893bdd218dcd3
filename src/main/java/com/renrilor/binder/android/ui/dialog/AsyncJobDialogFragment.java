package com.renrilor.binder.android.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renrilor.binder.android.event.OnAsyncJobComplete;
import com.renrilor.binder.android.util.AsyncJobManager;
import com.squareup.otto.Subscribe;

/**
 * AsyncJobDialogFragment is a BaseDialogFragment that will start an async job
 * when resumed and automatically close when the job is done. 
 * This comes with an otto event subscriber that listens for job completion.
 * onPause and onResume must not be overriden for the auto completion to work properly.
 * If they need to be overriden, make sure that AsyncJobDialogFragment.onResume and
 * onPause are called.
 *
 * @param <RESULT> the result of the async job run
 */

public abstract class AsyncJobDialogFragment<RESULT> extends BaseDialogFragment
{
	private static final String TAG = AsyncJobDialogFragment.class.getName();

	private static final String STATE_JOB_ID = TAG + ".STATE_JOB_ID";

	/**
	 * Null until a job starts. Kept across recreation so a running job is picked up again instead
	 * of being started twice.
	 */
	private Long _jobId;
	private final EventHandler _eventHandler = new EventHandler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The containsKey check is needed because getLong returns 0 for a missing key, which would
		// look like a real job id.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_JOB_ID))
		{
			_jobId = savedInstanceState.getLong(STATE_JOB_ID);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(getMessageResId()));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (_jobId != null)
		{
			outState.putLong(STATE_JOB_ID, _jobId);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Subscribing before the status check means a job that finishes after the check still
		// reaches the handler.
		mBus.register(_eventHandler);
		if (_jobId == null)
		{
			startJob();
		}
		else
		{
			// NotStarted starts the job again. Complete delivers a result that finished while
			// paused, because no events arrive between onPause and onResume.
			switch (getJobManager().getJobStatus(_jobId))
			{
				case NotStarted:
					startJob();
					break;
				case Complete:
					handleJobComplete();
					break;
				default:
					// Do nothing; completion is reported through the event bus.
					break;
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mBus.unregister(_eventHandler);
	}

	private void startJob()
	{
		_jobId = getJobManager().startJob(createJob());
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		// A job is cancelled only if one was started. With no id, there is nothing to cancel.
		if (_jobId != null)
		{
			getJobManager().cancelJob(_jobId);
		}
	}

	private class EventHandler
	{
		@Subscribe
		public void onJobComplete(final OnAsyncJobComplete event)
		{
			// Make sure we only handle results for jobs currently being managed
			// and that the result is for the label that we're looking for.
			if (event.label.equals(getJobManager().getLabel()) && _jobId != null && _jobId == event.jobId)
			{
				handleJobComplete();
			}
		}
	}

	private void handleJobComplete()
	{
		RESULT result = getJobManager().retrieveJobResult(_jobId);
		handleJobResult(result);
		// The result is handed to the subclass before the dialog is dismissed.
		dismiss();
	}

	protected abstract int getMessageResId();
	protected abstract AsyncJobManager.Job<RESULT> createJob();
	protected abstract void handleJobResult(RESULT result);
	protected abstract AsyncJobManager<RESULT> getJobManager();
}
