package com.renrilor.android.common.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.renrilor.android.common.log.AppLog;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 *  Different Android OS revisions run AsyncTasks in a different fashion
 *    and this class meant to make life a little easier by:
 *      a) allowing you to configure how jobs will be run
 *      b) running your AsyncTasks in the way you requested, respecting the OS revision
 *          in which the client is running     
 */
@SuppressLint("NewApi")
public final class AsyncTaskRunner  {

	private static final String TAG = "AsyncTaskRunner";
	private static final int MAX_CONCURRENT_OPERATIONS = 16;
	
	private static QueueExecutor queueExecutor = new QueueExecutor("DefaultRestQueue", MAX_CONCURRENT_OPERATIONS);

	private AsyncTaskRunner() {}

	/**
	 * Execute on the default executor.  
	 * If API < 11, uses AsyncTask.execute()
	 * 		Otherwise, uses MULTI_THREADED (main problem if too many parallel tasks)
	 * 
	 * @param <T>
	 * @param task
	 * @param params
	 */
	public static <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
		execute(task, RunMode.MULTI_THREADED, params);
	}

	/**
	 * Executes on the given executor via executeOnExecutor().
	 * 
	 * @param <T>
	 * @param task
	 * @param executor
	 * @param params
	 */
	public static <T> void execute(AsyncTask<T, ?, ?> task, Executor executor, T... params) {
		try {
			task.executeOnExecutor(executor, params);
		} catch (RejectedExecutionException e) {
			AppLog.exception(TAG, "We seem to be running too many AsyncTasks", e);
			throw(e);
		}
	}


	/**
	 * Execute on the provided executor type.
	 * REST_QUEUE runs on a QueueExecutor limited to MAX_CONCURRENT_OPERATIONS threads.
	 * 
	 * @param <T>
	 * @param task
	 * @param mode
	 * @param params
	 */
	public static <T> void execute(AsyncTask<T, ?, ?> task, RunMode mode, T... params) {
		
		if (Build.VERSION.SDK_INT >= 11) {
			execute(task, getExecutor(mode), params);
		} else {

			//SINGLE-THREADED mode is not supported with no Executor paramater, unless
			//  the provided OS level supports SerialExecutor, which is the API 11+ method
			if (RunMode.SINGLE_THREADED.equals(mode)) {
				throw new UnsupportedOperationException("Unable to run in single threaded mode!");
			}
			
			try {
				task.execute(params);
			} catch (RejectedExecutionException e) {
				AppLog.exception(TAG, "We seem to be running too many AsyncTasks", e);
				throw(e);
			}
		
		}

	}

	/**
	 * Gets the Executor matching the given RunMode.
	 * If the mode is not known, just return null.
	 * @param mode
	 * @return
	 */
	private static Executor getExecutor(RunMode mode) {
		return RunMode.SINGLE_THREADED.equals(mode) ?  AsyncTask.SERIAL_EXECUTOR : 
			RunMode.MULTI_THREADED.equals(mode) ?  AsyncTask.THREAD_POOL_EXECUTOR : 
				RunMode.REST_QUEUE.equals(mode) ? queueExecutor : null;
				
	}

	/**
	 * List of execution modes we support
	 */
	public enum RunMode {
		SINGLE_THREADED,
		MULTI_THREADED,
		REST_QUEUE,
	}
	
}
