/*
 * Presents a login form with email and password fields and buttons to log in, request a password
 * reset, change the password or create an account. Login and reset run as background tasks built
 * by the AppContext from EdudentityManager. Change password opens ChangePasswordDialogFragment
 * with the typed email and password, and new account starts NewAccountActivity. While resumed, the
 * fragment checks the user context and listens for a local login-changed broadcast, dismissing
 * itself once a user context exists. Most of the remaining lifecycle overrides only log.
 */
package com.renrilor.android.edudentity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.android.common.tasks.ManagedFragmentTaskWithSpinner;

import java.io.IOException;

import org.json.JSONException;

/**
 * LoginDialogFragment class declaration
 *
 * @deprecated
 * DialogFragment that defaults to being a login prompt.
 */
@Deprecated
public class LoginDialogFragment extends DialogFragment {

    private static final String TAG = "LoginDialogFragment";

    /**
     * Created in onResume and unregistered in onPause; each resume makes a new receiver.
     */
    private BroadcastReceiver _loginReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        AppLog.v(TAG, "onAttach(Activity: " + activity + ")");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.v(TAG, "onCreate(savedInstanceState: " + savedInstanceState + ")");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.v(TAG, "onCreateView(savedInstanceState: " + savedInstanceState + ")");

        // The fragment can also be embedded as a plain view, and then it has no dialog to title.
        Dialog dialog = getDialog(); //is null when the frag is not shown as a dialog.
        if (null != dialog) {
            dialog.setTitle(R.string.edudentity_login_dialog_label);
        }

        View view = inflater.inflate(R.layout.fragment_login_dialog, container, false);

        Button button;

