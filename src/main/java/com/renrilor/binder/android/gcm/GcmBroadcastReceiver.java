/*
 * Asks the app to sync when a push message targets the signed-in user. onReceive first fills its
 * injected fields from the application's object graph and then reads the message type and extras.
 * It compares the message's user id with the one held in UserInfoState and posts OnSyncRequested
 * on the event bus for two content codes.
 */
package com.renrilor.binder.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrilor.android.authprovider.edudentity.types.UserInfo;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.event.OnSyncRequested;
import com.renrilor.binder.android.state.UserInfoState;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import javax.inject.Inject;

public class GcmBroadcastReceiver extends BroadcastReceiver
{
    private static final String TAG = GcmBroadcastReceiver.class.getName();

    @Inject protected ThreadAwareBus _eventBus;
    @Inject protected UserInfoState _userInfoState;    

    public GcmBroadcastReceiver()
    {
    }
    
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // Injection runs on every broadcast because the no-argument constructor leaves both fields
        // null, and it must come before any use of _eventBus or _userInfoState.
        BinderApplication.get(context).getObjectGraph().inject(this);
        
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);
        
        AppLog.i(TAG, "Received something: type = " + messageType);
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
        {
            Bundle extras = intent.getExtras();
            AppLog.i(TAG, "Extras:" + extras);
            if (extras != null)
            {
                String userId = extras.getString("userid");
                String msgCode = extras.getString("msgcode");
                // TextUtils.equals treats two nulls as equal, so a message with no userid extra
                // matches when no user info is stored.
                if (TextUtils.equals(userId, getCurrentUserId()))
                {
                    if ("New Content Ready".equals(msgCode) ||
                            "New Version Ready".equals(msgCode))
                    {
                        String msgData = extras.getString("msgdata[0]");
                        _eventBus.post(new OnSyncRequested(false));
                    }
                }
            }
        }
        // The result code is set to OK on every path, including ignored message types and
        // non-matching users.
        setResultCode(Activity.RESULT_OK);
    }
    
    private String getCurrentUserId()
    {
        UserInfo info = _userInfoState.getUserInfo();
        return info == null ? null : info.getUserIdentifier();
    }

}
