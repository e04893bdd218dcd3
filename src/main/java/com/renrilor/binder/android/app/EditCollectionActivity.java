/*
 * Lets the user create a collection or edit an existing one (name, description and one of six
 * colours), then returns the outcome as an activity result and posts a bus event. Three cursor
 * loaders supply data: sibling names for the duplicate check, the edited collection's stored
 * values, and the parent's colour for a new child. Text watchers and the focus listener keep
 * mValidName and mValidDescription current, and enableAccept mirrors them onto the accept item.
 * Back, home and accept pass through hasValidInput to either save or discard.
 */
package com.renrilor.binder.android.app;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnCancelEdit;
import com.renrilor.binder.android.event.OnCollectionDescCharLimit;
import com.renrilor.binder.android.event.OnCollectionNameCharLimit;
import com.renrilor.binder.android.event.OnSaveCollection;
import com.renrilor.binder.android.rest.data.Collection;
import com.squareup.phrase.Phrase;

import java.util.HashSet;
import java.util.Set;

/**
 * Activity for creating and editing Collections.
 */
public class EditCollectionActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Intent extras. A non-empty guid selects edit mode and the record to load; the parent guid
	 * scopes the name check and supplies a default colour.
	 */
	public static final String KEY_GUID = "EditCollectionActivity.Guid";
	public static final String KEY_PARENT = "EditCollectionActivity.Parent";

	/**
	 * Keys for state written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_ACCEPT_ENABLED = "com.renrilor.binder.android.app.EditCollectionActivity.AcceptEnabled";
	private static final String KEY_ERROR_NAME = "EditCollectionActivity.ErrorName";
	private static final String KEY_ERROR_DESC = "EditCollectionActivity.ErrorDescription";
	private static final String KEY_COLOUR = "EditCollectionActivity.Colour";

	/**
	 * Extras on the result intent set by save and discard; the message extra holds a string
	 * resource id, not text.
	 */
	public static final String KEY_RESULT_GUID = "EditCollectionActivity.Guid";
	public static final String KEY_RESULT_NAME = "EditCollectionActivty.Name";
	public static final String KEY_RESULT_EDIT = "EditCollectionActivity.IsEdit";
	public static final String KEY_RESULT_MESSAGE = "EditCollectionActivity.Message";
	public static final String[] COLOUR_PROJECTION = new String[] {"colour"};	
	/**
	 * Loader ids, switched on in both onCreateLoader and onLoadFinished.
	 */
	private static final int LOADER_COLLECTION = 0;
	private static final int LOADER_COLLECTION_NAMES = 1;
	private static final int LOADER_PARENT_COLOUR = 2;
	/**
	 * Column order matters: onLoadFinished reads name, description and colour by index 0, 1 and 2.
	 */
	private static final String[] COLLECTION_PROJECTION = new String[] {
		"name",
		"description",
		"colour"
	};
	private static final String[] NAME_PROJECTION = new String[] {"name"};
	/**
	 * Where-clauses for the collection provider. The guid-inequality clause is appended when
	 * editing, so a collection's own name is not counted as a duplicate.
	 */
	private static final String SELECTION_GUID = "__comRenriLorBinderAndroidDataContractContent__Guid__ = ?";
	private static final String SELECTION_PARENT_GUID = "__comRenriLorBinderAndroidDataContractContent__ParentGuid__ = ?";
	private static final String SELECTION_PARENT_EMPTY = "__comRenriLorBinderAndroidDataContractContent__ParentGuid__ IS NULL";
	private static final String SELECTION_NAME_GUID = "__comRenriLorBinderAndroidDataContractContent__Guid__ != ?";
	/**
	 * Parallel to COLOUR_CODES: index i pairs a selector view with its colour string. That index
	 * is the view's tag, the saved KEY_COLOUR value and what save looks up, so both arrays must
	 * keep the same length and order.
	 */
	private static final int[] VIEW_COLOUR_SELECTORS = new int[] {
		R.id.image_colour_navy,
		R.id.image_colour_green,
		R.id.image_colour_purple,
		R.id.image_colour_pink,
		R.id.image_colour_turquoise,
		R.id.image_colour_peach
	};
	private static final int[] COLOUR_CODES = new int[] {
		R.string.collection_navy,
		R.string.collection_green,
		R.string.collection_purple,
		R.string.collection_pink,
		R.string.collection_turquoise,
		R.string.collection_peach
	};

	/**
	 * The name is measured after trimming; the description is not.
	 */
	private static final int MAX_NAME_LENGTH = 64;
	private static final int MAX_DESC_LENGTH = 128;

	/**
	 * Formatted on each onCreate from resources with the limit filled in, so the name message gets
	 * 64 and the description message 128.
	 */
	private static CharSequence sNameLengthError;
	private static CharSequence sDescLengthError;
	
	@InjectView(R.id.edit_name)
	EditText mEditName;
	@InjectView(R.id.edit_description)
	EditText mEditDescription;

	private ImageView mSelectedColour;
	private MenuItem mMenuAccept;
	/**
	 * Names of sibling collections. It is replaced whenever the names loader finishes and emptied
	 * when any loader resets.
	 */
	private Set<String> mSetNames;

	/**
	 * Error texts captured in onPause or restored from the bundle, then set again in onStart.
	 */
	private String mErrorName;
	private String mErrorDesc;
	private Drawable mDrawableError;
	private String mGuid;
	private String mParent;
	private boolean mIsEdit;
	private boolean mValidName;
	private boolean mValidDescription;
	private boolean mAcceptEnabled;
	/**
	 * True while the field is over its limit, so the limit event is posted once per crossing
	 * rather than on every keystroke.
	 */
	private boolean descCharLimitExceeded;
	private boolean nameCharLimitExceeded; 
	private boolean mSavedState;
	/**
	 * Set once a colour is restored or loaded, so a later load leaves the user's choice alone.
	 */
	private boolean mColourSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_edit);

		sNameLengthError = Phrase.from(this, R.string.validation_collection_name_length).put("length", MAX_NAME_LENGTH).format();
		sDescLengthError = Phrase.from(this, R.string.validation_collection_desc_length).put("length", MAX_DESC_LENGTH).format();

		ButterKnife.inject(this);
		mSetNames = new HashSet<String>(0);

		final Intent intent = getIntent();
		mGuid = intent.getStringExtra(KEY_GUID);
		mParent = intent.getStringExtra(KEY_PARENT);
		// Edit mode depends only on a guid being supplied. An existing name starts as valid, a new
		// collection must be given a name first, and an empty description counts as valid.
		mIsEdit = !TextUtils.isEmpty(mGuid);
		mValidName = mIsEdit;
		mValidDescription = true;
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		if(mIsEdit) {
			actionBar.setTitle(R.string.dialog_collection_edit_title);	
		} else {
			actionBar.setTitle(R.string.dialog_collection_create_title);
		}

		// Automatically validate the name field when focus is lost.
		mEditName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View fieldView, boolean hasFocus) {
				// On leaving the field, empty text is marked as required; otherwise isNameUnique
				// rechecks for a duplicate, which it only flags while the name is still considered
				// valid.
				if (!hasFocus && mEditName != null) {
					final String potentialName = mEditName.getText().toString();
					if(potentialName.length() > 0) {
						isNameUnique();
					} else {
						mEditName.setError(getString(R.string.validation_required_field), mDrawableError);
						mValidName = false;
					}
					enableAccept();
				}
			}
		});
		
		// Bind the length validation for the name field.
		mEditName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable text) {
				// Example: "  Books " is checked as "Books". A trimmed length of 65 fails the
				// limit, a name already in mSetNames fails as a duplicate, and anything else
				// clears the error. Empty text is invalid but shows no error here.
				final String potentialName = text.toString().trim();
				final int length = potentialName.length();
				
				if(length > 0) {
					if(length > MAX_NAME_LENGTH) {
						mEditName.setError(sNameLengthError, mDrawableError);
						mValidName = false;
						if(!nameCharLimitExceeded) {
							mBus.post(new OnCollectionNameCharLimit(mGuid, Contract.Collection.name().toString()));
							nameCharLimitExceeded = true;
						}
					} else if(mSetNames.contains(potentialName)) {
						mEditName.setError(getString(R.string.validation_collection_name_exists), mDrawableError);
						mValidName = false;
						if(nameCharLimitExceeded) {
							nameCharLimitExceeded = false;
						}
					} else {
						mEditName.setError(null);
						mValidName = true;
						if(nameCharLimitExceeded) {
							nameCharLimitExceeded = false;
						}
					}
				} else {
					mValidName = false;
				}
				enableAccept();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Ignore.
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Ignore.
			}
		});
		
		// Bind the length validation for the description field.
		mEditDescription.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// The untrimmed length is checked, so 129 characters fail even if some are spaces.
				mValidDescription = s.length() <= MAX_DESC_LENGTH;
				if(!mValidDescription) {
					mEditDescription.setError(sDescLengthError, mDrawableError);
					if(!descCharLimitExceeded) {
						mBus.post(new OnCollectionDescCharLimit(mGuid, Contract.Collection.name().toString(), s.toString()));
						descCharLimitExceeded = true;
					}
				} else {
					mEditDescription.setError(null);
					if(descCharLimitExceeded) {
						descCharLimitExceeded = false;
					}
				}
				enableAccept();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing.
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing.
			}
		});

		// Set up colours.
		final int max = VIEW_COLOUR_SELECTORS.length;
		// Each selector is tagged with its index and the first is selected by default; a saved or
		// loaded colour clicks another one later.
		for(int i = 0; i < max; i++) {
			final View view = findViewById(VIEW_COLOUR_SELECTORS[i]);
			view.setOnClickListener(mClickListenerColour);
			view.setTag(Integer.valueOf(i));
			if(i == 0) {
				view.callOnClick();				
			}
		}

		// Obtain error drawable.
		mDrawableError = getResources().getDrawable(R.drawable.ic_error);
		// setError draws the icon at its current bounds, so they are set to its intrinsic size.
		mDrawableError.setBounds(0, 0, mDrawableError.getIntrinsicWidth(), mDrawableError.getIntrinsicHeight());

		// With a saved bundle the flags, errors and colour index come back from it. mColourSet
		// then stops a loader from replacing the restored colour.
		mSavedState = savedInstanceState != null;
		if(mSavedState) {
			mErrorName = savedInstanceState.getString(KEY_ERROR_NAME);
			mErrorDesc = savedInstanceState.getString(KEY_ERROR_DESC);
			mAcceptEnabled = savedInstanceState.getBoolean(KEY_ACCEPT_ENABLED);
			findViewById(VIEW_COLOUR_SELECTORS[savedInstanceState.getInt(KEY_COLOUR)]).callOnClick();
			mColourSet = true;
		}
		
		// Perform loads.
		final LoaderManager loaderManager = getLoaderManager();
		// The parent's colour is only loaded for a new child collection.
		if(!TextUtils.isEmpty(mParent) && TextUtils.isEmpty(mGuid)) {
			// Restore parent colour.
			loaderManager.initLoader(LOADER_PARENT_COLOUR, null, this);
		}
		// Load Collection names to avoid naming collisions.
		loaderManager.initLoader(LOADER_COLLECTION_NAMES, null, this);
		// Initialise the loader to retrieve the Collection data.
		loaderManager.initLoader(LOADER_COLLECTION, null, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_collection_edit, menu);
		mMenuAccept = menu.findItem(R.id.action_accept);
		if(mIsEdit) {
			mMenuAccept.setTitle(R.string.update);
		} else {
			mMenuAccept.setTitle(R.string.create);
		}
		// Restore the saved state; otherwise enable only when editing.
		if(mSavedState) {
			mMenuAccept.setEnabled(mAcceptEnabled);			
		} else {
			mMenuAccept.setEnabled(mIsEdit);			
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home and back save when input is valid and otherwise discard with a message about
			// lost content. Accept does nothing while input is invalid. Cancel always discards as
			// a cancellation.
			if(hasValidInput()) {
				save();
			} else {
				discard(false);
			}
			return true;
		case R.id.action_accept:
			if (hasValidInput()) {
				save();
			}
			return true;
		case R.id.action_cancel:
			discard(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if(hasValidInput()) {
			save();
		} else {
			discard(false);
		}
		super.onBackPressed();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selection = null;
		String[] args_selection = null;
		switch (id) {
		// Example: editing G under parent P gives "(parent = ?) AND (guid != ?)" with args {P, G}.
		// A new top-level collection uses the IS NULL clause with no args.
		case LOADER_COLLECTION_NAMES:
			selection = SELECTION_PARENT_EMPTY;
			if (!TextUtils.isEmpty(mParent)) {
				selection = SELECTION_PARENT_GUID;
				args_selection = new String[] { mParent };
			}
			if (!TextUtils.isEmpty(mGuid)) {
				selection =  DatabaseUtils.concatenateWhere(selection, SELECTION_NAME_GUID);
				args_selection = DatabaseUtils.appendSelectionArgs(args_selection, new String[] { mGuid });
			}
			return new CursorLoader(this, Provider.URI_COLLECTION, NAME_PROJECTION,
					selection, args_selection, null);
		case LOADER_COLLECTION:
			// With no guid there is nothing to load, so no loader is created and the fields start
			// empty.
			if(!TextUtils.isEmpty(mGuid)) {
				selection = SELECTION_GUID;
				args_selection = new String[] { mGuid };
				return new CursorLoader(this, Provider.URI_COLLECTION, COLLECTION_PROJECTION, 
						selection, args_selection, null);
			}
			break;
		case LOADER_PARENT_COLOUR:
			if(!TextUtils.isEmpty(mParent)) {
				selection = SELECTION_GUID;
				args_selection = new String[] { mParent };
				return new CursorLoader(this, Provider.URI_COLLECTION, COLOUR_PROJECTION, 
						selection, args_selection, null);
			}
			break;
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int loaderId = loader.getId();
		switch(loaderId) {
		case LOADER_COLLECTION_NAMES:
			// The set is rebuilt so names from an earlier load do not linger; column 0 is the only
			// projected column.
			mSetNames = new HashSet<String>(data.getCount() + 1);
			if(data.moveToFirst()) {
				do {
					final String name = data.getString(0);
					addCollectionName(name);
				} while(data.moveToNext());
			}
			break;
		case LOADER_COLLECTION:
			// Restore from data.
			if (data.moveToFirst()) {
				final String name = data.getString(0);
				final String description = data.getString(1);
				final String colour = data.getString(2);

				// Text already present, whether restored or typed, wins over the stored value.
				// Appending fires the name watcher, which validates the loaded name.
				if(mEditName.getText().length() <= 0) {
					mEditName.append(name);
				}
				if(mEditDescription.getText().length() <= 0 
						&& !TextUtils.isEmpty(description)) {
					mEditDescription.append(description);
				}

				// A colour restored from the bundle has already set mColourSet, so the stored
				// colour is not applied over it.
				if(!mColourSet && !TextUtils.isEmpty(colour)) {
					mColourSet = true;
					final View view = findViewForColour(colour);
					if(view != null) {
						view.callOnClick();
					}
				}
			}
			break;
		case LOADER_PARENT_COLOUR:
			if(data.moveToFirst()) {
				final String colour = data.getString(0);
				if(!mColourSet && !TextUtils.isEmpty(colour)) {
					mColourSet = true;
					final View view = findViewForColour(colour);
					if(view != null) {
						view.callOnClick();
					}
				}
			}
			break;
		}
	}

	/**
	 * Returns the selector whose colour string equals the given value. A colour that matches none
	 * falls back to index 0, the first selector.
	 */
	private View findViewForColour(final String colour) {
		int index = 0;
		final int length = COLOUR_CODES.length;
		for(int i = 0; i < length; i++) {
			if(colour.equals(getString(COLOUR_CODES[i]))) {
				index = i;
				break;
			}
		}
		return findViewById(VIEW_COLOUR_SELECTORS[index]);
	}

	private void addCollectionName(final String name) {
		mSetNames.add(name);
	}
	
	/**
	 * Trims the name and checks it against mSetNames only while it is still marked valid, so an
	 * earlier invalid state, such as an empty or too-long name, is never cleared here. Returns the
	 * resulting validity.
	 */
	private boolean isNameUnique() {
		final String name = mEditName.getText().toString().trim();

		if(mValidName && mSetNames.contains(name)) {
			mEditName.setError(getString(R.string.validation_collection_name_exists), mDrawableError);
			mValidName = false;
		}
		return mValidName;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Any loader reset empties the names set, which turns off the duplicate check until names
		// load again.
		mSetNames = new HashSet<String>(0);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The errors are set from posted Runnables, so they apply on a later turn of the main loop
		// rather than during onStart.
		final Handler handler = new Handler();
		if(!TextUtils.isEmpty(mErrorName)) {
			handler.post(new Runnable() {
				public void run() {
					mEditName.setError(mErrorName, mDrawableError);
				}
			});				
		} 
		if(!TextUtils.isEmpty(mErrorDesc)) {
			handler.post(new Runnable() {
				public void run() {
					mEditDescription.setError(mErrorDesc, mDrawableError);
				}
			});				
		}
	}
	
	@Override
	public void onPause() {
		// Errors are saved into fields and then cleared so no popup stays showing while paused;
		// onStart sets them again.
		final CharSequence nameError = mEditName.getError();
		mErrorName = TextUtils.isEmpty(nameError) ? null : nameError.toString();
		final CharSequence descError = mEditDescription.getError();
		mErrorDesc = TextUtils.isEmpty(descError) ? null : descError.toString();
		mEditName.setError(null);
		mEditDescription.setError(null);
		super.onPause();
	}

	@Override
	public void finish() {
		// Hides the soft keyboard using the decor view's window token so it does not stay open
		// after the activity closes.
		final View view = getWindow().getDecorView();
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		super.finish();
	}

	private void discard(boolean isCancelled) {
		final Intent resultData = new Intent();
		if(isCancelled) {
			resultData.putExtra(KEY_RESULT_MESSAGE, getCancelMessage());
		} else {
			resultData.putExtra(KEY_RESULT_MESSAGE, getDiscardMessage());
		}
		setResult(RESULT_CANCELED, resultData);
		finish();
	}

	private int getDiscardMessage() {
		// With both fields empty nothing was lost, so the cancel message is used. Choosing it also
		// posts OnCancelEdit.
		if (TextUtils.isEmpty(mEditName.getText()) && TextUtils.isEmpty(mEditDescription.getText())) {
			return getCancelMessage();
		}
		// Inform of discarded content.
		return mIsEdit ? R.string.error_invalid_collection_not_updated
				: R.string.error_invalid_collection_not_created;
	}

	private int getCancelMessage() {
		mBus.post(new OnCancelEdit(mGuid));
		// Inform of no changes.
		return mIsEdit ? R.string.error_collection_not_updated
				: R.string.error_collection_not_created;	
	}

	private void save() {
		final String name = mEditName.getText().toString().trim();
		final String description = mEditDescription.getText().toString().trim();
		// The colour string comes from the selected view's tag index through COLOUR_CODES.
		final int idxColour = ((Integer) mSelectedColour.getTag()).intValue();
		final String colour = getString(COLOUR_CODES[idxColour]);

		// Create new collection record.
		final Collection.Builder builder = new Collection.Builder(name, description);
		builder.setParentGuid(mParent);
		builder.setColour(colour);
		// Only an edit passes the existing guid. For a new collection, the result carries whatever
		// guid the built Collection reports.
		if(!TextUtils.isEmpty(mGuid)) {
			builder.setGuid(mGuid);
		}
		final Collection current = builder.build();

		// The collection is handed on only through this event; the result intent carries just its
		// guid, its name and the edit flag.
		mBus.post(new OnSaveCollection(current, mIsEdit));

		// Send Result.
		final Intent data = new Intent();
		data.putExtra(KEY_RESULT_GUID, current.getGuid());
		data.putExtra(KEY_RESULT_NAME, current.getName());
		data.putExtra(KEY_RESULT_EDIT, mIsEdit);
		setResult(RESULT_OK, data);
		finish();
	}

	private boolean hasValidInput() {
		// Rechecks for duplicates at save time, so names loaded after the last edit are still
		// caught.
		return isNameUnique() && mValidDescription;
	}

	private void enableAccept() {
		// Watchers can fire during onCreate or a load before the menu exists, so the item is only
		// updated once onCreateOptionsMenu has stored it.
		if(mMenuAccept != null) {
			mMenuAccept.setEnabled(mValidName && mValidDescription);
		}
	}

	/**
	 * Single-selection handler: the previous selector loses its check image, animation and
	 * selected state before the clicked one gains them. mSelectedColour therefore always names the
	 * current choice.
	 */
	private View.OnClickListener mClickListenerColour = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Clear animation and reset previously selected item.
			if(mSelectedColour != null) {
				mSelectedColour.clearAnimation();
				mSelectedColour.setImageResource(android.R.color.transparent);
				mSelectedColour.setSelected(false);
			}
			// Reset current controls.
			mSelectedColour = (ImageView) view;
			mSelectedColour.setImageResource(R.drawable.ic_colour_selected);
			mSelectedColour.setSelected(true);
			final Animation anim_setscale = AnimationUtils.loadAnimation(EditCollectionActivity.this, R.anim.set_scale);
			if(anim_setscale != null) {
				view.startAnimation(anim_setscale);
			}
		}

	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Reads the accept item directly, so it depends on the menu having been created. The
		// colour is stored as the selector index from its tag.
		outState.putBoolean(KEY_ACCEPT_ENABLED, mMenuAccept.isEnabled());
		outState.putString(KEY_ERROR_NAME, mErrorName);
		outState.putString(KEY_ERROR_DESC, mErrorDesc);
		outState.putInt(KEY_COLOUR, (Integer) mSelectedColour.getTag());
	}
}
