package com.renrilor.android.edudentity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

import org.json.JSONException;

/** 
 * @deprecated
 * The AppContext is the main interface to the EduDentity system. <br /><br />
 * The AppContext holds onto user existence (that is to say, if a user session exists.)
 */
@Deprecated
public interface AppContext {
	//-------------------------------------------------START CONSTANTS AND ENUMS-------------------------------------------------//
	
	/**
	 * Action of the local broadcast that is sent when the login state changes.
	 */
	public static final String LOGIN_CHANGED_ACTION = "com.renrilor.android.edudentity.login_changed_action";
	
	/**
	 * The extra holding the {@link LoginEventType LoginEventType} name of a LOGIN_CHANGED_ACTION broadcast.
	 * @see Receiver#onLoginChanged(LoginEventType)
	 */
	public static final String LOGIN_EVENT_TYPE_EXTRA = "com.renrilor.android.edudentity.login_event_type_extra";
	
	/**
	 * The correct type of event that a LoginEventExtra can be "assigned" to.
	 * <br /><b>Broadcast Receiver Usage:</b><br /><pre><code>loginEventType = LoginEventType.valueOf(intent.getStringExtra(AppContext.LOGIN_EVENT_TYPE_EXTRA));</code></pre>
	 * @see Receiver#onLoginChanged(LoginEventType)
	 *
	 */
	public enum LoginEventType{
		/** Sent after a successful login. */
		Login,
		/** Sent after a successful restore existence or refresh request */
		Refresh,
		/** Sent after a successful logout */
		Logout
	}

	//-------------------------------------------------END CONSTANTS AND ENUMS-------------------------------------------------//

	//-------------------------------------------------START BROADCAST RECEIVER-------------------------------------------------//
	
	/**
	 * The base BroadcastReceiver which "allows" the implementing party to receive LOGIN_CHANGED_ACTION events
	 * through the {@link LocalBroadcastManager LocalBroadcastManager}.
	 *
	 */
	@Deprecated
	public static abstract class Receiver extends BroadcastReceiver{
		
		/**
		 * You should call this on resume (eg. in {@link android.app.Activity#onResume() Activity Resume})
		 * @param context The context that you would like to register via (eg. what you call {@link android.app.Activity#getApplicationContext() getApplicationContext} with)
		 */
		@Deprecated
		public final void register(Context context){
			// getInstance keys on the application context, so an activity or an application
			// context yields the same manager here and in deregister.
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
			// Broadcasts go through LocalBroadcastManager, so only senders in this process reach
			// the receiver. Pair every register with a deregister on the same receiver, or it
			// keeps getting events after its screen is gone.
			broadcastManager.registerReceiver(this, new IntentFilter(LOGIN_CHANGED_ACTION));
		}
		
		/**
		 * Call this on pause or {@link android.app.Activity#onDestroy() destroy} (eg. in {@link android.app.Activity#onPause() Activity Pause})
		 * @param context The same context that you used when registering. (eg. the last call to {@link #register(Context) register})
		 */
		@Deprecated
		public final void deregister(Context context){
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
			// This removes every registration of this receiver object, not just the latest one.
			broadcastManager.unregisterReceiver(this);
		}
		
		/**
		 * This is final so subclasses cannot skip the action check or the enum parsing. They only
		 * get the typed onLoginChanged callback.
		 */
		@Override
		@Deprecated
		public final void onReceive(Context context, Intent intent) {
			// This check drops any other action that reaches this receiver, so onLoginChanged only
			// ever sees login changes.
			if(LOGIN_CHANGED_ACTION.equals(intent.getAction())){
				// valueOf matches the exact constant name, case included, so senders must put
				// LoginEventType.name() in the extra. A missing extra throws NullPointerException
				// and an unknown name throws IllegalArgumentException, both from inside onReceive.
				onLoginChanged(LoginEventType.valueOf(intent.getStringExtra(LOGIN_EVENT_TYPE_EXTRA)));
			}
		}
			
		
		
		/**
		 * Implement this method in any BroadcastReceiver that would like to handle any {@link LoginEventType LoginEvent}.
		 * @param loginEventType The login event type that was thrown. Handle using a switch (statement)
		 */
		@Deprecated
		protected abstract void onLoginChanged(LoginEventType loginEventType);
	}
	
	
	
	//-------------------------------------------------END BROADCAST RECEIVER-------------------------------------------------//
	
	
	
	//-----------------------------------------START TASK CLASSES AND INTERFACES-----------------------------------------------//
	
	/**
	 * Represents the Exception that gets thrown when a user session cannot be created. 
	 * <br /> <br /> See {@link AppContext.LoginTask LoginTask} for more information.
	 *
	 */
	@Deprecated
	public static class LoginFailedException extends Exception {
		/**
		 * Exception is Serializable. Keep this id fixed unless the serialized form changes on
		 * purpose. If LoginFailedResponse is not Serializable, serializing this exception fails.
		 */
		private static final long serialVersionUID = 1L;
		private LoginFailedResponse _response;
		/**
		 * The status code is kept apart from the parsed body so callers can tell failures apart
		 * even when the body says little.
		 */
		private int _responseCode;
		
