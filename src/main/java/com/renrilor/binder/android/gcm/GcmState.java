/*
 * Holds registration state in memory and writes every change through to three private
 * SharedPreferences files. The first file holds the app version, the registration id and the user
 * waiting to be registered. The second maps each user to the registration ids still to be
 * deregistered, and the third maps each user to a stored account string. The constructor reloads
 * all three, so the state survives restarts. Callers check isActionRequired, take work with
 * getPendingDeregistration and finish it with removePendingDeregistration. Methods that touch
 * state synchronize on the instance, and the per-user AccountStore locks on the same object.
 */
package com.renrilor.binder.android.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renrilor.android.common.authprovider.AccountStore;
import com.renrilor.binder.android.module.ForApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GcmState
{
	private static final String TAG = GcmState.class.getName();
	
	private static final String MAIN_PREFS = TAG + ".MAIN_PREFS";
	private static final String PENDING_DEREG_PREFS = TAG + ".PENDING_DEREG_PREFS";
	private static final String DEREG_ACCOUNTS_PREFS = TAG + ".DEREG_ACCOUNTS_PREFS";
	
	private static final String PREF_APP_VERSION = "APP_VERSION";
	private static final String PREF_GCM_REG_ID  = "GCM_REG_ID";
	private static final String PREF_PENDING_REG_USER_ID = "PENDING_REG_USER_ID";
	
	private final HashMap<String, HashSet<String>> _mapUserToPendingDeregGcmIds = new HashMap<String, HashSet<String>>();
	private final HashMap<String, String> _mapUserToStoredAccount = new HashMap<String, String>();
	
	private final SharedPreferences _mainPrefs;
	private final SharedPreferences _deregAccountsPrefs;
	private final SharedPreferences _pendingDeregPrefs;
	
	private int _appVersion;
	private String _gcmRegId;
	private String _pendingRegUserId;
	
	@Inject
	public GcmState(@ForApplication Context androidCtx)
	{
		_mainPrefs = androidCtx.getSharedPreferences(MAIN_PREFS, Activity.MODE_PRIVATE);
		_deregAccountsPrefs = androidCtx.getSharedPreferences(DEREG_ACCOUNTS_PREFS, Activity.MODE_PRIVATE);
		_pendingDeregPrefs = androidCtx.getSharedPreferences(PENDING_DEREG_PREFS, Activity.MODE_PRIVATE);
		
		// Integer.MIN_VALUE means that no version has been saved yet.
		_appVersion = _mainPrefs.getInt(PREF_APP_VERSION, Integer.MIN_VALUE);
		_gcmRegId = _mainPrefs.getString(PREF_GCM_REG_ID, null);
		_pendingRegUserId = _mainPrefs.getString(PREF_PENDING_REG_USER_ID, null);
		
		loadPendingDeregistrations(androidCtx);
		loadDeregistrationAccounts(androidCtx);
	}
	
	private void loadPendingDeregistrations(Context androidCtx)
	{
		for(Map.Entry<String, ?> entry : _pendingDeregPrefs.getAll().entrySet())
		{
			String key = entry.getKey();
			
			@SuppressWarnings("unchecked") //this kind of cast shouldn't throw a ClassCastException
			Set<String> val = (Set<String>)entry.getValue();
			
			// The set is copied because the one returned by getAll must not be modified, and later
			// edits change this copy and write it back.
			_mapUserToPendingDeregGcmIds.put(key, new HashSet<String>(val));
		}
	}
	
	private void loadDeregistrationAccounts(Context androidCtx)
	{
		for(Map.Entry<String, ?> entry : _deregAccountsPrefs.getAll().entrySet())
		{
			_mapUserToStoredAccount.put(entry.getKey(), (String)entry.getValue());
		}
	}
	
	public synchronized boolean isActionRequired()
	{
		// Work is pending when a user id waits for registration (null or empty counts as none) or
		// when any deregistration remains.
		return !TextUtils.isEmpty(getPendingRegistrationUserId()) || !_mapUserToPendingDeregGcmIds.isEmpty();
	}
	
	public synchronized int getAppVersion()
	{
		return _appVersion;
	}
	
	public synchronized void setAppVersion(int appVersion)
	{
		_appVersion = appVersion;
		// apply persists asynchronously, but the field is already updated, so readers see the new
		// value at once.
		_mainPrefs.edit().putInt(PREF_APP_VERSION, appVersion).apply();
	}
	
	public synchronized String getGcmRegistrationId()
	{
		return _gcmRegId;
	}
	
	public synchronized void setGcmRegistrationId(String gcmRegId)
	{
		_gcmRegId = gcmRegId;
		_mainPrefs.edit().putString(PREF_GCM_REG_ID, _gcmRegId).apply();
	}
	
	public synchronized String getPendingRegistrationUserId()
	{
		return _pendingRegUserId;
	}
	
	public synchronized void setPendingRegistrationUserId(String pendingRegUserId)
	{
		_pendingRegUserId = pendingRegUserId;
		_mainPrefs.edit().putString(PREF_PENDING_REG_USER_ID, _pendingRegUserId).apply();
	}
	
	public synchronized void addPendingDeregistration(String userId, String gcmRegId, String account)
	{
		// The user's set is created on first use. Adding an id that is already present leaves the
		// set as it is, but the whole set is still rewritten under the user id, and the account is
		// replaced so the last one given wins.
		HashSet<String> mapGcmIds = _mapUserToPendingDeregGcmIds.get(userId);
		if(mapGcmIds == null)
		{
			mapGcmIds = new HashSet<String>();
			_mapUserToPendingDeregGcmIds.put(userId, mapGcmIds);
		}
		
		mapGcmIds.add(gcmRegId);
		_pendingDeregPrefs.edit().putStringSet(userId, mapGcmIds).apply();
		
		_mapUserToStoredAccount.put(userId, account);
		_deregAccountsPrefs.edit().putString(userId, account).apply();
	}
	
	/**
	 * Returns null when nothing is pending. The removal path deletes emptied sets, so every set
	 * this class writes holds at least one id and next() has an element.
	 */
	public synchronized Deregistration getPendingDeregistration()
	{
		if(!_mapUserToPendingDeregGcmIds.isEmpty())
		{
			//get an arbitrary item
			Map.Entry<String, HashSet<String>> entry = _mapUserToPendingDeregGcmIds.entrySet().iterator().next();
			String userId = entry.getKey();
			String gcmRegId = entry.getValue().iterator().next();
			
			return new Deregistration(userId, gcmRegId);
		}
		else
		{
			return null;
		}
	}
	
	public void removePendingDeregistration(Deregistration dereg)
	{
		// This overload is not synchronized itself; the one it calls takes the lock.
		removePendingDeregistration(dereg.userId, dereg.gcmRegistrationId);
	}
	
	public synchronized void removePendingDeregistration(String userId, String gcmRegId)
	{
		// Unknown users or ids are ignored. For a user with {a, b}, removing a writes back {b}.
		// Removing b then deletes the user from both maps and both preference files.
		HashSet<String> mapGcmIds = _mapUserToPendingDeregGcmIds.get(userId);
		if(mapGcmIds != null)
		{
			mapGcmIds.remove(gcmRegId);
			if(mapGcmIds.isEmpty())
			{
				_mapUserToPendingDeregGcmIds.remove(userId);
				_pendingDeregPrefs.edit().remove(userId).apply();
				
				_mapUserToStoredAccount.remove(userId);
				_deregAccountsPrefs.edit().remove(userId).apply();
			}
			else
			{
				_pendingDeregPrefs.edit().putStringSet(userId, mapGcmIds).apply();
			}
		}
	}
	
	//Persists the stored account of each user with pending deregistrations
	public synchronized AccountStore getAccountStore(final String userId)
	{
		// Each call returns a new view bound to userId that locks on the outer GcmState. store can
		// record an account for a user who has no pending deregistrations.
		return new AccountStore()
		{
			public String retrieve() {
				synchronized(GcmState.this)
				{
					return _mapUserToStoredAccount.get(userId);
				}
			}
			
			public void store(String storedValue) {
				synchronized(GcmState.this)
				{
					_mapUserToStoredAccount.put(userId, storedValue);
					_deregAccountsPrefs.edit().putString(userId, storedValue).apply();
				}
			}
			
			public void clear()
			{
				synchronized (GcmState.this)
				{
					_mapUserToStoredAccount.remove(userId);
					_deregAccountsPrefs.edit().remove(userId).apply();
				}
			}
		};
	}
	
	/**
	 * This is static, so it needs no instance. It empties the three files but leaves the fields of
	 * any GcmState already built.
	 */
	public static void clear(Context ctx)
	{
		clearSharedPrefs(ctx, MAIN_PREFS);
		clearSharedPrefs(ctx, PENDING_DEREG_PREFS);
		clearSharedPrefs(ctx, DEREG_ACCOUNTS_PREFS);
	}
	
	private static void clearSharedPrefs(Context ctx, String prefsName)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.clear();
		edit.apply();
	}
	
	/**
	 * Immutable pair of a user and one registration id still to be deregistered for that user.
	 */
	public static class Deregistration
	{
		public final String userId;
		public final String gcmRegistrationId;
		
		public Deregistration(String userId, String gcmRegistrationId)
		{
			super();
			this.userId = userId;
			this.gcmRegistrationId = gcmRegistrationId;
		}
		
		@Override
		public String toString() {
			return "{userId:" + userId + ", gcmRegId:" + gcmRegistrationId + "}";
		}
	}
}
