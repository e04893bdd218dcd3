/*
 * Final step of a password reset. It shows the security questions handed over by the previous
 * dialog in a spinner and collects an answer plus a new password typed twice. The button, or an
 * Enter release on the confirm field, calls doResetPassword, which only starts ResetPasswordTask
 * when both password fields match. The task takes the email and reset code from the fragment
 * arguments and submits them with the selected question index, answer and new password. Success
 * shows a toast and dismisses the dialog; a failed reply shows its message, and I/O or JSON errors
 * show a generic failure.
 */
package com.renrilor.android.edudentity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.renrilor.android.common.tasks.ManagedFragmentTaskWithSpinner;

import java.io.IOException;

import org.json.JSONException;

@Deprecated
public class ResetPasswordDialogFragment extends DialogFragment {

	public static final String QUESTIONS_ARG = "questions";
	public static final String USER_EMAIL_ARG = "userEmail";
	public static final String PASSWORD_RESET_CODE_ARG = "passwordResetCode";
	
	public static ResetPasswordDialogFragment newInstance(String userEmail, String passwordResetCode, String[] questions) {
		ResetPasswordDialogFragment frag = new ResetPasswordDialogFragment();
		Bundle args = new Bundle();
		args.putString(USER_EMAIL_ARG, userEmail);
		args.putString(PASSWORD_RESET_CODE_ARG, passwordResetCode);
		args.putStringArray(QUESTIONS_ARG, questions);
		frag.setArguments(args);
		return frag;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getDialog().setTitle(R.string.edudentity_reset_password_dialog_label);
	
		View view = inflater.inflate(R.layout.fragment_reset_password_dialog, container, false);
		
		Spinner questionSpinner = (Spinner) view.findViewById(R.id.spinnerQuestion);
		// This is the array stored by newInstance. Spinner position i shows questions[i], and it
		// is that index, not the text, that gets sent.
		String[] questions = getArguments().getStringArray(QUESTIONS_ARG);
		ArrayAdapter<String> questionsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, questions);
		questionSpinner.setAdapter(questionsAdapter);
		
		Button resetPasswordButton = (Button) view.findViewById(R.id.buttonChangePassword);
		resetPasswordButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doResetPassword();		
			}
		});
		
		EditText confirmPasswordEditText = (EditText) view.findViewById(R.id.editTextConfirmPassword);
		confirmPasswordEditText.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					doResetPassword();
					return true;
				} else {
					return false;
				}
			}
		});
		
		return view;
		
	}

	private void doResetPassword() {
		// With a non-empty adapter the spinner selects position 0 by default, so the index falls
		// within the questions array. With an empty array it is -1 (AdapterView.INVALID_POSITION).
		int questionIndex = ((Spinner) getView().findViewById(R.id.spinnerQuestion)).getSelectedItemPosition();
		String questionAnswer = ((EditText) getView().findViewById(R.id.editTextAnswer)).getText().toString();
		
		String newPassword = ((EditText) getView().findViewById(R.id.editTextNewPassword)).getText().toString();
		String confirmedPassword = ((EditText) getView().findViewById(R.id.editTextConfirmPassword)).getText().toString();
		// The comparison is exact and sensitive to case and whitespace. For example, "abc" and
		// "abc " mismatch, which shows the mismatch toast and sends no request.
		if(newPassword.equals(confirmedPassword)) {
			new ResetPasswordTask(this, questionIndex, questionAnswer, newPassword).execute((Void) null);
		} else {
			Toast.makeText(getActivity(), R.string.edudentity_password_mismatch_message, Toast.LENGTH_LONG).show();
		}
	}
	
	private static class ResetPasswordTask extends ManagedFragmentTaskWithSpinner<Void, Void, ResponseEnvelope<SessionValues>> {

		private int _questionIndex;
		private String _answer;
		private String _newPassword;
		private AppContext.ResetPasswordTask _resetPasswordTask;
		
		public ResetPasswordTask(ResetPasswordDialogFragment fragment, int questionIndex, String answer, String newPassword) {
			// Needs an attached fragment, since getActivity() supplies the progress message. The
			// email and reset code are read from the arguments now, so the request is fixed at
			// construction.
			super(fragment, fragment.getActivity().getString(R.string.edudentity_resetting_password_message), true);
			
			_questionIndex = questionIndex;
			_answer = answer;
			_newPassword = newPassword;
			
			// setup the appcontext task
			_resetPasswordTask = EdudentityManager.getAppContext().makeResetPasswordTask(
					fragment.getArguments().getString(USER_EMAIL_ARG), 
					fragment.getArguments().getString(PASSWORD_RESET_CODE_ARG), 
					_questionIndex, _answer, _newPassword);
		}

		@Override
		public void myCancel() {
			_resetPasswordTask.cancel();
		}

		@Override
		protected ResponseEnvelope<SessionValues> doInBackground(Void... params) {
			try
			{
				// Both IOException and JSONException become null, which myPostExecute reports with
				// the generic failure message.
				return _resetPasswordTask.execute();
			} catch (IOException e)
			{
				return null;
			} catch (JSONException e)
			{
				return null;
			}
		}
		
		@Override
		protected void myPostExecute(ResponseEnvelope<SessionValues> result) {
			if(result != null) {
				if(result.success()) {
					Toast.makeText(getActivity(), R.string.edudentity_reset_password_message, Toast.LENGTH_LONG).show();
					ResetPasswordDialogFragment theFragment = (ResetPasswordDialogFragment) fragment();
					if(theFragment != null)
						theFragment.dismiss();
				} else {
					// The server message is appended after a colon with no space, for example
					// "<failure text>:<Message>".
					Toast.makeText(getActivity(), getActivity().getString(R.string.edudentity_password_reset_failed_message) + ":" + result.Message, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.edudentity_password_reset_failed_message, Toast.LENGTH_LONG).show();
			}

		}
	}
}
