/*
 * Stand-in for the device push-messaging client (com.google.android.gms.gcm.GoogleCloudMessaging).
 * Registration gives a registration id made on this device: it is derived from a random id kept
 * for the app in its own preferences file, from the app's version code and from the sender ids, so
 * the same app version and senders get the same id until the app's data is cleared, and a new
 * app version gets a new one. Pushed messages arrive at the app's receiver as
 * broadcasts with the action {@link #ACTION_RECEIVE}; an extra "message_type" names any type other
 * than a plain message.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** The type of a plain pushed message, with its data in the intent's extras. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String PREFS = "com.google.android.gms.gcm.standin";
    private static final String PREF_INSTANCE_ID = "instance_id";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    /**
     * Registers the app for messages from the given senders and returns its registration id.
     *
     * @throws IOException when no sender id is given
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.isEmpty()) {
                throw new IOException("Empty sender id");
            }
            senders.append(senderId).append(',');
        }
        String instanceId = instanceId();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((instanceId + ":" + appVersion() + ":" + senders).getBytes(StandardCharsets.UTF_8));
            return instanceId + ":" + Base64.encodeToString(digest,
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * The type of a message delivered to the app's receiver: the "message_type" extra when there
     * is one, a plain message for a pushed broadcast without it, and null for any other intent.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        if (type != null) {
            return type;
        }
        return ACTION_RECEIVE.equals(intent.getAction()) ? MESSAGE_TYPE_MESSAGE : null;
    }

    private int appVersion() throws IOException {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }

    private synchronized String instanceId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_INSTANCE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_INSTANCE_ID, id).commit();
        }
        return id;
    }
}
