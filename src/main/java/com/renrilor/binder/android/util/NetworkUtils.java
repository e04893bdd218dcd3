package com.renrilor.binder.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Network state checks.
 */
public class NetworkUtils {

    /**
     * Milliseconds allowed for opening a connection to a host before it counts as unreachable.
     */
    private static final int REACHABLE_TIMEOUT_MS = 5000;

    private NetworkUtils() {
    }

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the device is connected and a connection to the host can be opened. The host is a
     * base URL such as "https://identity.example" or "http://127.0.0.1:8080"; without a port the
     * scheme's default is used. This blocks, so it must not run on the main thread.
     */
    public static boolean isReachable(Context context, String host) {
        if (!isNetworkConnected(context) || host == null) {
            return false;
        }
        URI uri;
        try {
            uri = URI.create(host.contains("://") ? host : "https://" + host);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (uri.getHost() == null) {
            return false;
        }
        int port = uri.getPort();
        if (port == -1) {
            port = "http".equalsIgnoreCase(uri.getScheme()) ? 80 : 443;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(uri.getHost(), port), REACHABLE_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
