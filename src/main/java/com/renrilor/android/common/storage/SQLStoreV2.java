/*
 * Persists string keys and values in one SQLite table at a fixed file path; each row also holds a
 * time and a StoredItemState name. The constructor creates the folders and the table, and adds the
 * State column with a CLEAN default when a probe query on that column fails. Each operation opens
 * the database, does its work and closes it again, and most public methods are synchronized on the
 * store. Multi-key reads and deletes build an IN clause of placeholders and split key arrays into
 * batches of at most MAX_KEY_BATCH, so no statement exceeds that argument count.
 */
package com.renrilor.android.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.DatabaseUtils.InsertHelper;
import android.database.sqlite.SQLiteDatabase;

import com.renrilor.android.common.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * 
 * SQLStore that uses a simple SQL table with 4 columns: Key, Value, Time, and State.
 * 
 *
 */
public class SQLStoreV2 extends KeyValueStoreV2<String, String> {
    
	private static final String TAG = SQLStoreV2.class.getName();
	
	// Default Database Table Name
	private static final String DEFAULT_TABLE_NAME = "com_renrilor_core_keyvalue_v2";

	// Max number of arguments to a parameterized SQL statement
	private static final int MAX_KEY_BATCH = 999;
	
	// String constants for SQL statements
	private static final String KEY_COLUMN = "Key";
	private static final String VALUE_COLUMN = "Value";
	private static final String TIME_COLUMN = "Time";
	private static final String STATE_COLUMN = "State";
	
    private static final String PARAM_PLACEHOLDER = "?";
    /**
     * The question mark is escaped so that replaceFirst treats it as a literal rather than a regex
     * quantifier.
     */
    private static final String REGEX_PLACEHOLDER = "\\" + PARAM_PLACEHOLDER;
    
	/**
	 * SQL to create regular sql table
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS %1$s ( " +
			KEY_COLUMN + " TEXT, " + VALUE_COLUMN + " TEXT, " + TIME_COLUMN + " BINARY, " + STATE_COLUMN + " TEXT, " +
			"CONSTRAINT u_key UNIQUE ( " + KEY_COLUMN + " ) ON CONFLICT REPLACE );";
	/**
	 * Selecting the column fails on tables created without it, and the constructor uses that
	 * failure to detect older tables.
	 */
	private static final String CHECK_FOR_STATE_COL = "SELECT " + STATE_COLUMN + " FROM %1$s";
	/**
	 * Existing rows take the default 'CLEAN', so migrated data is not reported as dirty.
	 */
	private static final String ALTER_TABLE_ADD_STATE_COL = "ALTER TABLE %1$s ADD COLUMN " + STATE_COLUMN + " TEXT DEFAULT 'CLEAN'";
	
	// Options Version of "INSERT OR REPLACE" -- we use a try/catch approach instead.
	private final String INSERT_STATEMENT =
	"INSERT INTO %1$s ("+KEY_COLUMN+", "+VALUE_COLUMN+", " + TIME_COLUMN + ", " + STATE_COLUMN + ") VALUES (?, ?, ?, ?)";
	private final String UPDATE_STATEMENT = 
	"UPDATE ";

	// Filename string:
	private final String _dbPath;
	
	// Optional table name
	private final String _table;
	
    /**
     * Runs table setup eagerly so later calls can assume the table and State column exist; if the
     * database cannot be opened, setup is skipped and nothing is thrown.
     */
    public SQLStoreV2(Context context, File db, String table) {
        super();
        
        // Optional Table name support
        _table = table;
        
        // Creates missing parent folders so openOrCreateDatabase can create the file in a nested
        // path.
        db.getParentFile().mkdirs();	// Make sure directories exist:
        
        _dbPath = db.getAbsolutePath();
        // The table name is put into the SQL text directly rather than bound as a parameter, so it
        // must be a valid identifier.
        String createTable = String.format(CREATE_TABLE, table, KEY_COLUMN, VALUE_COLUMN, TIME_COLUMN);
        String checkStateColumStatement = String.format(CHECK_FOR_STATE_COL, table);
        String alterTableSQL = String.format(ALTER_TABLE_ADD_STATE_COL, table);
        SQLiteDatabase instance = openDB();
        if (instance != null) {
		    instance.execSQL(createTable);
		    /*
		     * Check if table contains a state column, if not add that column and set all previous values to CLEAN state
		     */
		    boolean hasColumn = true;
		    Cursor c = null;
		    try {
		        // A successful query, even over an empty table, proves the column exists; only an
		        // exception marks it as missing.
		        c = instance.rawQuery(checkStateColumStatement, new String[]{});
		    } catch (Exception e) {
		        hasColumn = false;
		    } finally {
		    	if (c != null) {
		    		try {
		    			c.close();
		    		} catch (Exception e) {
		    		}
		    	}
		    }
		    if (!hasColumn) {
		        instance.execSQL(alterTableSQL);
		        AppLog.d(TAG, "Adding state column to table: " + table);
		    }
		    
		    // The connection is closed here because each operation opens its own.
		    instance.close();
        }
    }
    