        // The button variable is reused for each lookup; only the listener set on each view
        // matters.
        button = (Button) view.findViewById(R.id.buttonLogin);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        button = (Button) view.findViewById(R.id.buttonForgotPassword);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doForgotPassword();
            }
        });

        button = (Button) view.findViewById(R.id.buttonChangePassword);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangePassword();
            }
        });

        Button createAnAccount = (Button) view.findViewById(R.id.buttonNewAccount);
        createAnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNewAccount();
            }
        });

        //Also the enter key on the password field
        EditText password = (EditText) view.findViewById(R.id.editPassword);
        password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter acts only on key-up, so one press starts one login; returning true
                // consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    doLogin();
                    return true;
                }

                return false;
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppLog.v(TAG, "onActivityCreated(savedInstanceState: " + savedInstanceState + ")");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.v(TAG, "onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The direct call catches a login that finished before this resume, and the receiver
        // registered below catches later ones.
        AppLog.v(TAG, "onResume()");

        //Explicit call for first onXYZ change
        onLoginChanged();

        //And for any more changes
        _loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onLoginChanged();
            }
        };
        // The action string must match the one the sender broadcasts exactly, or no change is ever
        // delivered.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                _loginReceiver,
                new IntentFilter("com.renrilor.android.edudentity.login_changed_action"));

    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.v(TAG, "onPause()");

        // Unregistering here pairs with registering in onResume, so a paused fragment neither
        // receives broadcasts nor dismisses itself.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_loginReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.v(TAG, "onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.v(TAG, "onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.v(TAG, "onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.v(TAG, "onDetach()");
    }

    /**
     * The fields are sent as typed with no checks, so empty strings reach the login task.
     */
    private void doLogin() {
        EditText edit;
        edit = (EditText) getView().findViewById(R.id.editEmail);
        String userName = edit.getText().toString();

        edit = (EditText) getView().findViewById(R.id.editPassword);
        String password = edit.getText().toString();

        AppContext.LoginWithUserCredentialsTask loginTask =
                EdudentityManager.getAppContext().getLoginWithUserCredentialsTask(userName, password);

        new LoginTask(this, loginTask).execute();
    }

    private void doNewAccount() {

        // Opens a separate activity from the host; this fragment stays in place underneath it.
        Intent intent = new Intent(getActivity(), NewAccountActivity.class);

        getActivity().startActivity(intent);
    }

    /**
     * Only the email field is needed for a reset request.
     */
    private void doForgotPassword() {
        EditText edit;
        edit = (EditText) getView().findViewById(R.id.editEmail);
        final String userName = edit.getText().toString();

        ForgotPasswordTask task = new ForgotPasswordTask(this, userName);
        task.execute();
    }

    /**
     * The typed password becomes the old password for the change dialog.
     */
    private void doChangePassword() {
        EditText edit;
        edit = (EditText) getView().findViewById(R.id.editEmail);
        final String userName = edit.getText().toString();

        edit = (EditText) getView().findViewById(R.id.editPassword);
        final String password = edit.getText().toString();

        ChangePasswordDialogFragment f =
                ChangePasswordDialogFragment.newInstance(userName, password);

        // Shown through the activity's support fragment manager, so the new dialog belongs to the
        // activity rather than to this fragment.
        f.show(
                getActivity().getSupportFragmentManager(),
                "Edudentity Change Password Dialog");

    }

    static class LoginTask extends ManagedFragmentTaskWithSpinner<Void, Void, UserContext> {

        private AppContext.LoginWithUserCredentialsTask _loginTask;
        private String _errorMessage;

        public LoginTask(LoginDialogFragment frag, final AppContext.LoginWithUserCredentialsTask loginTask) {
            // Passes a fixed spinner text to the managed task base.
            super(frag, "Logging in...", true);

            _loginTask = loginTask;
        }

        /**
         * Forwards cancellation from this managed task to the underlying login task.
         */
        @Override
        public void myCancel() {
            AppLog.d(TAG, "myCancel() - cancelling _loginTask");

            _loginTask.cancel();
        }

        @Override
        protected UserContext doInBackground(Void... voids) {
            // Catches every exception, keeps its message and returns null so myPostExecute shows
            // the failure path.
            try {
                return _loginTask.execute();
            } catch (Exception e) {
                _errorMessage = e.getMessage();
            }

            return null;
        }

        @Override
        protected void myPostExecute(UserContext userContext) {
            AppLog.d(TAG, "onPostExecute");

            // If the fragment is gone by the time the result arrives, nothing is shown.
            LoginDialogFragment frag = (LoginDialogFragment) fragment();
            if (frag == null)
                return;

            // Handle result UI business here

            if (userContext == null) {
                // The message reads "Login Failed: null" when the exception carried no message, or
                // when execute returned null without throwing.
                Toast.makeText(
                        frag.getActivity(),
                        "Login Failed: " + _errorMessage,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(
                        frag.getActivity(),
                        String.format("Login Success as \"%s\"<%s>", userContext.userInfo().getFullName(), userContext.userInfo().getEmail()),
                        Toast.LENGTH_LONG).show();

                //Dismiss dialog.
                frag.dismiss();
            }
        }
    }

    /**
     * Requests a password reset for one email and, on success, opens the dialog for entering the
     * reset code.
     */
    private static class ForgotPasswordTask extends ManagedFragmentTaskWithSpinner<Void, Void, ResponseEnvelope<Void>> {

        private AppContext.ForgotPasswordTask _forgotPasswordTask;
        private String _userEmail;

        public ForgotPasswordTask(LoginDialogFragment frag, final String userEmail) {
            super(frag, "Requesting password reset...", true);

            _userEmail = userEmail;
            // The AppContext task is built here on the constructing thread and run later in
            // doInBackground.
            _forgotPasswordTask = EdudentityManager.getAppContext().makeForgotPasswordTask(userEmail);
        }

        @Override
        public void myCancel() {
            _forgotPasswordTask.cancel();
        }

        @Override
        protected ResponseEnvelope<Void> doInBackground(Void... voids) {
            // On IOException or JSONException no message is kept and null is returned, which leads
            // to the generic failure toast.
            try {
                return _forgotPasswordTask.execute();
            } catch (IOException e) {
                //TODO: Exception handling
            } catch (JSONException e) {
                //TODO: Exception handling
            }

            return null;
        }

        @Override
        protected void myPostExecute(ResponseEnvelope<Void> result) {
            LoginDialogFragment frag = (LoginDialogFragment) fragment();
            if (frag == null)
                return;

            if (result != null) {
                // A success shows the server message and then opens
                // PasswordResetCodeDialogFragment for the same email.
                if (result.success()) {
                    Toast.makeText(
                            frag.getActivity(),
                            "Password reset email sent to: " + _userEmail + "(" + result.Message + ")",
                            Toast.LENGTH_LONG).show();

                    //Note: using the frag to get the activity, but using the activity to get the fragment manager.
                    PasswordResetCodeDialogFragment restCodeDialog =
                            PasswordResetCodeDialogFragment.newInstance(_userEmail);

                    restCodeDialog.show(
                            frag.getActivity().getSupportFragmentManager(),
                            "Edudentity Password Reset Code Dialog");
                } else {

                    //todo: something more friendly?
                    Toast.makeText(frag.getActivity(),
                            "Password Reset Failed: " + result.Message,
                            Toast.LENGTH_LONG).show();
                }
            } else {

                //todo: something more friendly?
                Toast.makeText(frag.getActivity(),
                        "Password Reset Failed!",
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Called from onResume and from the receiver; it dismisses as soon as any user context exists.
     */
    private void onLoginChanged() {

        UserContext userContext = EdudentityManager.getAppContext().getUserContext();
        if (userContext != null) {
            dismiss();
        }
    }

}
