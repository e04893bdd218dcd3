package com.renrilor.core.feedbackservice;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.renrilor.android.appservices.R;
import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.android.common.util.CoverageChecker;

import org.apache.http.HttpStatus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides a UI for visually providing feedback and bug reports. Subclasses
 * supply the {@link FeedbackManager}, which is responsible for configuring
 * and sending the feedback/bug reports, and the authentication provider.
 * 
 * @hide
 */

@Deprecated
public abstract class FeedbackFragment extends DialogFragment {

	// Feeback service intent keys
	public static final String FEEDBACK_SENT_KEY = "com.renrilor.feedbackservice.feedback_sent";
	/**
	 * Argument key for the version name. When it is absent, defaultVersion is used.
	 */
	public static final String VERSION = "com.renrilor.feedbackservice.version";
	/**
	 * Argument key for the screenshot file name, relative to the app's files directory.
	 */
	public static final String SCREENSHOT_PATH = "com.renrilor.feedbackservice.feedback_screenshot_path";

	private static final String TAG = "FeedbackService";
	private static final int FEEDBACK_TYPE_FEATURE = 0;
	private static final int FEEDBACK_TYPE_BUG = 1;
	private static final String defaultVersion = "1.0.0";

	private BroadcastReceiver receiver = new FeedbackSentReceiver();
	private FeedbackManager feedbackManager;
	private EdudentityAuthenticationProvider authProvider;
	private boolean dismissAfterSend = false;

	/**
	 * Generate the arguments required for the constructor, when created as a
	 * dialog. Provide a null value to use the default value for the associated
	 * argument.
	 * 
	 * @param screenshotPath
	 *            The name of the screenshot file in the app's files directory
	 * @param versionName
	 *            The version name for the user's app
	 * @return The argument bundle required to show this object as a dialog
	 */
	public static Bundle makeArgs(String screenshotPath, String versionName) {
		Bundle args = new Bundle();
		// Null values are left out of the Bundle, so getString returns null for them later.
		if (versionName != null) {
			args.putString(VERSION, versionName);
		}
		if (screenshotPath != null) {
			args.putString(SCREENSHOT_PATH, screenshotPath);
		}
		return args;
	}

	/**
	 * Identical to {@link #makeArgs(String, String)}, with a default value of
	 * null for versionName.
	 */
	public static Bundle makeArgs(String screenshotPath) {
		return makeArgs(screenshotPath, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both abstract getters are called once, here. onResume uses authProvider right away, so
		// it must not be null.
		feedbackManager = this.getFeedbackManager();
		authProvider = this.getAuthenticationProvider();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback, container,
				false);
		// Ensure the whole screen does not move
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getDialog().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Take away the top bar
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Until checkLoginStatus confirms a login, the send button only shows the not-logged-in
		// alert. fillViews replaces this listener.
		Button sendButton = (Button) view.findViewById(R.id.send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			// Set the not logged in button to alert the user when not logged in
			@Override
			public void onClick(View v) {
				alertDialog(getString(R.string.feedback_alert_not_logged_in_message),
						getString(R.string.feedback_alert_not_logged_in_title));
			}
		});