		public LoginFailedException(LoginFailedResponse response, int responseCode){
			// The message comes from the parsed error description. A null response throws
			// NullPointerException here, before any field is set.
			super(response.getErrorDescription());
			_response = response;
			_responseCode = responseCode;
		}
		
		/**
		 * 
		 * @return The JSON Response as a {@link LoginFailedResponse LoginFailedResponse}
		 */
		public LoginFailedResponse getResponse(){
			return _response;
		}
		
		
		/**
		 * 
		 * @return The response status code for the given failure.
		 */
		public int getResponseCode(){
			return _responseCode;
		}
	}
	
	/**
	 * Represents the exception that gets thrown when there is an error reported during a call to retrieve the UserInfo
	 *
	 */
	@Deprecated
	public static class UserInfoException extends Exception{
		/**
		 * As with LoginFailedException, a ResponseEnvelope that is not Serializable makes
		 * serializing this exception fail.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * The getter for this field has package access. Code outside this package sees only the
		 * message, not the envelope.
		 */
		private ResponseEnvelope<UserInfo> _response;
		
		public UserInfoException(ResponseEnvelope<UserInfo> resp){
			// The envelope's Message becomes the exception text. A null envelope throws
			// NullPointerException before _response is set.
			super(resp.Message);
			_response = resp;
		}
		
		/**
		 * Returns the {@link ResponseEnvelope ResponseEnvelope[{@link UserInfo UserInfo}]} that was generated during the error.
		 * @return the error
		 */
		ResponseEnvelope<UserInfo> getResponse(){
			return _response;
		}
	}
	
	
	
	/**
	 * The base Task interface for EduDentity
	 *
	 */
	@Deprecated
	public interface LoginTask{
		
		/**
		 * Cancels the Task that this interface implements. 
		 */
		void cancel();
	}
	
	/**
	 * The Login Task is the actual method which executes the login request.
	 *
	 */
	@Deprecated
	public interface LoginWithUserCredentialsTask extends LoginTask{
		/**
		 * Calls this task to issue an OAuth2 request.<br />
		 * @return The {@link UserContext UserContext} that was created
		 * @throws IOException - Generally, the user did not supply a username or password, or the HTTP client did not know the host URI.
		 * @throws JSONException - Generally, the information could not be retrieved or could not be parsed as JSON.
		 * @throws LoginFailedException - Bad username/password combo, or some other error
		 * @throws UserInfoException Error reported by Edudentity in retrieving UserInfoResponse.
		 */
		UserContext execute() throws IOException, JSONException, LoginFailedException, UserInfoException;
		
	}
	
	/**
	 * The Login Task is the actual method which executes the login request.
	 *
	 */
	@Deprecated
	public interface LoginWithOAuthTokenTask extends LoginTask{
		/**
		 * Calls this task to issue an OAuth2 request.<br />
		 * @return The {@link UserContext UserContext} that was created
		 * @throws IOException - Generally, the user did not supply a username or password, or the HTTP client did not know the host URI.
		 * @throws JSONException - Generally, the information could not be retrieved or could not be parsed as JSON.
		 * @throws LoginFailedException - Bad username/password combo, or some other error
		 * @throws UserInfoException Error reported by Edudentity in retrieving UserInfoResponse.
		 */
		UserContext execute() throws IOException, JSONException, LoginFailedException, UserInfoException;
		
	}
	
	/**
	 * The task that takes in the "friendly name" of user to complete edudentity setup.
	 *
	 */
	@Deprecated
	public interface CompleteEdudentitySetupTask{

		/**
		 * Calls this task to complete Edudentity if one did not exist when logging in.
		 * @throws IOException There was an error on the network or the HTTP Client does not know what a URL is
		 * @throws JSONException The response could not be parsed
		 * @return The new OrgId of the user
		 */
		String execute() throws IOException, JSONException;
		
		/**
		 * Cancels the task.
		 */
		void cancel();
		
		
	}
	
	/**
	 * @see #makeGetSecurityQuestionsTask(String, String)
	 */
	@Deprecated
	public interface GetSecurityQuestionsTask {
		/**
		 * Lets another thread stop a task whose execute call is in progress or pending.
		 */
		public void cancel();
		
		/**
		 * @throws IOException on a network error.
		 */
		public ResponseEnvelope<Collection<String>> execute() throws IOException;
	}
	
	/**
	 * @see #makeForgotPasswordTask(String)
	 */
	@Deprecated
	public interface ForgotPasswordTask {
		/**
		 * Lets another thread stop a task whose execute call is in progress or pending.
		 */
		public void cancel();
		
		/**
		 * @throws IOException on a network error.
		 * @throws JSONException if the response was not valid JSON.
		 */
		public ResponseEnvelope<Void> execute() throws IOException, JSONException;
	}
	
