/*
 * Async task base that sends both normal completion and cancellation to done, passing null when
 * cancelled; subclasses supply the background work and progress handling.
 */
package com.renrilor.android.common.tasks;

import android.os.AsyncTask;

public abstract class UpdatingTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	@Override
	protected abstract Result doInBackground(Params... arg0);

	@Override
	protected abstract 	void onProgressUpdate(Progress... values);

	@Override
	protected final void onPostExecute(Result result) {
		done(result);
	}

	@Override
	protected final void onCancelled() {
		done(null);
	}

	protected abstract void done(Result result);
}
