/*
 * Shows one message, which arrives as a serialized argument, in a dialog that cannot be cancelled
 * and offers Dismiss or Remind Later. The message is read back in onCreate, and both
 * onCreateDialog (title) and onCreateView (HTML body and buttons) use it. Each button first tells
 * the shared EULA client about the choice, using the message id. It then sends a local broadcast
 * with no extras and closes the dialog. Receiver subclasses register for both actions and route
 * each one to its own abstract callback.
 */
package com.renrilor.core.eulaclient.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.renrilor.android.appservices.R;
import com.renrilor.core.eulaclient.AppAndEulaUpdateResult;
import com.renrilor.core.eulaclient.EulaClientManager;

public class DisplayMessageDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = DisplayMessageDialogFragment.class.getName();

    /**
     * The message is stored through putSerializable, so AppMessage must implement Serializable for
     * this to compile.
     */
    public static DisplayMessageDialogFragment createInstance(AppAndEulaUpdateResult.AppMessage message) {
        // Create the fragment arguments
        Bundle args = new Bundle();
        args.putSerializable(ARG_MESSAGE, message);

        // Create the dialog fragment itself
        DisplayMessageDialogFragment fragment = new DisplayMessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_MESSAGE = DisplayMessageDialogFragment.class.getName() + ".ARG_MESSAGE";

    private AppAndEulaUpdateResult.AppMessage _message;

    public DisplayMessageDialogFragment() {
        // The user must take action to dismiss the dialog, so disable canceling
        setCancelable(false);
    }

    /**
     * onCreate runs before onCreateDialog and onCreateView, so _message is already set when those
     * methods read its title, text and id.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extract the message from our arguments
        _message = (AppAndEulaUpdateResult.AppMessage)getArguments().getSerializable(ARG_MESSAGE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(_message.title);
        return dialog;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_d2l_eulaclient_fragment_display_message_broadcast, container, false);

        // Display the message text in a WebView
        WebView webViewMessage = (WebView)view.findViewById(R.id.webViewMessageBroadcast);
        // The message text is treated as HTML and loaded with no base URL.
        webViewMessage.loadDataWithBaseURL(null, _message.text, "text/html", "UTF-8", null);

        // Wire up the buttons
        Button buttonDismiss = (Button)view.findViewById(R.id.buttonDismiss);
        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The client gets the message id, but the broadcast sent next has no extras, so
                // receivers learn only which choice was made and not which message it applied to.
                EulaClientManager.getEulaClient().messageDismiss(_message.id);
                dismissMessage();
            }
        });
        Button buttonRemindLater = (Button)view.findViewById(R.id.buttonRemindLater);
        buttonRemindLater.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                EulaClientManager.getEulaClient().messageRemindLater(_message.id);
                remindLater();
            }
        });

        return view;
    }

    /**
     * Both this method and remindLater broadcast before calling dismiss(), while getActivity() is
     * still attached. The only difference between them is the action string.
     */
    private void dismissMessage() {
        Intent intent = new Intent(ACTION_DISMISS);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        dismiss();
    }

    private void remindLater() {
        Intent intent = new Intent(ACTION_REMIND_LATER);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        dismiss();
    }


    // Dialog "closed" notification mechanism

    public static final String ACTION_REMIND_LATER = DisplayMessageDialogFragment.class.getName() + ".ACTION_REMIND_LATER";
    public static final String ACTION_DISMISS = DisplayMessageDialogFragment.class.getName() + ".ACTION_DISMISS";

    public static abstract class Receiver extends BroadcastReceiver {
        // Register and unregister methods
        public final void register(Context context) {
            // The same receiver is registered twice, once for each action. The single
            // unregisterReceiver call in deregister removes both registrations.
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_REMIND_LATER));
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_DISMISS));
        }
        public final void deregister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }

        // Override onReceive (and make it non-overridable) to parse out the remind-later/dismiss action and route it to onDialogClosed or onRemindLater
        @Override public final void onReceive(Context context, Intent intent) {
            // Any other action is ignored, so each broadcast triggers at most one of the two
            // callbacks.
            if (ACTION_DISMISS.equals(intent.getAction())) {
                onDialogClosed();
            }
            else if (ACTION_REMIND_LATER.equals(intent.getAction())) {
                onRemindLater();
            }
        }

        // Abstract methods: implement these to handle the user's choice
        protected abstract void onDialogClosed();
        /**
         * onRemindLater runs for Remind Later and onDialogClosed runs for Dismiss. Neither
         * callback receives the message.
         */
        protected abstract void onRemindLater();
    }
}
