/*
 * Shows the EULA in a dialog that cannot be cancelled and passes the user's accept or reject
 * choice both to the shared EULA client and to listeners. createInstance puts the user id into the
 * fragment arguments, and the button handlers read it back through userId(). onCreateDialog
 * supplies the title, and onCreateView fills in the EULA HTML, its effective date and the two
 * buttons. Each button calls the client first and then dismiss(boolean), which sends a local
 * broadcast before closing. Subclasses of Receiver turn that broadcast into an
 * onDialogClosed(boolean) call.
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
import android.widget.TextView;

import com.renrilor.android.appservices.R;
import com.renrilor.core.eulaclient.EulaClientManager;

/**
 * Fragment to display the EULA
 */
public class DisplayEulaDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = DisplayEulaDialogFragment.class.getName();

    /**
     * The user id goes into the arguments Bundle rather than a field, so the framework keeps it
     * when it recreates the fragment.
     */
    public static DisplayEulaDialogFragment createInstance(String userId) {
        // Create the fragment arguments
        Bundle args = new Bundle();
        args.putString(USER_ID_ARG, userId);

        // Create the dialog fragment itself
        DisplayEulaDialogFragment fragment = new DisplayEulaDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String USER_ID_ARG = DisplayEulaDialogFragment.class.getName() + ".USER_ID_ARG";

    /**
     * This needs an instance built by createInstance; without arguments, getArguments() returns
     * null and this call throws.
     */
    private String userId() {
        return getArguments().getString(USER_ID_ARG);
    }

    /**
     * With canceling disabled, the back key and outside touches do not close the dialog, so only
     * the two buttons can end it.
     */
    public DisplayEulaDialogFragment() {
        // The user must take action to dismiss the dialog, so disable canceling
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog only gets a title here; its content is the view that onCreateView
        // returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.com_d2l_eulaclient_display_eula_title);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_d2l_eulaclient_fragment_display_eula, container, false);

        // Display the EULA text in a WebView
        WebView webViewEula = (WebView)view.findViewById(R.id.webViewEula);
        // A null base URL means the EULA HTML string is rendered with no origin to resolve
        // relative links against.
        webViewEula.loadDataWithBaseURL(null, EulaClientManager.getEulaClient().getEula(), "text/html", "UTF-8", null);

        // Display the EULA effective date
        TextView textViewEulaEffectiveDate = (TextView)view.findViewById(R.id.textViewEulaEffectiveDate);
        textViewEulaEffectiveDate.setText(EulaClientManager.getEulaClient().getEulaEffectiveDate());

        // Wire up the buttons
        Button buttonAcceptEula = (Button)view.findViewById(R.id.buttonAcceptEula);
        buttonAcceptEula.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The client records the acceptance before the broadcast goes out, so a receiver
                // that reacts to the broadcast sees the updated client state.
                EulaClientManager.getEulaClient().acceptEula(userId());
                dismiss(true);
            }
        });
        Button buttonRejectEula = (Button)view.findViewById(R.id.buttonRejectEula);
        buttonRejectEula.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                EulaClientManager.getEulaClient().rejectEula(userId());
                dismiss(false);
            }
        });

        return view;
    }

    /**
     * This overloads the framework's dismiss(). It broadcasts first, while getActivity() is still
     * attached, and only then closes the dialog.
     */
    private void dismiss(boolean result) {
        reportDialogClosed(result);
        dismiss();
    }


    // Dialog "closed" notification mechanism

    public static final String ACTION_DIALOG_CLOSED = DisplayEulaDialogFragment.class.getName() + ".ACTION_DIALOG_CLOSED";
    public static final String EXTRA_EULA_ACCEPTED = DisplayEulaDialogFragment.class.getName() + ".EXTRA_EULA_ACCEPTED";

    public static abstract class Receiver extends BroadcastReceiver {
        // Register and unregister methods
        public final void register(Context context) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_DIALOG_CLOSED));
        }
        public final void deregister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }

        // Override onReceive (and make it non-overridable) to parse out the EULA accepted/rejected report and route it to onDialogClosed
        @Override public final void onReceive(Context context, Intent intent) {
            if (ACTION_DIALOG_CLOSED.equals(intent.getAction())) {
                // If the extra is missing it reads as false, so the receiver treats the result as
                // a rejection.
                onDialogClosed(intent.getBooleanExtra(EXTRA_EULA_ACCEPTED, false));
            }
        }

        // Abstract method: implement this to handle the user's choice
        protected abstract void onDialogClosed(boolean accepted);
    }

    /**
     * LocalBroadcastManager only delivers inside this process, to receivers registered at the
     * moment of sending, so a listener must call register before the user taps a button.
     */
    private void reportDialogClosed(boolean accepted) {
        Intent intent = new Intent(ACTION_DIALOG_CLOSED);
        intent.putExtra(EXTRA_EULA_ACCEPTED, accepted);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
