/*
 * Turns connectivity broadcasts into event-bus events. The constructor registers the receiver with
 * the application Context for CONNECTIVITY_ACTION. Each broadcast then checks connectivity through
 * NetworkUtils and posts a NetworkConnectionChangeEvent carrying the result. ThreadAwareBus
 * delivers it on the main thread and then on its background thread.
 */
package com.renrilor.binder.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.module.ForApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Watches network connection status changes and reports them to the event bus
 *
 */
@Singleton
public class NetworkConnectionReceiver extends BroadcastReceiver {

    private static String TAG = NetworkConnectionReceiver.class.getName();

    private final ThreadAwareBus _eventBus;
    
    @Inject
    public NetworkConnectionReceiver(@ForApplication Context context, ThreadAwareBus eventBus) {
        _eventBus = eventBus;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration happens in the constructor, so building the receiver is enough to start
        // deliveries. Nothing here unregisters it.
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.i(TAG, "onReceive(CONNECTIVITY_CHANGE)");
        // The connection state is queried afresh on each broadcast rather than read from the
        // intent's extras.
        boolean isConnected = NetworkUtils.isNetworkConnected(context);
        _eventBus.post(new NetworkConnectionChangeEvent(isConnected));
    }

    public static class NetworkConnectionChangeEvent {
        public final boolean connected;
        public NetworkConnectionChangeEvent(boolean isConnected) {
            connected = isConnected;
        }
    }
}