		// Set the cancel button to close the dialog
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeFeedback();
			}
		});

		Button privacyButton = (Button) view.findViewById(R.id.privacy);
		privacyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPrivacyPolicy();
			}
		});

		// Set the default sendLog value to true, and prevent the scrollview
		// from interfering with touch events for the description editText
		((CompoundButton) view.findViewById(R.id.edit_send_log)).setChecked(true);
		((EditText) view.findViewById(R.id.edit_description))
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {

						// The parent is kept from intercepting for the whole gesture, so the
						// description field can scroll inside the scroll view. Returning false
						// still lets the EditText handle the event.
						view.getParent().requestDisallowInterceptTouchEvent(
								true);
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_UP:
								view.getParent()
										.requestDisallowInterceptTouchEvent(
												false);
								break;
						}

						return false;
					}
				});

		return view;
	}

	@Override
	public void onResume() {
		// Runs on every resume, before the receiver is registered. When logged out, the send
		// button keeps its not-logged-in alert.
		checkLoginStatus();
		IntentFilter intentFilter = new IntentFilter(FEEDBACK_SENT_KEY);
		// Registered only while resumed; send results that arrive while paused are not seen.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
		super.onResume();
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onPause();
	}

	private void checkLoginStatus() {
		boolean loggedIn = authProvider.isAuthenticated();
		if (!loggedIn) {
			authProvider.logout();
		} else {
			// Try to send stored feedback
			sendStoredFeedback();
			// Fill the buttons for the fragment with their functions
			fillViews();
		}
	}

	private void fillViews() {
		Button sendButton = (Button) getView().findViewById(R.id.send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retrieveFeedback();
			}
		});
	}

	private void retrieveFeedback() {
		String feedbackName = (((EditText) getView().findViewById(R.id.edit_name)).getText()).toString();
		String feedbackEmail = (((EditText) getView().findViewById(R.id.edit_email)).getText()).toString();
		String feedbackDescription = (((EditText) getView().findViewById(R.id.edit_description))
				.getText()).toString();

		// If there are empty fields alert the user
		if (feedbackName.length() == 0 || feedbackEmail.length() == 0 || feedbackDescription.length() == 0) {
			Toast.makeText(getActivity(), getString(R.string.feedback_toast_empty_fields),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Get the radio group button id, and use that to determine the type of
		// feedback if either the feature or bug report button was pressed
		String feedbackType;
		// Any selection other than the bug button, including none (-1), is sent as a feature
		// request. eventID is reused: it first holds a view id, then 0 or 1.
		int eventID = ((RadioGroup) getView().findViewById(R.id.edit_feedback_type)).getCheckedRadioButtonId();
		if(eventID == R.id.edit_feedback_type_bug){
			eventID = FEEDBACK_TYPE_BUG;
		} else {
			eventID = FEEDBACK_TYPE_FEATURE;
		}

		// Check if the send log checkbox is clicked
		CompoundButton checkbox = (CompoundButton) getView().findViewById(R.id.edit_send_log);
		boolean checked = checkbox.isChecked();

		// Convert the log to a string, to be passed along with the rest of the feedback
		String feedbackLogData = null;
		// The log is attached only to bug reports with the checkbox ticked.
		if (eventID == FEEDBACK_TYPE_BUG && checked) {
			feedbackLogData = AppLog.getLog();
		}

		// get the feedback screen shot from the filesystem
		String feedbackScreenshot = saveScreenshot(this.getActivity().getApplicationContext().getFilesDir() + "/"
				+ getArguments().getString(SCREENSHOT_PATH));

		// Get the passed in version
		feedbackType = Integer.toString(eventID);
		String feedbackLog = feedbackLogData;
		String versionName = getArguments().getString(VERSION);
		if (versionName == null) {
			versionName = defaultVersion;
		}
		String metaData = FeedbackManager.FEEDBACK_META_DATA;

		// Construct a new FeedbackItem
		FeedbackItem feedbackItem = new FeedbackItem(feedbackName, feedbackEmail, feedbackType, versionName,
				metaData, feedbackDescription, feedbackLog, feedbackScreenshot);

		// If there is coverage, try and send feedback
		if (CoverageChecker
				.hasCoverage(this.getActivity().getApplicationContext())) {
			// Set dismissAfterSend to true as long as we are attempting to send feedback
			dismissAfterSend = true;
			feedbackManager.sendFeedback(
					this.getString(R.string.feedback_spinner_sending_feedback), this,
					feedbackItem);
		} else {
			// No coverage, Store feedback
			feedbackManager.putFeedback(feedbackItem);

			// Storing also ends the dialog, because accepting any alert closes the feedback
			// dialog.
			alertDialog(getString(R.string.feedback_alert_stored),getString(R.string.feedback_alert_stored_title));
		}
	}

	private void sendStoredFeedback() {
		feedbackManager.sendStoredFeedback(this);
	}

	private void closeFeedback() {
		this.dismiss();
	}

	private void alertDialog(String dialogMessage, String dialogTitle) {
		// Show an alert; accepting it closes the feedback dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(dialogMessage).setTitle(dialogTitle);
		builder.setNeutralButton(R.string.feedback_alert_accept,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked ok which should close the dialog.
						getDialog().dismiss();
						closeFeedback();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private class FeedbackSentReceiver extends BroadcastReceiver {
		// This is the broadcast receiver to determine what to do when the
		// background
		// intent service either successfully or does not successfully posts the
		// feedback
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 500, so it is handled as a generic failure.
			int feedback = intent.getIntExtra(FEEDBACK_SENT_KEY, 500);
			if (feedback == HttpStatus.SC_OK) {
				// Post succeeded, Alert the user with a toast
				Toast.makeText(getActivity(),
						getString(R.string.feedback_toast_send_success), Toast.LENGTH_SHORT).show();
				if (dismissAfterSend) {
					closeFeedback();
				}
			} else if (feedback == HttpStatus.SC_FORBIDDEN
					|| feedback == HttpStatus.SC_UNAUTHORIZED) {
				// Post failed for unauthorized reasons, Alert the user to log out
				authProvider.logout();
				alertDialog(getString(R.string.feedback_alert_send_unauthorized),
						getString(R.string.feedback_alert_error_title));
			} else {
				// Post failed for unknown reasons, Alert the user
				alertDialog(getString(R.string.feedback_alert_send_failed),
						getString(R.string.feedback_alert_error_title));
			}
		}
	}

	/**
	 * Copies the screenshot under a new name in the files directory. It returns that bare file
	 * name, not a full path, or null on any failure. For example, 1700000000000 ms becomes
	 * "18bcfe56800".
	 */
	private String saveScreenshot(String oldFilePath) {

		// Get the current time as a unique filename for the screenshot
		String newFilePath = Long.toHexString(System.currentTimeMillis());
		InputStream input = null;
		OutputStream output = null;
		boolean worked = false;

		try {
			// Create streams for reading and writing
			input = new FileInputStream(oldFilePath);
			output = getActivity().openFileOutput(newFilePath, Context.MODE_PRIVATE);

			// Read screenshot into buffer and write buffer to new screenshot
			byte[] buffer = new byte[1024];
			int i = -1;
			// read returns -1 at end of stream, which ends the loop.
			while ((i = input.read(buffer)) > 0) {
				output.write(buffer, 0, i);
			}
			worked = true;
		} catch (FileNotFoundException ex) {
			AppLog.e(TAG, "File not found");
		} catch (IOException ex) {
			AppLog.e(TAG, "IOException");
		} finally {

			// Close the streams
			try {
				// Each stream is closed in its own try, so a failure closing one still closes the
				// other.
				if (input != null)
					input.close();
			} catch (Exception ex) {
			}
			try {
				if (output != null)
					output.close();
			} catch (Exception ex) {
			}

		}
		if (worked)
			return newFilePath;
		else
			return null;
	}

	public void openPrivacyPolicy() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feedbackManager.getPrivacyUrl())));
	}

	/**
	 * Called once from onCreate. Sending, storing and the privacy URL all go through the returned
	 * manager.
	 */
	public abstract FeedbackManager getFeedbackManager();
	public abstract EdudentityAuthenticationProvider getAuthenticationProvider();

}