	@Deprecated
	public interface ResetPasswordTask {
		/**
		 * Lets another thread stop a task whose execute call is in progress or pending.
		 */
		public void cancel();
		
		/**
		 * @throws IOException on a network error.
		 * @throws JSONException if the response was not valid JSON.
		 */
		public ResponseEnvelope<SessionValues> execute() throws IOException, JSONException;
	}
	
	/**
	 * Like ResetPasswordTask, a successful change answers with SessionValues rather than Void, so
	 * callers should take the returned session values.
	 */
	@Deprecated
	public interface ChangePasswordTask {
		/**
		 * Lets another thread stop a task whose execute call is in progress or pending.
		 */
		public void cancel();
		
		/**
		 * @throws IOException on a network error.
		 * @throws JSONException if the response was not valid JSON.
		 */
		public ResponseEnvelope<SessionValues> execute() throws IOException, JSONException;
	}
	
	//-----------------------------------------END TASK CLASSES AND INTERFACES-----------------------------------------------//
	
	

	/**
	 * This property holds the current UserContext of this AppContext.
	 * @return Either the current user context, or null if one does not exist.
	 * @see UserContext
	 */
	UserContext getUserContext();

	/**
	 * Whether or not the app wants to communicate securely with the host.
	 * @return true for encrypted HTTP, false for raw HTTP
	 */
	Boolean getEncrypted();
	
	/**
	 * The Host that we are attempting to communicate with
	 * @return the host.
	 * @see #getEncrypted
	 */
	String getHost();
	
	/**
	 * Makes a new LoginTask.  The data in AppContext will only be accessed during the execute() method.
	 * @param userName The username
	 * @param password The password
	 * @return A task that can be executed during during the time of execution.
	 * @see LoginWithUserCredentialsTask
	 */
	@Deprecated
	LoginWithUserCredentialsTask getLoginWithUserCredentialsTask(String userName, String password);
	
	/**
	 * Makes a new LoginTask.  The data in AppContext will only be accessed during the execute() method.
	 * @param code The code we got back from Facebook
	 * @param companyName The company name of the app
	 * @param urlScheme The redirect URI scheme of the app
	 * @param dnsBaseName The DNS name that is used as the callback for Facebook and our back-end.
	 * @return A task that can be executed during during the time of execution.
	 * @see LoginWithOAuthTokenTask
	 */
	@Deprecated
	LoginWithOAuthTokenTask getLoginWithFacebookOAuthTokenTask(String code, String companyName, String urlScheme, String dnsBaseName);
	
	/**
	 * Makes a new CompleteEdudentitySetupTask that completes Edudentity AFTER there is already a user context.
	 * @param friendlyName	The name that the user is known as in the Platform.
	 * @return A task that can be executed during during the time of execution.
	 * @see CompleteEdudentitySetupTask
	 */
	@Deprecated
	CompleteEdudentitySetupTask getCompleteEdudentitySetupTask(String friendlyName);
	
	/**
	 * Makes a new GetSecurityQuestionsTask 
	 * @param userName The username
	 * @param email The e-mail address
	 * @return A task that can be executed during during the time of execution.
	 * @see GetSecurityQuestionsTask
	 */
	@Deprecated
	public GetSecurityQuestionsTask makeGetSecurityQuestionsTask(String userName, String email);

	/**
	 * Only the e-mail is taken here, while makeGetSecurityQuestionsTask needs both a username and
	 * an e-mail.
	 */
	@Deprecated
	public ForgotPasswordTask makeForgotPasswordTask(String email);
	
	@Deprecated
	public ChangePasswordTask makeChangePasswordTask(String currentPassword, String newPassword, String newPasswordAgain);
	
	/**
	 * Makes a new ResetPasswordTask.
	 */
	@Deprecated
	public ResetPasswordTask makeResetPasswordTask(String ticketId, String username, int questionId, String answer, String newPassword);

	/**
	 * Performs a logout.
	 */
	@Deprecated
	void logout();

	/**
	 * Add a D2L scope to the next login request.
	 * These scopes will be appended to the scopes required by the app.
	 * @param scope A platform scope
	 */
	void addScope(String scope);

	/**
	 * Add several D2L scopes to the next login request.
	 * These scopes will be appended to the scopes required by the app.
	 * @see #addScope(String)
	 * @param scopes A set of platform scopes
	 */
	void addScope(Set<String> scopes);
	
	/**
	 * Call this method with a FragmentActivity to display the input form that allows
	 * the user to supply their username/password.
	 * @param activity Activity which will launch the UI.
	 */
	@Deprecated
	void launchInteractiveUserLogin(FragmentActivity activity);
	
	/**
	 * Call this method with a FragmentActivity to display the Terms Of Service.
	 * @param activity Activity which will launch the UI.
	 */
	@Deprecated
	void launchTermsOfService(FragmentActivity activity);
	
}
