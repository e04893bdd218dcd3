/*
 * Shows a form where the user types a new password twice and changes it for an account whose email
 * and current password arrive as fragment arguments. A button click or Enter in the confirm field
 * runs doChangePassword, which compares the two entries and, if they match, starts
 * ChangePasswordAsyncTask. The task asks the shared AppContext from EdudentityManager to change
 * the password in the background. It then shows a toast and dismisses the dialog on success, or
 * shows a failure toast carrying the server message or the caught exception's message.
 */
package com.renrilor.android.edudentity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renrilor.android.common.tasks.ManagedFragmentTaskWithSpinner;

import java.io.IOException;

import org.json.JSONException;

/**
 * ChangePasswordDialogFragment class declaration
 *
 * @deprecated
 * Fragment that lets user change their password.
 */
@Deprecated
public class ChangePasswordDialogFragment extends DialogFragment {

    /**
     * Argument keys written by newInstance and read back by doChangePassword; both sides must use
     * the same constants.
     */
    public static final String USER_EMAIL_ARG = "userEmail";
    public static final String OLD_PASSWORD_ARG = "oldPassword";

    /**
     * Build instances through this factory, because doChangePassword reads the email and old
     * password only from the arguments bundle, never from fields.
     */
    public static ChangePasswordDialogFragment newInstance(final String userEmail, final String oldPassword) {
        ChangePasswordDialogFragment f = new ChangePasswordDialogFragment();
        Bundle args = new Bundle();
        args.putString(USER_EMAIL_ARG, userEmail);
        args.putString(OLD_PASSWORD_ARG, oldPassword);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.edudentity_change_password_dialog_title);

        View view = inflater.inflate(R.layout.fragment_change_password_dialog, container, false);

        Button changePasswordButton = (Button) view.findViewById(R.id.buttonChangePassword);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangePassword();
            }
        });

        //Also the enter key on the password field
        EditText confirmPassword = (EditText) view.findViewById(R.id.editTextConfirmPassword);
        confirmPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up half of Enter triggers a change, so one press starts one request
                // instead of two; returning true consumes it.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    doChangePassword();
                    return true;
                }

                // Every other key falls through to default handling so normal typing still works.
                return false;
            }
        });

        return view;
    }

    private void doChangePassword() {
        String userEmail = getArguments().getString(USER_EMAIL_ARG);
        String oldPassword = getArguments().getString(OLD_PASSWORD_ARG);

        // Reads the live field text, so this must run while the fragment's view exists.
        String newPassword = ((EditText) getView().findViewById(R.id.editTextNewPassword)).getText().toString();
        String confirmPassword = ((EditText) getView().findViewById(R.id.editTextConfirmPassword)).getText().toString();

        // The match is exact and case-sensitive: "abc" against "abc " is rejected, while two empty
        // fields match and are sent on.
        if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(
                    getActivity(),
                    R.string.edudentity_password_mismatch_message,
                    Toast.LENGTH_LONG).show();

            return;
        }

        // The fragment is passed in so the task can reach it again when the result arrives.
        new ChangePasswordAsyncTask(this, userEmail, oldPassword, newPassword).execute();
    }

    /**
     * Static, so the task holds no implicit reference to the fragment; it reaches the fragment
     * only through fragment() from its base class.
     */
    private static class ChangePasswordAsyncTask
            extends ManagedFragmentTaskWithSpinner<Void, Void, ResponseEnvelope<SessionValues>> {

        /**
         * Built on the calling thread in the constructor, then run in doInBackground.
         */
        private final AppContext.ChangePasswordTask _changePasswordTask;
        /**
         * Set only when the call throws, and read by myPostExecute when the result is null.
         */
        private String _exceptionMessage;

        public ChangePasswordAsyncTask(ChangePasswordDialogFragment frag,
                                       final String userEmail,
                                       final String oldPassword,
                                       final String newPassword) {
            super(
                    frag,
                    frag.getActivity().getString(R.string.edudentity_changing_password_message),
                    true);

            _changePasswordTask = EdudentityManager
                    .getAppContext()
                    .makeChangePasswordTask(userEmail, oldPassword, newPassword);
        }

        @Override
        protected ResponseEnvelope<SessionValues> doInBackground(Void... voids) {
            try {
                return _changePasswordTask.execute();
            } catch (IOException e) {
                _exceptionMessage = e.getLocalizedMessage();
            } catch (JSONException e) {
                _exceptionMessage = e.getLocalizedMessage();
            }

            return null;
        }

        @Override
        protected void myPostExecute(ResponseEnvelope<SessionValues> result) {
            if (result != null) {
                if (result.success()) {
                    Toast.makeText(
                            getActivity(),
                            R.string.edudentity_changed_password_message,
                            Toast.LENGTH_LONG).show();

                    // The fragment may already be gone by the time the result arrives, so it is
                    // dismissed only if it still exists.
                    ChangePasswordDialogFragment frag = (ChangePasswordDialogFragment)fragment();
                    if (frag != null)
                        frag.dismiss();
                } else {
                    //todo: something more user friendly?
                    String message = getActivity().getString(R.string.edudentity_change_password_failed_message)
                            + ":" + result.Message;
                    // The toast reads "<failure text>:<server Message>".
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            } else {
                //todo: something more user friendly?
                String message = getActivity().getString(R.string.edudentity_change_password_failed_message)
                        + ":" + _exceptionMessage;
                // If the exception had no message, string concatenation produces "<failure
                // text>:null".
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }


}
