package com.renrilor.android.common.storage;

/**
 * SQLStoreV2 stores these by name and reads them back with valueOf. Renaming a constant makes
 * existing rows unreadable.
 */
public enum StoredItemState {
	
	/**
	 * Default state.
	 */
	CLEAN,
	/**
	 * The item was inserted into the store during a store operation
	 */
	CREATED,
	/**
	 * The item was updated by a replace operation
	 */
	UPDATED,
	DELETED
	
}