    public SQLStoreV2(Context context, String database, String table) {
        // Resolves the name under the app's standard database directory.
        this(context, context.getDatabasePath(database), table);
    }
    
    public SQLStoreV2(Context context, String path, String database, String table) {
        // Places the database file in the given subfolder of the app's files directory.
        this(context, new File(new File(context.getFilesDir(), path), database), table);
    }
    
    public SQLStoreV2(Context context, String database) {
        this(context, database, DEFAULT_TABLE_NAME);
    }
    
    /*
     * KeyValueStoreV2 implementation:
     */

    @Override
    public synchronized boolean putItems(Collection<StoredItemV2<String, String>> items) {
        // Returns false without writing anything when the database cannot be opened.
        SQLiteDatabase instance = openDB();
        if (instance == null) {
            return false;
        }
        // All rows go in one transaction that is committed only when every row is written, so one
        // failure rolls back the whole batch.
        instance.beginTransaction();
        InsertHelper insertHelper = new InsertHelper(instance, _table);
        // Column indexes are looked up once and reused for each row the helper binds.
        final int keyIndex = insertHelper.getColumnIndex(KEY_COLUMN);
        final int valueIndex = insertHelper.getColumnIndex(VALUE_COLUMN);
        final int timeIndex = insertHelper.getColumnIndex(TIME_COLUMN);
        final int stateIndex = insertHelper.getColumnIndex(STATE_COLUMN);
        
        boolean success = true;
		for (StoredItemV2<String, String> item : items) {
            boolean inserted = false;
            
		    // if inserting fails, replace instead
            try {
                ///////////////////////
                // Execute insert
                insertHelper.prepareForInsert();
                insertHelper.bind(keyIndex, item.key);
                insertHelper.bind(valueIndex, item.value);
                insertHelper.bind(timeIndex, item.time);
                insertHelper.bind(stateIndex, item.state.toString());
                // A plain insert is tried first; a -1 result or an exception, which is logged,
                // counts as a failed insert.
                if (insertHelper.execute() != -1) {
                    inserted = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Falls back to a replace that overwrites the row with the same Key; a failed replace
            // stops the loop and marks the batch as unsuccessful.
            if (!inserted) {
                try {
                    ///////////////////////
                    // Insert Failed, so replace instead
                    insertHelper.prepareForReplace();
                    insertHelper.bind(keyIndex, item.key);
                    insertHelper.bind(valueIndex, item.value);
                    insertHelper.bind(timeIndex, item.time);
                    insertHelper.bind(stateIndex, item.state.toString());
                    if (insertHelper.execute() == -1) {
                        success = false;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                    break;
                }
            }
        }
		// Without setTransactionSuccessful, endTransaction rolls back every row written so far.
		if (success) instance.setTransactionSuccessful();
        instance.endTransaction();
        // The helper is closed before the database it was built on.
        insertHelper.close();
        instance.close();
        AppLog.d(TAG, "BULK INSERT INTO " + _table + " COMPLETE");
        return success;
    }
    
    @Override
    public synchronized boolean putTimes(Collection<Map.Entry<String, Long>> keysAndTimes) {
        SQLiteDatabase instance = openDB();
        if (instance == null) {
            return false;
        }
        // Time updates run in one transaction, so a batch is applied all or nothing.
        instance.beginTransaction();
        ContentValues values = new ContentValues();
		boolean success = true;
		for (Map.Entry<String, Long> e : keysAndTimes) {
		    values.put(TIME_COLUMN, e.getValue());
		    // Each key must match exactly one row; a missing key gives a count of 0, which stops
		    // the loop and rolls back earlier updates.
		    if (instance.update(_table, values, 
		            KEY_COLUMN + "=" + PARAM_PLACEHOLDER, new String[]{String.valueOf(e.getKey())}) != 1) {
		        success = false;
		        break;
		    }
		}
		if (success) instance.setTransactionSuccessful();
	    instance.endTransaction();
	    instance.close();
	    return success;
    }

    @Override
    public synchronized boolean removeItems(Collection<String> keys) {
        SQLiteDatabase db = openDB();
        
        if (db == null) {
            return false;
        }
        
        // Keys are copied to an array so they can be bound as SQL arguments and sliced into
        // batches.
        String[] rawKeys = keys.toArray(new String[keys.size()]);
        
        // Up to 999 keys go in one DELETE; for example, 2,500 keys run as batches of 999, 999 and
        // 502.
        if (rawKeys.length <= MAX_KEY_BATCH) {
            removeKeyBatch(rawKeys, db);
        } else {
            Iterator<String[]> batches = new KeyBatcher(rawKeys);
            while (batches.hasNext()) {
                removeKeyBatch(batches.next(), db);
            }
        }
        
        db.close();
        // Returns true whether or not any of the keys matched a row.
        return true;
    }

	@Override
	public synchronized boolean clear() {
		SQLiteDatabase instance = openDB();
		if (instance == null) { return false; }
		// A null where clause deletes every row but keeps the table.
		instance.delete(_table, null, null);
		instance.close();
		return true;
	}

	@Override
	public boolean hasItem(String key) {
		// the key is inlined as an escaped SQL literal
		String literal = DatabaseUtils.sqlEscapeString(String.valueOf(key));
		// Builds 'Key IN(?)' and swaps its single placeholder for the escaped literal, because
		// queryNumEntries gets only a selection string; quoteReplacement stops backslashes or
		// dollar signs in the literal from being read as group references.
		String selectClause = selectKeys(new String[]{key}).replaceFirst(REGEX_PLACEHOLDER, Matcher.quoteReplacement(literal));
		return getItemCount(selectClause) > 0;
	}
	
	@Override
	public synchronized int getItemCount() {
		return getItemCount(null);
	}

	/**
	 * A null selectClause counts every row; otherwise it is a WHERE body without the keyword.
	 */
	public synchronized int getItemCount(String selectClause) {
		SQLiteDatabase db = openDB();
		int c = (int)DatabaseUtils.queryNumEntries(db, _table, selectClause);
		db.close();
		return c;
	}

	@Override
	public synchronized List<StoredItemV2<String, String>> getItems(Collection<String> keys) {
		// A null key collection yields null rather than an empty list.
		return keys == null ? null : getItemsFromDatabase(keys.toArray(new String[keys.size()]));
	}

	@Override
	public synchronized List<StoredItemV2<String, String>> getAllItems() {
		// Passing null to the shared reader means reading the whole table.
		return getItemsFromDatabase(null);
	}
	
	/**
	 * Queries only the Key column instead of building full items as the base class does.
	 */
	@Override
	public synchronized List<String> getAllKeys() {
	    SQLiteDatabase db = openDB();
        List<String> results = new ArrayList<String>();
	    if (db != null) {
	        Cursor c = db.query(_table, new String[]{KEY_COLUMN}, null, null, null, null, null);
	        try {
	            // An empty table returns the empty list, and the finally block still closes the
	            // cursor and the database.
	            if( !c.moveToFirst() ) {
	                AppLog.d( TAG, "No results in table");
	                return results;
	            }
	            
	            int keyColumn = c.getColumnIndex(KEY_COLUMN);
	            do {
	                results.add(c.getString(keyColumn));
	            } while( c.moveToNext() );
	        } finally {
	            c.close();
	            db.close();
	        }
	    }
	    return results;
	}
	
	@Override
    public Set<String> getAllDirtyKeys() {
		// Dirty means any state except CLEAN, matched in SQL with a State IN(?,?,?) clause bound
		// to the three names.
		return getKeysWithState(new StoredItemState[] { 
				StoredItemState.CREATED,
				StoredItemState.UPDATED,
				StoredItemState.DELETED
		});
	}
	
	private Set<String> getKeysWithState(StoredItemState[] states) {
	    SQLiteDatabase db = openDB();
        Set<String> results = new HashSet<String>();
        if (db != null) {
            // States are stored as their enum names, so they are converted with toString to match
            // the column text.
            String statesRaw[] = new String[states.length];
            for (int i = 0; i < statesRaw.length; i++) {
            	statesRaw[i] = states[i].toString();
            }
            
            Cursor c = db.query(_table, new String[]{KEY_COLUMN}, selectState(statesRaw), statesRaw, null, null, null);
            try {
                if( !c.moveToFirst() ) {
                    AppLog.d( TAG, "No results in table");
                    return results;
                }
                
                int keyColumn = c.getColumnIndex(KEY_COLUMN);
                do {
                    results.add(c.getString(keyColumn));
                } while( c.moveToNext() );
            } finally {
                c.close();
                db.close();
            }
        }
        return results;
    }
	
	/*
	 * private helper methods
	 */

	private List<StoredItemV2<String, String>> getItemsFromDatabase(String[] rawKeys) {
        SQLiteDatabase db = openDB();
        try {
            // Presizes the list; for a full read this first runs a separate row count.
            int size = rawKeys == null ? getItemCount() : rawKeys.length;
            ArrayList<StoredItemV2<String, String>> items = new ArrayList<StoredItemV2<String, String>>(size);
            if (rawKeys == null) {
                consumeCursor(db.query(_table, new String[]{KEY_COLUMN, VALUE_COLUMN, TIME_COLUMN, STATE_COLUMN}, null, null, null, null, null), items);
            } else if (rawKeys.length <= MAX_KEY_BATCH) {
                fetchKeyBatch(rawKeys, db, items);
            } else {
                Iterator<String[]> batches = new KeyBatcher(rawKeys);
                while (batches.hasNext()) {
                    fetchKeyBatch(batches.next(), db, items);
                }
            }
            return items;
        } catch (Exception e) {
            // Any failure, such as an unknown State text, is logged and makes the whole read
            // return null.
            AppLog.exception( TAG, "Error getting stored item: " + e.getMessage(), e );
            return null;
        } finally {
            if( db != null ) {
                db.close();
            }
        }
	}
	
	private void fetchKeyBatch(String[] rawKeys, SQLiteDatabase db, ArrayList<StoredItemV2<String,String>> destination) {
	    // Keys with no row are skipped, and rows come back in SQLite's order, not in the order of
	    // rawKeys.
	    consumeCursor(db.query(_table, new String[]{KEY_COLUMN, VALUE_COLUMN, TIME_COLUMN, STATE_COLUMN}, selectKeys(rawKeys), rawKeys, null, null, null), destination);
	}
	
	private void consumeCursor(Cursor storedItemCursor, ArrayList<StoredItemV2<String,String>> destination) {
	    try {
            if (!storedItemCursor.moveToFirst()) {
                return;
            }
        
            do {
                String key = storedItemCursor.getString(storedItemCursor.getColumnIndexOrThrow(KEY_COLUMN));
                String value = storedItemCursor.getString(storedItemCursor.getColumnIndexOrThrow(VALUE_COLUMN));
                long time = storedItemCursor.getLong(storedItemCursor.getColumnIndexOrThrow(TIME_COLUMN));
                
                int stateColumnIndex = storedItemCursor.getColumnIndex(STATE_COLUMN);
                // The stored text must be an exact StoredItemState name; otherwise valueOf throws
                // and the caller's read returns null.
                StoredItemState state = StoredItemState.valueOf(storedItemCursor.getString(stateColumnIndex));
                destination.add(new StoredItemV2<String, String>(key, value, time, state));
            } while (storedItemCursor.moveToNext());
        } finally {
            if (storedItemCursor != null) {
                storedItemCursor.close();
            }
        }
	}
	
	private void removeKeyBatch(final String[] rawKeys, SQLiteDatabase db) {
	    db.delete(_table, selectKeys(rawKeys), rawKeys);
	}
	
	private String selectKeys(String[] keys) {
	    return selectClause(KEY_COLUMN, keys.length);
	}
	
	private String selectState(String[] states) {
		return selectClause(STATE_COLUMN, states.length);
	}
	
	/**
	 * Produces 'column IN(?,?,...)' with count placeholders; for example, a count of 3 gives 'Key
	 * IN(?,?,?)', and the values are bound separately.
	 */
	private String selectClause(String column, int count) {
	    StringBuilder query = new StringBuilder();
        query.append(column).append(" IN(");
        
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                query.append(",");
            }
            query.append(PARAM_PLACEHOLDER);
        }
        query.append(")");
        
        return query.toString();
	}
	
	/**
	 * Returns null instead of throwing when the file cannot be opened, so callers must check for
	 * null.
	 */
	private synchronized SQLiteDatabase openDB() {
        SQLiteDatabase instance = null;
	    try {
	        instance = SQLiteDatabase.openOrCreateDatabase(_dbPath, null);
	    } catch (Exception e) {
	        AppLog.e(TAG, e.toString());
	    }
        return instance;
	}
	
	/**
	 * Batches keys into an iterable set for SQL queries.
	 * 
	 */
	private static class KeyBatcher implements Iterator<String[]> {
        /**
         * Index of the first key not yet returned; it advances by each batch's length.
         */
        private int _keyOffset = 0;
        private final String[] _allKeys;
        
        public KeyBatcher(String[] allKeys) {
            _allKeys = allKeys;
        }
        
        @Override
        public boolean hasNext() {
            return _keyOffset < _allKeys.length;
        }
        
        @Override
        public String[] next() {
            // get the min to prevent overflow
            int length = Math.min(_allKeys.length - _keyOffset, MAX_KEY_BATCH);
            // For 1,200 keys, the first call copies indexes 0 to 998 and the second copies the
            // remaining 201.
            String[] keyBatch = Arrays.copyOfRange(_allKeys, _keyOffset, _keyOffset+length);
            _keyOffset += length;
            return keyBatch;
        }
        
        /**
         * Removal is not supported because the batches are copies of the key array.
         */
        @Override
        public void remove() { throw new UnsupportedOperationException(); }
	}

}
