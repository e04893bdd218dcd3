package com.renrilor.binder.android.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Provides an event bus that will deliver events with the following priority:
 *  1) To the main-thread as soon as possible (or immediately, if call from the main thread)
 *  2) To the background-thread once number 1 is complete
 *
 * This event bus ensures that the main thread's event priority is preserved.
 *
 * If for some reason the subtle difference in being posted by another thread vs.
 * enforcing that it was posted by the main thread becomes problematic in the future,
 * then we could block the calling thread and wait for 1 to be confirmed complete
 * before returning from a call to post 2.
 */
public class ThreadAwareBus {

    private final Handler mMainThread = new Handler(Looper.getMainLooper());
    /**
     * One dedicated looper thread is started per instance in the constructor.
     */
    private final HandlerThread _backgroundThread = new HandlerThread(ThreadAwareBus.class.getName());
    private final Handler _backgroundHandler;
    private final Bus _mainThreadBus;
    private final Bus _backgroundBus;

    public ThreadAwareBus() {
        _backgroundThread.start();
        // getLooper waits until the thread has prepared its looper, so the handler is valid.
        _backgroundHandler = new Handler(_backgroundThread.getLooper());
        // Otto's MAIN enforcer throws on register, unregister or post from any other thread. For
        // that reason, posts hop to the main thread first.
        _mainThreadBus = new Bus(ThreadEnforcer.MAIN, "Main Thread");
        _backgroundBus = new Bus(ThreadEnforcer.ANY, "Background Thread");
    }

    /**
     * Binds the given object to the events that will be called on the main thread.
     */
    public void register(Object object) {
        // Must be called on the main thread because of the MAIN enforcer.
        _mainThreadBus.register(object);
    }

    /**
     * Binds the given object to the events that will eventually be called
     * on the background thread.
     */
    public void registerBackground(Object object) {
        // Any thread is allowed.
        _backgroundBus.register(object);
    }

    /**
     * Removes the subscriber from main-thread event callbacks.
     */
    public void unregister(Object object) {
        _mainThreadBus.unregister(object);
    }

    /**
     * Removes the subscriber from background-thread event callbacks.
     */
    public void unregisterBackground(Object object) {
        _backgroundBus.unregister(object);
    }

    /**
     * Posts an event with the aforementioned priorities
     */
    public void post(Object event) {
        // From the main thread, main subscribers finish before the background post is queued. From
        // other threads, both are queued on separate loopers and may run concurrently.
        postToMainThread(event);
        postToBackgroundThread(event);
    }

    private void postToBackgroundThread(final Object event) {
        if(isTheBackgroundEventThread()) {
            // Runs inline on the background thread, so events posted by background subscribers are
            // delivered before later queued ones.
            _backgroundBus.post(event);
        }
        else {
            _backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    _backgroundBus.post(event);
                }
            });
        }
    }

    private boolean isTheBackgroundEventThread() {
        return Looper.myLooper() == _backgroundThread.getLooper();
    }

    private void postToMainThread(final Object event) {
        if(ThreadUtils.isMainThread()) {
            // Delivered synchronously when already on the main thread.
            _mainThreadBus.post(event);
        }
        else {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    _mainThreadBus.post(event);
                }
            });
        }
    }

}
