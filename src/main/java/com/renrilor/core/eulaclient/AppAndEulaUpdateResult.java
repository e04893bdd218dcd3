package com.renrilor.core.eulaclient;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Value object that hold information about an "Application Upgrade" status result
 * and the end user's "EULA Acceptance" status.  These updates can be queried and monitored
 * using the EULA client: {@link EulaClient#launchAppAndEulaUpdatesCheck(String)}, {@link EulaClient#getCurrentResult(String)}
 * and {@link EulaClientReceiver#register(android.content.Context)}  
 * 
 * NOTE: This class is Android-specific because it makes use of Bundle, so that
 * application upgrade and message results can be sent through an Intent.
 */
public class AppAndEulaUpdateResult implements Cloneable {

	// When an eulaClient check is complete, the update results are passed to interested parties
	// via an Intent that is broadcast via the LocalBroadcastManager
	private static final String APP_STATUS_KEY  = AppAndEulaUpdateResult.class.getName() + ".APP_STATUS_KEY";
	/**
	 * Keys are prefixed with the class name so they cannot collide with other extras in the same
	 * bundle.
	 */
	private static final String EULA_STATE_KEY  = AppAndEulaUpdateResult.class.getName() + ".EULA_STATE_KEY";
	private static final String APP_URL_KEY     = AppAndEulaUpdateResult.class.getName() + ".APP_URL_KEY";
	private static final String APP_MESSAGE_KEY= AppAndEulaUpdateResult.class.getName() + ".APP_MESSAGE_KEY";
	
	/**
	 * toBundle writes name() and fromBundle reads it back with valueOf. A renamed constant
	 * therefore makes valueOf throw for any bundle written with the old name.
	 */
	public enum EulaAcceptanceState {
		/*!NOTE!
		 * Do not change the values in this enum.
		 * These enum values are stored by name.
		 */
		AcceptedExplicitly,
		AcceptedImplicitly,
		Rejected,
		None
	}
	public enum AppUpgradeStatus {
		/*!NOTE!
		 * Do not change the values in this enum.
		 * These enum values are stored by name.
		 */
		Disabled,
		Required,
		Optional,
		None
	}
	
	/**
	 * A message to be delivered to the users via the EulaClientReceiver callback.
	*/
	public static class AppMessage implements Serializable {
		
		/**
		 * The message list travels through putSerializable. Keep this id fixed, or data serialized
		 * before a field change can no longer be read back.
		 */
		private static final long serialVersionUID = 1L;

		public long id;
		
		public String title;
		
		public String text;
		
		public AppMessage(long id, String title, String text) {
			this.id = id;
			this.title = title;
			this.text = text;
		}

		/**
		 * Covers the same fields as equals (id, title, text), so equal messages hash alike. The
		 * result class's equals and hashCode rely on this through the list.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Folds the 64-bit id into 32 bits by XORing its high and low halves. For example, id
			// 1 gives 1 and id 2^32 also gives 1.
			result = prime * result + (int) (id ^ (id >>> 32));
			result = prime * result + ((text == null) ? 0 : text.hashCode());
			result = prime * result + ((title == null) ? 0 : title.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			AppMessage other = (AppMessage) obj;
			if (id != other.id)
				return false;
			if (text == null) {
				if (other.text != null)
					return false;
			} else if (!text.equals(other.text))
				return false;
			if (title == null) {
				if (other.title != null)
					return false;
			} else if (!title.equals(other.title))
				return false;
			return true;
		}
	}

	/**
	 * Whether the application needs to upgrade.
	 */
    public AppUpgradeStatus appUpgradeStatus;

    /**
     * Whether or not the user has accepted the EULA.
     */
    public EulaAcceptanceState eulaAcceptanceState;
    
    /**
     * The url to the app upgrade.
     */
    public String appUpgradeUrl;
    
    /**
     * This array contains a zero or more AppMessages, order not guaranteed.
     */
    public ArrayList<AppMessage> appMessages;
    
    
    // Constructor
    public AppAndEulaUpdateResult(AppUpgradeStatus appUpgradeStatus,  
    		                      EulaAcceptanceState eulaAcceptanceState, 
    		                      ArrayList<AppMessage> messages, 
    		                      String appUpgradeUrl) {
    	this.appUpgradeStatus = appUpgradeStatus;
    	this.eulaAcceptanceState = eulaAcceptanceState;
    	this.appUpgradeUrl = appUpgradeUrl;
    	// A null list becomes empty so actionPossible can call isEmpty. A non-null list is kept by
    	// reference, not copied, so later changes by the caller show here.
    	this.appMessages = messages != null ? messages : new ArrayList<AppMessage>();    	
    }

    
    
    /**
     * The following "user action" methods shall return 'true' if user action
     * is permitted or required for the EULA or APP UPGRADE state respectively
     */
	
    /**
     * Returns whether or not the user can perform application related actions
     * @return boolean
     */
    public boolean actionPossible() {
    	// Every state except explicit acceptance, including AcceptedImplicitly and None, counts as
    	// user action being possible. After that, any upgrade status but None counts, then any
    	// pending message.
    	if (this.eulaAcceptanceState != EulaAcceptanceState.AcceptedExplicitly) {
    		return true;
    	}
    	else {
    		if (this.appUpgradeStatus != AppUpgradeStatus.None) {
    			return true;
    		}
    		else {
    			return !this.appMessages.isEmpty();
    		}
    	}
    }
    
    public boolean actionRequired() {
    	// Unlike actionPossible, pending messages and an Optional upgrade never make action
    	// required. Only a non-explicit EULA state, Required or Disabled does.
    	if (this.eulaAcceptanceState != EulaAcceptanceState.AcceptedExplicitly) {
    		return true;
    	}
    	else {
    		if (this.appUpgradeStatus == AppUpgradeStatus.Required ||
    				this.appUpgradeStatus == AppUpgradeStatus.Disabled)
    			return true;
    		else
    			return false;
    	}
    }
    
    
    
    @Override
    public AppAndEulaUpdateResult clone() {
    	try {
			// The copy is shallow, so original and copy share one appMessages list. The catch
			// cannot run because this class implements Cloneable.
			return (AppAndEulaUpdateResult) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
    }
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AppAndEulaUpdateResult other = (AppAndEulaUpdateResult) obj;
		// ArrayList.equals compares element by element in list order, using AppMessage.equals.
		if (appMessages == null) {
			if (other.appMessages != null)
				return false;
		} else if (!appMessages.equals(other.appMessages))
			return false;
		if (appUpgradeStatus != other.appUpgradeStatus)
			return false;
		if (appUpgradeUrl == null) {
			if (other.appUpgradeUrl != null)
				return false;
		} else if (!appUpgradeUrl.equals(other.appUpgradeUrl))
			return false;
		if (eulaAcceptanceState != other.eulaAcceptanceState)
			return false;
		return true;
	}

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appMessages == null) ? 0 : appMessages.hashCode());
		result = prime * result + ((appUpgradeStatus == null) ? 0 : appUpgradeStatus.hashCode());
		result = prime * result + ((appUpgradeUrl == null) ? 0 : appUpgradeUrl.hashCode());
		result = prime * result + ((eulaAcceptanceState == null) ? 0 : eulaAcceptanceState.hashCode());
				
		return result;
	}

	
	
    /**
	 * PREPARE BUNDLE object.
	 * Transform this object into a bundle and return it
	 * @return the bundle
	 */
	public Bundle toBundle() {
		// Both states must be non-null, since name() is called on them. The URL may be null.
		Bundle bundle = new Bundle();
		
		// Application Upgrade Status
        bundle.putString(APP_STATUS_KEY, this.appUpgradeStatus.name());
        
        // Eula Acceptance State
        bundle.putString(EULA_STATE_KEY, this.eulaAcceptanceState.name());
        
        // Application Upgrade Uri
        bundle.putString(APP_URL_KEY, this.appUpgradeUrl);
        
        // Application Messages
        bundle.putSerializable(APP_MESSAGE_KEY, this.appMessages);
        
        return bundle;
	}
	
	
	/**
	 * UNPACK BUNDLE
	 * Transform a serialized bundle back into the AppAndEulaUpdateResult class by 
	 * retrieving previously-persisted objects out of the bundle.
	 * 
	 * @param bundle
	 * @return AppAndEulaUpdateResult
	 * @throws IllegalArgumentException if a state is missing or unknown
	 */
	@SuppressWarnings("unchecked")
	public static AppAndEulaUpdateResult fromBundle(Bundle bundle) throws IllegalArgumentException {
		
		// Retrieve the objects out of the Bundle which will be used for the object.
		String retrievedAppUpgradeStatus = bundle.getString(APP_STATUS_KEY);
		String retrievedEulaAcceptanceState = bundle.getString(EULA_STATE_KEY);		
		// A missing message entry gives null, which the constructor turns into an empty list.
		ArrayList<AppMessage> retrievedMessages = (ArrayList<AppMessage>)bundle.getSerializable(APP_MESSAGE_KEY);
		
		// Only the two states are required; URL and messages may be absent.
		if (retrievedAppUpgradeStatus == null ||
			retrievedEulaAcceptanceState == null) { 
				// The bundle does not hold a complete result
				throw new IllegalArgumentException();			
		}
		
		// valueOf throws IllegalArgumentException for a name that is not in the enum, which
		// matches the @throws above.
		return new AppAndEulaUpdateResult(AppUpgradeStatus.valueOf(retrievedAppUpgradeStatus),
					                                        EulaAcceptanceState.valueOf(retrievedEulaAcceptanceState),
					                                        retrievedMessages,
					                                        bundle.getString(APP_URL_KEY));
	}


	
	
}
