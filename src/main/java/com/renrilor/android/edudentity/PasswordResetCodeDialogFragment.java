/*
 * Dialog that takes a password-reset code for an email passed in its arguments. On the Next button
 * or an Enter key release, it fetches that account's security questions in a background task. On
 * success it dismisses itself and opens ResetPasswordDialogFragment with the email, code and
 * questions. A failed reply or an I/O error shows a toast instead. The task captures the email and
 * code and builds the app-context request at construction, so later edits to the field do not
 * change a request already started.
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

import com.renrilor.android.common.log.AppLog;
import com.renrilor.android.common.tasks.ManagedFragmentTaskWithSpinner;

import java.io.IOException;
import java.util.Collection;

@Deprecated
public class PasswordResetCodeDialogFragment extends DialogFragment {

	public static final String USER_EMAIL_ARG = "userEmail";
	
	public static PasswordResetCodeDialogFragment newInstance(String userEmail) {
		PasswordResetCodeDialogFragment frag = new PasswordResetCodeDialogFragment();
		Bundle args = new Bundle();
		args.putString(USER_EMAIL_ARG, userEmail);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getDialog().setTitle(R.string.edudentity_password_reset_code_dialog_label);
		
		View view = inflater.inflate(R.layout.fragment_password_reset_code_dialog, container, false);
		
		Button nextButton = (Button) view.findViewById(R.id.buttonPasswordResetCodeNext);
		nextButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doNext();
			}
		});
		
		EditText passwordResetCodeEditText = (EditText) view.findViewById(R.id.editPasswordResetCode);
		passwordResetCodeEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP means one Enter press (down then up) submits once, not
				// twice. Other keys return false so the EditText still handles them.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					doNext();
					return true;
				} else {
					return false;
				}
			}
		});
		
		return view;
	}
	
	private void doNext() {
		String userEmail = getArguments().getString(USER_EMAIL_ARG);
		String passwordResetCode = ((EditText) getView().findViewById(R.id.editPasswordResetCode)).getText().toString();
		
		// The fragment is passed so the spinner base class can tie progress and results to it. The
		// single null argument is ignored by doInBackground.
		new GetSecurityQuestionsTask(this, userEmail, passwordResetCode).execute((Void) null);
	}
	
	private static class GetSecurityQuestionsTask extends ManagedFragmentTaskWithSpinner<Void, Void, ResponseEnvelope<Collection<String>>> {

		private String _userEmail;
		private String _passwordResetCode;
		private AppContext.GetSecurityQuestionsTask _getQuestionsTask;
		
		/**
		 * Building the app-context request here means doInBackground only executes it, and
		 * myCancel can cancel the same object.
		 */
		public GetSecurityQuestionsTask(PasswordResetCodeDialogFragment fragment, String userEmail, String passwordResetCode) {
			super(fragment, "Retrieving security questions...", true);
			
			_userEmail = userEmail;
			_passwordResetCode = passwordResetCode;
			
			// setup the appcontext task
			_getQuestionsTask = EdudentityManager.getAppContext().makeGetSecurityQuestionsTask(_userEmail, _passwordResetCode);
		}

		@Override
		public void myCancel() {
			_getQuestionsTask.cancel();
		}

		@Override
		protected ResponseEnvelope<Collection<String>> doInBackground(Void... params) {
			 try
			{
				return _getQuestionsTask.execute();
			} catch (IOException e)
			{
				// An I/O failure becomes null, which myPostExecute reports with the generic
				// failure toast.
				return null;
			}
		}
		
		@Override
		protected void myPostExecute(ResponseEnvelope<Collection<String>> result) {
			// fragment() may return null, so the dismiss is guarded. The next dialog is still
			// shown through the activity either way.
			PasswordResetCodeDialogFragment theFragment = (PasswordResetCodeDialogFragment) fragment();
			if(result != null) {
				if(result.success()) {
					Toast.makeText(getActivity(), "Retrieved security questions!", Toast.LENGTH_LONG).show();
					for(String question : result.Data) {
						AppLog.d("PasswordResetCodeDialogFragment", "Question: \"" + question + "\"");
					}
					if(theFragment != null)
						theFragment.dismiss();
					
					// The collection is turned into an array because the next dialog stores its
					// questions with putStringArray. Array order fixes which index each question
					// has.
					ResetPasswordDialogFragment.newInstance(_userEmail, _passwordResetCode, result.Data.toArray(new String[] {}))
						.show(getActivity().getSupportFragmentManager(), "Edudentity Change Password Dialog");
					
					
				} else {
					Toast.makeText(getActivity(), "Failed to retrieve security questions: " + result.Message, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), "Failed to retrieve security questions", Toast.LENGTH_LONG).show();
			}

		}
	}
}
