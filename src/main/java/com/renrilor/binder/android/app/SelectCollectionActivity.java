/*
 * Lets the user browse the collection tree and pick a collection, returning its guid and name to
 * the caller as the activity result. Three loaders, each identified by a LoaderType ordinal, are
 * routed through a SparseArray to handler objects: one fetches the starting collection's name for
 * a label, one fetches the current collection's name and parent, and one fills the sticky-header
 * list with the current collection's contents. goToCollection clears the loaded flags and restarts
 * the loaders, and each handler sets its flag and re-evaluates the OK button when its data
 * arrives. Tapping a list row moves into that collection, and the header row moves up to the
 * parent.
 */
package com.renrilor.binder.android.app;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.data.field.ColourField;
import com.renrilor.binder.android.data.field.Field;
import com.renrilor.binder.android.data.field.FieldSet;
import com.renrilor.binder.android.widget.ContentViewBinder;
import com.renrilor.binder.android.widget.SelectCollectionViewBinder;
import com.squareup.phrase.Phrase;

import java.util.Arrays;
import java.util.HashSet;

import org.jetbrains.annotations.Nullable;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SelectCollectionActivity extends AuthenticatedActivity
    implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * TAG prefixes every extra, state and result key below.
   */
  public static final String TAG = "com.renrilor.binder.android.app.SelectCollectionActivity";
  private static final String EXTRA_INITIAL_COLLECTION_GUID = TAG + ".EXTRA_INITIAL_COLLECTION_GUID";
  private static final String EXTRA_ANCESTOR_GUID_BLACKLIST = TAG + ".EXTRA_ANCESTOR_GUID_BLACKLIST";
  private static final String EXTRA_CHILD_COLLECTION_NAME_BLACKLIST = TAG + ".EXTRA_CHILD_COLLECTION_NAME_BLACKLIST";
  private static final String EXTRA_CONFIRM_BUTTON_TEXT_RES = TAG + ".EXTRA_CONFIRM_BUTTON_TEXT_RES";
  private static final String STATE_COLLECTION_GUID = TAG + ".STATE_COLLECTION_GUID";

  /**
   * Create the extras bundle for an intent to display this activity
   * @param initialCollectionGuid The initial parent collection. If null, it's the top-level collection.
   * @param confirmButtonTextRes The string res id for the confirm button text.
   * @return The extras bundle.
   */
  public static Bundle createExtras(String initialCollectionGuid, int confirmButtonTextRes) {
    // Empty arrays rather than null, because getStringSetExtra passes each array to Arrays.asList
    // and so needs a non-null array for both blacklists.
    return createExtras(initialCollectionGuid, new String[0], new String[0], confirmButtonTextRes);
  }

  /**
   * Create the extras bundle for an intent to display this activity
   * @param initialCollectionGuid The initial parent collection. If null, it's the top-level collection.
   * @param ancestorGuidBlacklist A list of guids for collections that are prohibited from being selected. (e.g. parent folders)
   * @param childCollectionNameBlacklist A list of names for collections that are prohibited as children of the current collection.
   * @param confirmButtonTextRes The string res id for the confirm button text.
   * @return The extras bundle.
   */
  public static Bundle createExtras(String initialCollectionGuid,
                                    String[] ancestorGuidBlacklist,
                                    String[] childCollectionNameBlacklist,
                                    int confirmButtonTextRes) {
    Bundle extras = new Bundle();
    // A null guid is stored as null and read back as null, which the activity treats as the top
    // level.
    extras.putString(EXTRA_INITIAL_COLLECTION_GUID, initialCollectionGuid);

    extras.putStringArray(EXTRA_ANCESTOR_GUID_BLACKLIST, ancestorGuidBlacklist);
    extras.putStringArray(EXTRA_CHILD_COLLECTION_NAME_BLACKLIST, childCollectionNameBlacklist);

    extras.putInt(EXTRA_CONFIRM_BUTTON_TEXT_RES, confirmButtonTextRes);
    return extras;
  }

  /**
   * Reads back the extras that onClickOk writes; a null collectionGuid means the top level was
   * chosen.
   */
  public static class Result {
    public final String collectionGuid;
    public final String collectionName;

    public Result(Intent intent) {
      collectionGuid = intent.getStringExtra(RESULT_COLLECTION_GUID);
      collectionName = intent.getStringExtra(RESULT_COLLECTION_NAME);
    }
  }

  private static final String RESULT_COLLECTION_GUID = TAG + ".RESULT_COLLECTION_GUID";
  private static final String RESULT_COLLECTION_NAME = TAG + ".RESULT_COLLECTION_NAME";

  @InjectView(R.id.select_collection_new) ImageButton _buttonNewCollection;
  @InjectView(R.id.select_collection_navigate_up) View _viewNavigateUp;
  @InjectView(R.id.select_collection_arrow_left) ImageView _iconArrowLeft;
  @InjectView(R.id.current_collection_name) TextView _textViewCollectionName;
  @InjectView(R.id.initial_collection) TextView _textViewInitialCollection;
  @InjectView(R.id.collections_list) StickyListHeadersListView _listView;
  @InjectView(R.id.collection_list_empty) View _collectionListEmptyView;
  @InjectView(R.id.select_collection_ok) Button _buttonOk;

  /**
   * Holds the sub-collections cursor; shouldEnableOk also walks this cursor to check child names.
   */
  private Adapter _adapter;
  private HashSet<String> _ancestorGuidBlacklist;
  private HashSet<String> _childCollectionNameBlacklist;
  private String _initialCollectionGuid;
  /**
   * Guid of the collection currently shown, null for the top level; the only value kept across
   * recreation.
   */
  private String _collectionGuid;
  /**
   * Set only by displayCurrentCollection and returned by onClickOk.
   */
  private String _collectionName;
  private final InitialCollectionHandler _initialCollectionHandler = new InitialCollectionHandler();
  private final CurrentCollectionHandler _currentCollectionHandler = new CurrentCollectionHandler();
  private final SubCollectionsHandler _subCollectionsHandler = new SubCollectionsHandler();
  /**
   * Maps each loader id, which is a LoaderType ordinal, to its handler; filled in the constructor.
   */
  private final SparseArray<LoaderHandler> _loaderHandlers = new SparseArray<LoaderHandler>();
  /**
   * Both flags gate the OK button; goToCollection clears them before restarting the loaders, and
   * the handlers set them when their data arrives.
   */
  private boolean _currentCollectionLoaded = false;
  private boolean _subCollectionsLoaded = false;

  private enum LoaderType {
    InitialCollection,
    CurrentCollection,
    SubCollections
  }

  /**
   * A header's ordinal doubles as the sticky header id, and getHeaderView maps it back through
   * values().
   */
  private enum HeaderType {
    SubCollections(R.string.select_collection_header_sub_collections, R.color.select_collection_header_text_collections),
    Documents(R.string.select_collection_header_documents, R.color.select_collection_document_text);

    public final int stringResId;
    public final int textColorResId;

    HeaderType(int stringResId, int textColorResId) {
      this.stringResId = stringResId;
      this.textColorResId = textColorResId;
    }
  }

  /**
   * Field initializers run before this body, so the three handlers already exist when they are
   * registered.
   */
  public SelectCollectionActivity() {
    _loaderHandlers.put(LoaderType.InitialCollection.ordinal(), _initialCollectionHandler);
    _loaderHandlers.put(LoaderType.CurrentCollection.ordinal(), _currentCollectionHandler);
    _loaderHandlers.put(LoaderType.SubCollections.ordinal(), _subCollectionsHandler);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();

    _initialCollectionGuid = intent.getStringExtra(EXTRA_INITIAL_COLLECTION_GUID);
    _ancestorGuidBlacklist = getStringSetExtra(intent, EXTRA_ANCESTOR_GUID_BLACKLIST);
    _childCollectionNameBlacklist = getStringSetExtra(intent, EXTRA_CHILD_COLLECTION_NAME_BLACKLIST);
    // 0 means no custom confirm text; the check further down keeps the layout's default label in
    // that case.
    int confirmButtonTextRes = intent.getIntExtra(EXTRA_CONFIRM_BUTTON_TEXT_RES, 0);
    if (savedInstanceState == null) {
      _collectionGuid = _initialCollectionGuid;
    } else {
      // After recreation, the collection the user had moved to is restored instead of the initial
      // one.
      _collectionGuid = savedInstanceState.getString(STATE_COLLECTION_GUID);
    }

    // The no-title feature has to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_select_collection);

    // Expand to 100% screen height
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(layoutParams);

    // Injection must follow setContentView so that the views can be found.
    ButterKnife.inject(this);

    int filterColour = getResources().getColor(R.color.select_collection_black);
    _iconArrowLeft.setColorFilter(filterColour, PorterDuff.Mode.MULTIPLY);

    setupFooter();

    // The Adapter must be built after the blacklists are read, because its view binder captures
    // _ancestorGuidBlacklist when it is constructed.
    _adapter = new Adapter();
    _listView.setAdapter(_adapter);
    _listView.setOnItemClickListener(_adapter);

    if (confirmButtonTextRes != 0) {
      _buttonOk.setText(confirmButtonTextRes);
    }

    // The top level has no row to load, so its label is set directly and the InitialCollection
    // loader is never started.
    if (_initialCollectionGuid == null) {
      String allCollectionsButton = getString(R.string.select_collection_top_level);
      displayInitialCollection(allCollectionsButton);
    } else {
      getLoaderManager().initLoader(LoaderType.InitialCollection.ordinal(), null, this);
    }

    // This starts the loads for the current collection and its children, and also sets the OK
    // button's initial state.
    goToCollection(_collectionGuid);
  }

  private HashSet<String> getStringSetExtra(Intent intent, String extraName) {
    // Duplicate entries in the extra collapse into one set element.
    return new HashSet<String>(Arrays.asList(intent.getStringArrayExtra(extraName)));
  }

  /**
   * Append a divider to the list
   */
  private void setupFooter() {
    // A plain View with a fixed height and grey background serves as the divider after the last
    // row.
    View footer = new View(this);
    int footerHeight = getResources().getDimensionPixelSize(R.dimen.select_collection_list_divider_height);
    footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
    footer.setBackgroundColor(getResources().getColor(R.color.select_collection_divider_gray));
    _listView.addFooterView(footer);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Only the guid is saved; the name, flags and list are reloaded by goToCollection in onCreate.
    outState.putString(STATE_COLLECTION_GUID, _collectionGuid);
  }

  @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Dispatches on the loader id; onLoadFinished and onLoaderReset use the same lookup.
    return getLoaderHandler(id).createLoader(args);
  }

  @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    getLoaderHandler(loader.getId()).loadFinished(data);
  }

  @Override public void onLoaderReset(Loader<Cursor> loader) {
    getLoaderHandler(loader.getId()).reset();
  }

  @OnClick(R.id.select_collection_ok)
  public void onClickOk() {
    // The guid is null if the top level was chosen; the name is whatever displayCurrentCollection
    // last showed.
    Intent data = new Intent()
        .putExtra(RESULT_COLLECTION_GUID, _collectionGuid)
        .putExtra(RESULT_COLLECTION_NAME, _collectionName);
    setResult(RESULT_OK, data);
    finish();
  }

  @OnClick(R.id.select_collection_cancel)
  public void onClickCancel() {
    finish();
  }

  @OnClick(R.id.select_collection_new)
  public void onClickNew() {
    Intent intent = new Intent(this, EditCollectionActivity.class);
    intent.putExtra("EditCollectionActivity.Parent", _collectionGuid);
    // The request code is the EditCollection ordinal, which onActivityResult maps back through
    // values().
    startActivityForResult(intent, BaseActivity.ActivityRequestCode.EditCollection.ordinal());
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // On success, the list moves to the guid returned by EditCollectionActivity.
    if (BaseActivity.ActivityRequestCode.values()[requestCode] == BaseActivity.ActivityRequestCode.EditCollection
        && resultCode == RESULT_OK) {
      goToCollection(data.getStringExtra("EditCollectionActivity.Guid"));
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private LoaderHandler getLoaderHandler(int id) {
    return _loaderHandlers.get(id);
  }

  /**
   * At the top level, displayCurrentCollection sets _currentCollectionLoaded at once; otherwise
   * the flag is cleared until CurrentCollectionHandler answers. The children always reload, so OK
   * is disabled by the final line until SubCollectionsHandler finishes. Example:
   * goToCollection(null) marks the current collection loaded, then clears _subCollectionsLoaded,
   * so shouldEnableOk returns false.
   */
  private void goToCollection(String collectionGuid) {
    _collectionGuid = collectionGuid;

    if (_collectionGuid == null) {
      String topLevelText = getString(R.string.select_collection_top_level);
      displayCurrentCollection(topLevelText, null);
    } else {
      _currentCollectionLoaded = false;
      getLoaderManager().restartLoader(LoaderType.CurrentCollection.ordinal(), null, this);
    }

    _subCollectionsLoaded = false;
    getLoaderManager().restartLoader(LoaderType.SubCollections.ordinal(), null, this);

    _buttonOk.setEnabled(shouldEnableOk());
  }

  /**
   * navigateUpGuid is captured by the listener, so tapping up goes to the parent loaded with this
   * collection. At the top level, the up row is made unclickable and the arrow is hidden.
   */
  private void displayCurrentCollection(String collectionName, final String navigateUpGuid) {
    _collectionName = collectionName;
    _textViewCollectionName.setText(_collectionName);
    _currentCollectionLoaded = true;
    _buttonOk.setEnabled(shouldEnableOk());

    if (_collectionGuid == null) {
      _viewNavigateUp.setClickable(false);
      _iconArrowLeft.setVisibility(View.INVISIBLE);
    } else {
      _viewNavigateUp.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          goToCollection(navigateUpGuid);
        }
      });
      _iconArrowLeft.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Checks run in this order, and the sub-collection checks are only reached once the adapter
   * holds a cursor. TextUtils.equals treats two nulls as equal, so a picker that starts at the top
   * level and stays there keeps OK disabled. Example: if the initial guid is "A", moving to "B"
   * can enable OK, but moving back to "A" disables it again.
   */
  private boolean shouldEnableOk() {
    if (!_currentCollectionLoaded) {
      return false;
    }

    // Collection has not changed
    if (TextUtils.equals(_collectionGuid, _initialCollectionGuid)) {
      return false;
    }

    if (!_subCollectionsLoaded) {
      return false;
    }

    // Check whether the current collection has a sub-collection with the blacklisted name
    int subCollecionsCount = _adapter.getCursor().getCount();
    for (int i = 0; i < subCollecionsCount; i ++) {
      _adapter.getCursor().moveToPosition(i);
      if (_childCollectionNameBlacklist.contains(_adapter._fields.name.get())) {
        return false;
      }
    }

    return true;
  }

  private void displayInitialCollection(String collectionName) {
    // Phrase fills the original_collection_name placeholder in the string resource with the given
    // name.
    _textViewInitialCollection.setText(Phrase.from(this, R.string.select_collection_initial_collection)
        .put("original_collection_name", collectionName).format());
  }

  /**
   * The adapter's projection comes from these fields, and each get() reads the row that the shared
   * cursor is positioned on.
   */
  private class SubCollectionFields extends FieldSet {
    public final Field<Long> id = Contract.Content.id();
    public final Field<String> guid = Contract.Content.guid();
    public final Field<Contract.Content.Type> type = Contract.Content.type();
    public final Field<String> name = Contract.Content.name();
    public final ColourField colour = Contract.Content.colour();
    public final Field<Integer> documentCount = Contract.Content.documentItems();
    public final Field<Integer> collectionCount = Contract.Content.collectionItems();
    public final Field<String> mime = Contract.Content.mime();
    public final Field<String> format = Contract.Document.format();

    public SubCollectionFields() {
      setFields(id, guid, type, name, colour, documentCount, collectionCount, mime, format);
    }
  }

  /**
   * Each position-based method first moves the shared cursor, then reads the fields at that
   * position.
   */
  private class Adapter extends CursorAdapter implements StickyListHeadersAdapter, AdapterView.OnItemClickListener {
    private final SubCollectionFields _fields = new SubCollectionFields();
    /**
     * The binder reads the same Field objects, so it sees the row that the adapter last moved to.
     */
    private final SelectCollectionViewBinder _viewBinder = new SelectCollectionViewBinder(
        SelectCollectionActivity.this, _fields.name, _fields.type,
        _fields.documentCount, _fields.collectionCount, _fields.colour,
        _fields.mime, _fields.format, _fields.guid, _ancestorGuidBlacklist);

    public Adapter() {
      super(SelectCollectionActivity.this, null, 0);
    }

    public String[] getProjection() {
      return _fields.getProjection();
    }

    @Override @Nullable public Cursor swapCursor(Cursor cursor) {
      // The fields must follow the adapter's cursor; otherwise get() would read an old cursor or
      // none.
      _fields.setCursor(cursor);
      return super.swapCursor(cursor);
    }

    @Override public int getViewTypeCount() {
      // Returns one view type per ViewType constant, so recycled views keep matching their layout.
      return ContentViewBinder.ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
      return getItemViewTypeEnum(position).ordinal();
    }

    private ContentViewBinder.ViewType getItemViewTypeEnum(int position) {
      getCursor().moveToPosition(position);
      return _viewBinder.getItemViewTypeEnum();
    }

    @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
      return _viewBinder.newView(context, cursor, parent);
    }

    @Override public void bindView(View view, Context context, Cursor cursor) {
      _viewBinder.bindView(view, context, cursor);
    }

    /**
     * Documents and blacklisted collections are still listed but are disabled.
     */
    @Override
    public boolean isEnabled(int position) {
      getCursor().moveToPosition(position);

      // Check if the current content is a collection, and not blacklisted
      return _fields.type.get() == Contract.Content.Type.Collection
          && !_ancestorGuidBlacklist.contains(_fields.guid.get());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      getCursor().moveToPosition(position);
      // Moves into the tapped collection and restarts its loaders.
      goToCollection(_fields.guid.get());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
      // A new header is inflated on each call; convertView is not reused.
      View headerView = getLayoutInflater().inflate(R.layout.view_select_collection_header, parent, false);
      TextView headerTextView = (TextView) headerView;

      HeaderType headerType = HeaderType.values()[(int) getHeaderId(position)];
      headerTextView.setText(headerType.stringResId);
      headerTextView.setTextColor(getResources().getColor(headerType.textColorResId));

      return headerView;
    }

    /**
     * A content item will have the header of "Collections" or "Documents"
     */
    @Override
    public long getHeaderId(int position) {
      // Rows are sorted by type, so rows of the same type sit next to each other under one header.
      // Every non-collection type maps to the Documents header.
      getCursor().moveToPosition(position);
      HeaderType headerType = _fields.type.get() == Contract.Content.Type.Collection
          ? HeaderType.SubCollections
          : HeaderType.Documents;
      return headerType.ordinal();
    }
  }

  /**
   * Mirrors the three LoaderCallbacks methods, one implementation per loader id.
   */
  private interface LoaderHandler {
    Loader<Cursor> createLoader(Bundle args);
    void loadFinished(Cursor data);
    void reset();
  }

  /**
   * Runs only when an initial guid was given, and fetches that collection's name for the
   * initial-collection label.
   */
  private class InitialCollectionHandler implements LoaderHandler {
    private final Field<String> _collectionName = Contract.Collection.name();

    @Override public Loader<Cursor> createLoader(Bundle args) {
      // In SQLite, IS compares like = but also matches NULL.
      return new CursorLoader(
          SelectCollectionActivity.this,
          Provider.URI_COLLECTION,
          new String[]{ _collectionName.columnName },
          "__comRenriLorBinderAndroidDataContractContent__Guid__ IS ?",
          new String[]{ _initialCollectionGuid },
          null
      );
    }

    @Override public void loadFinished(Cursor data) {
      // The field is bound to the cursor before moveToFirst, so get() reads this result.
      _collectionName.setCursor(data);

      // The initial guid's row supplies the name; without a row there is nothing to show.
      if (!data.moveToFirst())
        return;

      displayInitialCollection(_collectionName.get());
    }

    @Override public void reset() {
      _collectionName.setCursor(null);
    }
  }

  /**
   * Loads the shown collection's guid, parent guid and name, which feed the header row and the up
   * navigation.
   */
  private class CurrentCollectionHandler implements LoaderHandler {
    private final CurrentCollectionFields _fields = new CurrentCollectionFields();

    @Override public Loader<Cursor> createLoader(Bundle args) {
      return new CursorLoader(
          SelectCollectionActivity.this,
          Provider.URI_COLLECTION,
          _fields.getProjection(),
          "__comRenriLorBinderAndroidDataContractContent__Guid__ IS ?",
          new String[]{ _collectionGuid },
          null
      );
    }

    @Override public void loadFinished(Cursor data) {
      _fields.setCursor(data);
      // Drops an empty result or one for a guid other than the current one. In that case
      // _currentCollectionLoaded stays false.
      if (!data.moveToFirst() || !_fields.guid.get().equals(_collectionGuid)) {
        // The collection guid does not match the expected collection guid,
        // ignore it.
        return;
      }

      // Example: for collection "B" whose parent is "A", the up row goes to "A"; a null parent
      // sends it to the top level.
      displayCurrentCollection(_fields.name.get(), _fields.parentGuid.get());
    }

    @Override public void reset() {
      _fields.setCursor(null);
    }

    public class CurrentCollectionFields extends FieldSet {
      public final Field<String> guid = Contract.Collection.guid();
      public final Field<String> parentGuid = Contract.Collection.parentGuid();
      public final Field<String> name = Contract.Collection.name();

      public CurrentCollectionFields() {
        setFields(guid, parentGuid, name);
      }
    }
  }

  private class SubCollectionsHandler implements LoaderHandler {
    /**
     * At the top level, the selection uses a literal IS NULL with no arguments; otherwise the guid
     * is bound, for example "X" gives "... IS ?" with ["X"].
     */
    @Override public Loader<Cursor> createLoader(Bundle args) {
      String selection = "__comRenriLorBinderAndroidDataContractContent__ParentGuid__ IS "
          + (_collectionGuid == null ? "NULL" : "?");

      String[] selectionArgs = _collectionGuid == null ? null
          : new String[]{ _collectionGuid };

      return new CursorLoader(
          SelectCollectionActivity.this,
          Provider.URI_CONTENT,
          _adapter.getProjection(),
          selection,
          selectionArgs,
          "type,name COLLATE NOCASE"
      );
    }

    @Override public void loadFinished(Cursor cursor) {
      // The cursor is swapped before shouldEnableOk runs, so the blacklist check sees the new
      // children.
      _adapter.swapCursor(cursor);
      boolean isEmpty = cursor.getCount() == 0;
      _collectionListEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

      _subCollectionsLoaded = true;
      _buttonOk.setEnabled(shouldEnableOk());
    }

    @Override public void reset() {
      // swapCursor leaves the old cursor open, which leaves closing it to the loader.
      _adapter.swapCursor(null);
    }
  }
}
