/*
 * Stand-in for a small background-task library (com.slezica.tools.async.ManagedAsyncTask): a task
 * tied to a FragmentActivity that outlives the activity's re-creation. doInBackground runs off the
 * main thread, one task after another; onPreExecute runs on the main thread when execute is
 * called; onPostExecute (or onCancelled, once cancel was called) runs on the main thread for the
 * activity of the moment, when that activity is resumed. A headless fragment that is kept across
 * re-creation follows the activity; results that arrive while no activity is resumed wait for it.
 */
package com.slezica.tools.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class ManagedAsyncTask<Params, Progress, Result> {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ManagedAsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final TaskHolderFragment mHolder;
    private final Object mLock = new Object();
    private boolean mCancelled;
    private boolean mFinished;
    private Thread mWorker;

    public ManagedAsyncTask(FragmentActivity activity) {
        mHolder = TaskHolderFragment.of(activity);
    }

    /** The activity that the task reports to now; null while none is attached. */
    public FragmentActivity getActivity() {
        return mHolder.mActivity;
    }

    @SafeVarargs
    public final ManagedAsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    mWorker = Thread.currentThread();
                }
                Result result = null;
                try {
                    if (!isCancelledNow()) {
                        result = doInBackground(params);
                    }
                } finally {
                    synchronized (mLock) {
                        mWorker = null;
                        mFinished = true;
                    }
                    // An interrupt from cancel(true) must not reach the next task on this thread.
                    Thread.interrupted();
                    final Result done = result;
                    mHolder.deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (isCancelledNow()) {
                                onCancelled();
                            } else {
                                onPostExecute(done);
                            }
                        }
                    });
                }
            }
        });
        return this;
    }

    /**
     * Cancels the task: onCancelled runs instead of onPostExecute. A running doInBackground is
     * interrupted when {@code mayInterruptIfRunning} is set. False when the task had already
     * finished or been cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (mLock) {
            if (mFinished || mCancelled) {
                return false;
            }
            mCancelled = true;
            if (mayInterruptIfRunning && mWorker != null) {
                mWorker.interrupt();
            }
            return true;
        }
    }

    private boolean isCancelledNow() {
        synchronized (mLock) {
            return mCancelled;
        }
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    /**
     * Headless fragment kept across the activity's re-creation: it knows the activity of the
     * moment and holds the results that arrive while that activity is not resumed.
     */
    public static class TaskHolderFragment extends Fragment {
        private static final String TAG = "com.slezica.tools.async.ManagedAsyncTask.holder";

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final ArrayList<Runnable> mPending = new ArrayList<>();
        volatile FragmentActivity mActivity;

        public TaskHolderFragment() {
            setRetainInstance(true);
        }

        static TaskHolderFragment of(FragmentActivity activity) {
            FragmentManager manager = activity.getSupportFragmentManager();
            TaskHolderFragment holder = (TaskHolderFragment) manager.findFragmentByTag(TAG);
            if (holder == null) {
                holder = new TaskHolderFragment();
                manager.beginTransaction().add(holder, TAG).commitAllowingStateLoss();
            }
            if (holder.mActivity == null) {
                holder.mActivity = activity;
            }
            return holder;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mActivity = (FragmentActivity) context;
        }

        @Override
        public void onResume() {
            super.onResume();
            ArrayList<Runnable> pending = new ArrayList<>(mPending);
            mPending.clear();
            for (Runnable runnable : pending) {
                runnable.run();
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mActivity = null;
        }

        /** Runs {@code runnable} on the main thread once the activity of the moment is resumed. */
        void deliver(final Runnable runnable) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        runnable.run();
                    } else {
                        mPending.add(runnable);
                    }
                }
            });
        }
    }
}
