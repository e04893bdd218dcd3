/*
 * Reports whether the calling thread is the main thread by comparing Loopers, and throws an
 * IllegalStateException from any other thread.
 */
package com.renrilor.binder.android.util;

import android.os.Looper;

public class ThreadUtils
{

    public static boolean isMainThread()
    {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void enforceMainThread()
    {
        if (isMainThread()) return;
        throw new IllegalStateException("Method must be called from the main thread");
    }
}
