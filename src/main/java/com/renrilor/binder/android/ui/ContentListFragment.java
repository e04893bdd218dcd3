/*
 * Shows the contents of one collection, or the top level when no collection GUID is given, in a
 * sticky-header list with an overlaid header, a pull-to-refresh progress bar and a button bar that
 * slides with scrolling. Three cursor loaders feed it: one for the list rows, one for the
 * collection header, and one for DRM rows that is started only by the share action. Views are
 * bound in onViewCreated, dependencies are injected and loaders started in onActivityCreated, and
 * bus events are received only between onResume and onPause. Search restarts the content loader
 * with a LIKE pattern, and a modal multi-select mode drives delete, move, edit and share.
 */
package com.renrilor.binder.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.app.BaseActivity;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.controller.SyncController;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.data.field.ColourField;
import com.renrilor.binder.android.data.field.Field;
import com.renrilor.binder.android.data.field.FieldSet;
import com.renrilor.binder.android.event.OnCollectionSearch;
import com.renrilor.binder.android.event.OnDelete;
import com.renrilor.binder.android.event.OnEditCollection;
import com.renrilor.binder.android.event.OnImportDocument;
import com.renrilor.binder.android.event.OnMoveRequested;
import com.renrilor.binder.android.event.OnShareDocuments;
import com.renrilor.binder.android.event.OnSyncComplete;
import com.renrilor.binder.android.event.OnSyncRequested;
import com.renrilor.binder.android.event.OnSyncStart;
import com.renrilor.binder.android.importing.MimesManager;
import com.renrilor.binder.android.module.ForConfig;
import com.renrilor.binder.android.service.ContentDownloadService;
import com.renrilor.binder.android.ui.dialog.DownloadProgressDialog;
import com.renrilor.binder.android.util.AlertText;
import com.renrilor.binder.android.util.DeleteText;
import com.renrilor.binder.android.util.FilesUtils;
import com.renrilor.binder.android.util.StringUtils;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.binder.android.widget.ContentAdapter;
import com.renrilor.binder.android.widget.ContentListFields;
import com.squareup.otto.Subscribe;
import com.squareup.phrase.Phrase;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is its own loader callback, search listener and refresh listener, so all of these
 * callbacks share the fields below.
 */
public class ContentListFragment extends Fragment implements
    LoaderManager.LoaderCallbacks<Cursor>,
    SearchView.OnQueryTextListener,
    SwipeRefreshLayout.OnRefreshListener {

  /** Fragment argument: Collection GUID (String). If null, show top-level content. */
  private static final String KEY_COLLECTION_GUID = "ContentListFragment.CollectionGuid";
  /** Fragment argument: Collection name (String). */
  private static final String KEY_COLLECTION_NAME = "ContentListFragment.CollectionName";

  private static final String TAG = "ContentListFragment";

  /* Loaders */
  private static final int LOADER_CONTENT = 0;
  /**
   * Loader ids tell the shared callbacks apart; LOADER_DRM is started only from the share action
   * and is destroyed once its result has been handled.
   */
  private static final int LOADER_HEADER = 1;
  private static final int LOADER_DRM = 2;

  /**
   * Filled by ButterKnife in onViewCreated and nulled by ButterKnife.reset in onDestroyView, so
   * callbacks that may run without a view check these fields for null.
   */
  @InjectView(R.id.layout_swiperefresh) SwipeRefreshLayout mRefreshLayout;
  @InjectView(R.id.progress_refresh) SmoothProgressBar mProgressRefresh;
  @InjectView(android.R.id.list) StickyListHeadersListView mListView;
  @InjectView(android.R.id.empty) View mEmptyView;
  @InjectView(R.id.layout_buttonbar) ViewGroup mLayoutButtonBar;
  @InjectView(R.id.button_add_collection) View mViewAddCollection;
  @InjectView(R.id.button_add_document) View mViewAddDocument;
  @InjectView(R.id.layout_header) View mViewHeader;
  @InjectView(R.id.text_symbol) TextView mTextSymbol;
  @InjectView(R.id.image_symbol) ImageView mImageSymbol;
  @InjectView(R.id.text_name) TextView mTextName;
  @InjectView(R.id.text_description) TextView mTextDescription;
  @InjectView(R.id.eol_message_in_collections) TextView mTextEndOfLife;
  @InjectView(R.id.text_loading) TextView mTextLoading;
  @InjectView(R.id.text_load_failed) TextView mTextLoadFailed;
  @InjectView(R.id.text_no_match) TextView mTextNoMatch;

  /**
   * Pixel height of the overlaid header, read from resources in onViewCreated and used both for
   * the blank list spacer and in getScrollY.
   */
  private int mHeaderHeight;
  /**
   * The furthest the header may slide up; with a 200 px header it is -200, so the header can move
   * fully out of sight but no further.
   */
  private int mMinHeaderTranslation;

  private ContentAdapter mAdapter;
  /**
   * Column set shared by the adapter and the selection helpers; those helpers move the adapter's
   * cursor to a row and then read that row's values through these fields.
   */
  private ContentListFields mFields = new ContentListFields();

  /**
   * Created with the fragment, not with the view, so onCreate can restore its selection sets
   * before any view exists.
   */
  private MultiChoiceListener mMultiChoiceListener = new MultiChoiceListener();
  private static final String STATE_MULTI_CHOICE_LISTENER = "ContentListFragment.STATE_MULTI_CHOICE_LISTENER";
  private static final String SEARCH_QUERY = "SearchQuery";
  private static final String DRM_QUERY_GUIDS = "DrmQueryGuids";

  /**
   * Whether the search text was empty on the last change; OnCollectionSearch is posted only when
   * the text goes from empty to non-empty.
   */
  private boolean searchViewEmpty = true;

  /**
   * These four are assigned by the object graph in onActivityCreated, so code that runs before
   * that point must not use them.
   */
  @ForConfig("DocumentDirectory") @Inject File docDirectory;
  @Inject ThreadAwareBus mBus;
  @Inject SyncController mSyncController;
  @Inject OfflineModeManager offlineManager;

  /** The current filter GUID; this is <code>null</code> for top-level collections */
  private String mGuid;

  /** The current header collection's name. May be <code>null</code>. */
  private String mName;

  /** <code>true</code> if this header has a parent; <code>false</code> for top-level collections. */
  private boolean mHasParent;

  /** <code>true</code> if the content is currently in the middle of a refresh. */
  private boolean mRefreshing;

  /** from collection header */
  private final HeaderFields mHeaderFields = new HeaderFields();

  /**
   * Created in onCreate; it posts the back-stack pop and the download progress dialog so they run
   * after the loader callback that requested them has returned.
   */
  private Handler mHandler;
  /**
   * Static and holding the FragmentManager through a WeakReference, so a queued message does not
   * keep the manager alive; if it has been collected, the pop is skipped.
   */
  static class CustomHandler extends Handler {
    private WeakReference<FragmentManager> mManager;
    public CustomHandler(FragmentManager manager) {
      super();
      mManager = new WeakReference<FragmentManager>(manager);
    }

    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        // Only POP_BACKSTACK is handled; any other message code is ignored.
        case POP_BACKSTACK:
          final FragmentManager fragmentManager = mManager.get();
          if (fragmentManager != null) {
            fragmentManager.popBackStack();
          }
      }
    }
  }

  private static final int POP_BACKSTACK = 0;

  /**
   * Both are set in onCreateOptionsMenu and stay null until the menu exists; updateListStatus
   * treats a null search view as not searching.
   */
  private MenuItem mSearchMenu;
  private SearchView mSearchView;

  /**
   * GUIDs picked for sharing; they are set before the DRM loader is restarted, read when that
   * loader finishes with no rows, and cleared when it is reset.
   */
  private String[] selectedContentGuids = null;

  // ==========================================================================
  // LIFECYCLE
  // ==========================================================================

  /** Create a new instance with arguments including guid and name. */
  public static ContentListFragment newInstance(String guid, String name) {
    // A null guid gives the top-level list; the name becomes the action bar title in onResume when
    // it is not empty.
    final Bundle args = new Bundle();
    args.putString(KEY_COLLECTION_GUID, guid);
    args.putString(KEY_COLLECTION_NAME, name);
    final ContentListFragment f = new ContentListFragment();
    f.setArguments(args);
    return f;
  }

  @Override public void onCreate(Bundle state) {
    super.onCreate(state);
    final Bundle args = getArguments();
    if (args != null) {
      mGuid = args.getString(KEY_COLLECTION_GUID, null);
      // A missing name becomes "" so the title is left alone, and a missing GUID stays null.
      mName = args.getString(KEY_COLLECTION_NAME, "");
    }
    // An empty GUID string counts as top level, the same as null.
    mHasParent = !TextUtils.isEmpty(mGuid);

    // restore multichoicelistener state
    if (state != null) {
      // Restores the selection sets saved by onSaveInstanceState; skipped on a fresh start.
      mMultiChoiceListener.restoreState(state.getBundle(STATE_MULTI_CHOICE_LISTENER));
    }

    // The handler captures the fragment manager as it is at this point.
    mHandler = new CustomHandler(getFragmentManager());

    // Without this call onCreateOptionsMenu is never invoked and the search item is never created.
    setHasOptionsMenu(true);
  }

  @Override public View onCreateView(
      LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
    // attachToRoot is false because the fragment manager adds the returned view to the parent
    // itself.
    return inflater.inflate(R.layout.fragment_content_list, parent, false);
  }

  @Override public void onViewCreated(View view, Bundle savedState) {
    super.onViewCreated(view, savedState);
    // Binds every @InjectView field; it must run before any of those views are touched below.
    ButterKnife.inject(this, view);

    mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.content_list_header_height);
    mMinHeaderTranslation = -mHeaderHeight;

    // A blank, non-selectable list header as tall as the overlaid header, so the first row starts
    // below it. It shifts list positions by getHeaderViewsCount, which the selection code
    // subtracts before moving the cursor.
    Space headerSpace = new Space(getActivity());
    headerSpace.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
    mListView.addHeaderView(headerSpace, null, false);
    mListView.setDrawingListUnderStickyHeader(false);

    mRefreshLayout.setOnRefreshListener(this);
    // All four colours are transparent, which hides the swipe layout's own indicator; the
    // SmoothProgressBar shows refresh progress instead.
    mRefreshLayout.setColorScheme(android.R.color.transparent,
        android.R.color.transparent,
        android.R.color.transparent,
        android.R.color.transparent);

    // Posts an edit request with no collection GUID and the current GUID as parent, which is null
    // at the top level.
    mViewAddCollection.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View button) {
        mBus.post(new OnEditCollection(null, mGuid));
      }
    });

    // Tapping the banner opens a fixed web page through an ACTION_VIEW intent.
    mTextEndOfLife.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://links.example/news"));
        startActivity(i);
      }
    });

    // Posts an import request carrying the current GUID as the target collection.
    mViewAddDocument.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mBus.post(new OnImportDocument(mGuid));
      }
    });

    // Moves the header and the button bar as the list scrolls: mDelta is how far the bar is pushed
    // down (0 up to the bar's height) and mLastScrollY is the scroll offset from the previous
    // callback.
    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      private int mDelta;
      private int mLastScrollY;

      @Override
      public void onScrollStateChanged(AbsListView view, int state) {
        // Half the bar's height decides the snap: with a 120 px bar, a translation of 70 snaps
        // fully out (to 120) when scrolling stops, while 50 snaps back to 0.
        int buttonBarHeight = mLayoutButtonBar.getHeight();
        int threshold = buttonBarHeight / 2;
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          if (mLayoutButtonBar.getTranslationY() > threshold) {
            mLayoutButtonBar.clearAnimation();
            mLayoutButtonBar.animate().translationY(buttonBarHeight).setDuration(175).start();
          } else {
            mLayoutButtonBar.clearAnimation();
            mLayoutButtonBar.animate().translationY(0).setDuration(175).start();
          }
        } else if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
          // When a drag starts, mDelta is reset to the bar's snapped position, using the same
          // threshold, so the next drag moves the bar from where it actually rests.
          if (mDelta > threshold) mDelta = buttonBarHeight;
          else mDelta = 0;
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
        // With no visible rows there is no first child to measure.
        if (visibleItemCount == 0) return;
        int scrollY = getScrollY(view, firstVisibleItem);

        // set header translation for stickyheaders animation
        if (mViewHeader != null) {
          // Header and progress bar follow the scroll up to the header's height: with a 200 px
          // header, scrollY 80 gives -80, and scrollY 300 gives max(-200, -300) = -200.
          mViewHeader.setTranslationY(Math.max(mMinHeaderTranslation, -scrollY));
          mProgressRefresh.setTranslationY(Math.max(mMinHeaderTranslation, -scrollY));
        }

        // animate button bar
        int scrollYDelta = scrollY - mLastScrollY;
        mLastScrollY = scrollY;
        int buttonBarHeight = mLayoutButtonBar.getHeight();
        // Jumps larger than the bar's height are dropped without changing mDelta so the bar does
        // not leap, but mLastScrollY has already been updated, so the next delta is measured from
        // the new position.
        if (scrollYDelta > buttonBarHeight || scrollYDelta < -buttonBarHeight) return;
        mDelta += scrollYDelta;

        // Keeps mDelta in [0, bar height]: with a 120 px bar, mDelta 100 plus a delta of 40 gives
        // 140, which is clamped to 120.
        if (mDelta < 0) {
          mDelta = 0;
          mLayoutButtonBar.setTranslationY(0);
        } else {
          if (mDelta > buttonBarHeight) mDelta = buttonBarHeight;
          mLayoutButtonBar.setTranslationY(mDelta);
        }
      }
    });

    // make sure the progress bar starts out hidden and stopped
    mProgressRefresh.setVisibility(View.GONE);
    // Hidden with GONE so that onRefreshStart's visibility check makes it visible again.
    mProgressRefresh.progressiveStop();
  }


  /**
   * Estimates the scroll offset by assuming every row above has the height of the first visible
   * child, adding the header height once position is at least 1. Example: position 3, row height
   * 100, child top -30 and header 200 give 30 + 300 + 200 = 530; with no child it returns 0.
   */
  public int getScrollY(AbsListView materiaList, int position) {
    View c = materiaList.getChildAt(0); //this is the first visible row
    if (c == null) return 0;
    int scrollY = c.getTop();
    int headerHeight = 0;
    if (position >= 1)
      headerHeight = mHeaderHeight;
    return -scrollY + position * c.getHeight() + headerHeight;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the key that onCreate reads back.
    outState.putBundle(STATE_MULTI_CHOICE_LISTENER, mMultiChoiceListener.getState());
  }

  /**
   * The scroll listener is removed before reset nulls the views it uses, and the header and
   * content loaders are destroyed so they stop delivering to a destroyed view; onActivityCreated
   * starts them again.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    mListView.setOnScrollListener(null);
    ButterKnife.reset(this);
    final LoaderManager loaders = getLoaderManager();
    loaders.destroyLoader(LOADER_HEADER);
    loaders.destroyLoader(LOADER_CONTENT);
    if (mSearchMenu != null) {
      mSearchMenu.collapseActionView();
    }

  }

  @Override public void onActivityCreated(Bundle savedState) {
    super.onActivityCreated(savedState);
    ((BaseActivity) getActivity()).getObjectGraph().inject(this);
    // Modal multiple choice: a long press starts an action mode run by mMultiChoiceListener.
    mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
    mListView.setMultiChoiceModeListener(mMultiChoiceListener);
    // The adapter shares mFields with this fragment and also handles item clicks.
    mAdapter = new ContentAdapter(getActivity(), mBus, mFields);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(mAdapter);


    final LoaderManager loaders = getLoaderManager();
    // Inside a collection the header comes from LOADER_HEADER; at the top level it is filled at
    // once with a fixed title, an empty description and the default collection colour, and the
    // symbol image is shown.
    if(mHasParent) {
      loaders.initLoader(LOADER_HEADER, null, this);
    } else {
      String title = getString(R.string.select_collection_top_level);
      mImageSymbol.setVisibility(View.VISIBLE);

      int topFolderColor = getResources().getColor(R.color.collection_default);
      displayHeader(title, "", topFolderColor);
    }
    // The content loader is started in both cases; its selection depends on mHasParent.
    loaders.initLoader(LOADER_CONTENT, null, this);
  }

  @Override public void onResume() {
    super.onResume();
    // Registered here and unregistered in onPause, so the @Subscribe methods below run only while
    // the fragment is resumed.
    mBus.register(this); // register with bus to receive events
    if (!TextUtils.isEmpty(mName)) {
      final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      if (actionBar != null) {
        actionBar.setTitle(mName);
      }
    }
    // Sync may have started or finished while paused, so the progress state is rebuilt from the
    // controller.
    if (mSyncController.isSyncing()) {
      onRefreshStart();
    } else {
      onRefreshStop();
    }
    // Before the first load the adapter has no cursor, which updateListStatus shows as loading.
    updateListStatus(mAdapter.getCursor());
  }

  @Override public void onPause() {
    super.onPause();
    // unregister with bus to avoid receiving events when paused
    mBus.unregister(this);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.fragment_content_list, menu);
    // Expanding search hides the button bar (INVISIBLE keeps its space); collapsing shows it again
    // and restarts the content loader with no args, which removes the name filter.
    mSearchMenu = menu.findItem(R.id.action_search);
    mSearchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener(){

      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        if( mLayoutButtonBar != null) {
          mLayoutButtonBar.setVisibility(View.INVISIBLE);
        }
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        if(mLayoutButtonBar != null) {
          mLayoutButtonBar.setVisibility(View.VISIBLE);
        }
        getLoaderManager().restartLoader(LOADER_CONTENT, null, ContentListFragment.this);
        return true;
      }
    });
    // The search view's state feeds updateListStatus, so the status is recomputed here; the guard
    // covers a menu created before onActivityCreated has built the adapter.
    mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    mSearchView.setOnQueryTextListener(this);
    final String hintSearch = getString(R.string.collection_hint_search);
    mSearchView.setQueryHint(hintSearch); // in search field
    if (mAdapter != null) updateListStatus(mAdapter.getCursor());
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
    switch (loaderId) {
      /* =================================================================
       * LOAD CONTENT
       * ================================================================= */
      case LOADER_CONTENT:
        // The name filter is added only when the args hold SEARCH_QUERY; doSearch leaves that key
        // out for empty text, so an empty query lists everything.
        boolean containsSearchQuery = args != null && args.containsKey(SEARCH_QUERY);
        final String selection = getSelection(containsSearchQuery);
        final String[] selectionArgs = getSelectionArgs(args);

        return new CursorLoader(getActivity(),
            Provider.URI_CONTENT,
            mFields.getProjection(), // projection
            selection,
            selectionArgs,
            null); // sort

      /* =================================================================
       * LOAD HEADER
       * ================================================================= */
      case LOADER_HEADER:
        // Reads the single collection row whose GUID is mGuid.
        return new CursorLoader(getActivity(),
            Provider.URI_COLLECTION,
            mHeaderFields.getProjection(), // projection
            "__comRenriLorBinderAndroidDataContractContent__Guid__=?", // selection
            new String[] { mGuid }, // selection args
            null); // sort

      /* =================================================================
       * LOAD DRM Restrictions
       * ================================================================ */
      case LOADER_DRM:
        // Args must carry the GUID array; only the share action starts this loader and it always
        // passes one.
        String[] contentGuids = args.getStringArray(DRM_QUERY_GUIDS);
        if(contentGuids == null) {
          throw new IllegalStateException("Content guids cannot be null");
        }

        // The GUIDs are written into the IN list by StringUtils.commaSeparatedValues rather than
        // bound as arguments, so selectionArgs is null.
        return new CursorLoader(getActivity(),
            Provider.URI_DRM,
            new String[]{
                "content_guid",
                "exportable",
                "expiry"
            }, // projection
            "content_guid IN (" +
                StringUtils.commaSeparatedValues(Arrays.asList(contentGuids)) + ") ", //selection
            null, // selection args
            null); // sort


      // Unknown loader ids give no loader.
      default: // fail
        return null;
    }
  }

  /**
   * Builds the content WHERE clause: the parent column "= ?" inside a collection or "IS NULL" at
   * the top level, then "AND" a name "LIKE ?" when searching. Placeholders appear in the same
   * order getSelectionArgs fills them, e.g. in a collection with a search the arguments are [guid,
   * "%tax%"].
   */
  private String getSelection( boolean containsSearchQuery ) {
    final StringBuilder selectionBuilder = new StringBuilder();
    selectionBuilder.append("__comRenriLorBinderAndroidDataContractContent__ParentGuid__");
    if (mHasParent) { // from parent
      selectionBuilder.append(" = ?");
    } else { // from top level
      selectionBuilder.append(" IS NULL");
    }

    // search query
    if( containsSearchQuery ) {
      selectionBuilder.append(" AND ");
      selectionBuilder.append("__comRenriLorBinderAndroidDataContractContent__Name__");
      selectionBuilder.append(" LIKE ?");

    }
    return selectionBuilder.toString();
  }

  /**
   * Returns null only when there are no placeholders and no args; at the top level with an args
   * bundle lacking SEARCH_QUERY (as doSearch sends for empty text) it returns an empty array.
   */
  private String[] getSelectionArgs( Bundle args ) {
    if ( !mHasParent && args == null ) {
      return null;
    }

    final List<String> list = new LinkedList<String>();
    if (mHasParent) {
      list.add(mGuid);
    }
    if (args != null && args.containsKey(SEARCH_QUERY)) {
      String searchQuery = args.getString(SEARCH_QUERY);
      list.add(searchQuery);
    }
    return list.toArray(new String[list.size()]);
  }

  @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    switch (loader.getId()) {
      /* =================================================================
       * LOAD CONTENT
       * ================================================================= */
      case LOADER_CONTENT:
        AppLog.d(TAG, "onLoadFinished(content)");
        // The banner and status are refreshed before the new cursor reaches the adapter.
        displayWarning();
        updateListStatus(data);
        mAdapter.swapCursor(data);
        // Runs after the list has laid out the new rows; if the list cannot scroll either way no
        // scroll could bring the bar back, so it is shown fully. The null check covers a view
        // destroyed before the post runs.
        mListView.post(new Runnable() {
          @Override
          public void run() {
            if( mListView != null && !mListView.canScrollVertically(-1) && !mListView.canScrollVertically(1)) {
              mLayoutButtonBar.clearAnimation();
              mLayoutButtonBar.setTranslationY(0);
            }
          }
        });
        break;

      /* =================================================================
       * LOAD HEADER
       * ================================================================= */
      case LOADER_HEADER:
        // The first row fills the header; no row means the collection is gone, so the fragment
        // leaves through the handler, which pops the back stack after this callback returns.
        if (data.moveToFirst()) {
          mHeaderFields.setCursor(data);
          displayHeader(
              mHeaderFields.name.get(),
              mHeaderFields.description.get(),
              mHeaderFields.colour.getColour(getActivity()));
        }
        // if not a valid Collection, leave this screen
        else {
          mHandler.sendEmptyMessage(POP_BACKSTACK);
        }
        break;

      /* =================================================================
       * LOAD DRM
       * ================================================================ */
      case LOADER_DRM:
        // With no DRM rows, the stored selection is shared only when offline; online, nothing is
        // shown. The activity is captured now and the dialog is posted to run after this callback.
        if(!data.moveToFirst()) {
          // no DRM rows: when offline, share the selected content directly
          if(offlineManager.isOffline() && selectedContentGuids != null) {
            final FragmentActivity activity = getActivity();
            final List<String> guidList = Arrays.asList(selectedContentGuids);
            mHandler.post(new Runnable() {
              @Override public void run() {
                final DownloadProgressDialog progressDialog = DownloadProgressDialog.newInstance(guidList);
                progressDialog.setCancelable(false);
                progressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");
              }
            });
          }
          // destroy the drm loader once data has been handled
          getLoaderManager().destroyLoader(LOADER_DRM);
          break;
        }
        // Each row is checked: exportable means the column equals 1.0, and expiry is in seconds,
        // with 0 meaning none (1,000 s becomes 1,000,000 ms and counts as expired once the current
        // time reaches it). The first restricted row shows the alert and stops the loop with no
        // dialog; otherwise GUIDs are collected, duplicates dropped by the set. Only GUIDs that
        // have DRM rows are passed on.
        Set<String> guids = new HashSet<>();
        final int columnIndex = data.getColumnIndex("content_guid");
        final int exportableIndex = data.getColumnIndex("exportable");
        final int expiryIndex = data.getColumnIndex("expiry");
        boolean restricted = false;
        do {
          boolean exportable = data.getDouble(exportableIndex) == 1.0;
          long expiryLong = TimeUnit.MILLISECONDS.convert(data.getLong(expiryIndex), TimeUnit.SECONDS);
          boolean expired = expiryLong != 0 && expiryLong <= System.currentTimeMillis();
          if(!exportable || expired) {
            getRestrictionAlertDialog().show();
            restricted = true;
            break;
          }
          String guid = data.getString(columnIndex);
          guids.add(guid);
        } while (data.moveToNext());
        // only share when none of the selected content is restricted
        if (!restricted) {
          final FragmentActivity activity = getActivity();
          mHandler.post(new Runnable() {
            @Override public void run() {
              final DownloadProgressDialog progressDialog = DownloadProgressDialog.newInstance(new ArrayList<>(guids));
              progressDialog.setCancelable(false);
              progressDialog.show(activity.getSupportFragmentManager(), "progress_dialog");
            }
          });
        }
        // destroy the drm loader once data has been handled
        getLoaderManager().destroyLoader(LOADER_DRM);
        break;
    }
  }

  /**
   * Builds one ACTION_SEND_MULTIPLE intent with read permission on the URIs. The MIME type is
   * taken from the first URI's extension alone and applied to all, so the list must not be empty.
   * If no app can take the intent, a toast is shown.
   */
  private void share(ArrayList<Uri> uris){


    Intent shareIntent = new Intent();
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    MimeTypeMap mime = MimeTypeMap.getSingleton();
    String mimeType = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uris.get(0).toString()));

    shareIntent.setType(mimeType);
    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

    try {
      startActivity(shareIntent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(getActivity(), R.string.error_application_not_found, Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Both dialog builders return an unshown dialog; the caller calls show.
   */
  private Dialog getRestrictionAlertDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Binder_AlertDialog)
        .setTitle(R.string.share_forbidden_title)
        .setMessage(R.string.share_forbidden_text)
        .setPositiveButton(R.string.ok, null);
    AlertDialog dialog = builder.create();

    return dialog;
  }

  private Dialog getDocsNotReadyYetAlertDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Binder_AlertDialog)
        .setTitle(R.string.message_document_not_ready_header)
        .setMessage(R.string.message_document_not_ready_description)
        .setPositiveButton(R.string.ok, null);
    AlertDialog dialog = builder.create();

    return dialog;
  }

  /**
   * Picks at most one status view. A null cursor, or an empty one while a first sync is running,
   * shows loading; empty with no sync ever done and none running is an error, shown only when
   * online. Empty after a sync shows the empty view, or no-match text when the search view is
   * expanded. A non-empty cursor hides them all.
   */
  private void updateListStatus(Cursor cursor) {
    final boolean empty = cursor != null && cursor.getCount() == 0;
    final boolean synced = mSyncController.hasEverSynced();
    final boolean syncing = mSyncController.isSyncing();
    final boolean searching = mSearchView != null && !mSearchView.isIconified();
    final boolean loading = cursor == null || (empty && !synced && syncing);
    final boolean error = empty && !synced && !syncing;
    final boolean noContent = empty && !loading && !error && !searching;
    final boolean noMatch = empty && !loading && !error && searching;

    AppLog.i(TAG, "updateListStatus"
        + ": cursor:" + (cursor == null ? "null" : "non-null")
        + ", empty:" + empty
        + ", synced:" + synced
        + ", syncing:" + syncing
        + ", searching:" + searching
        + "; showLoading:" + loading
        + ", showFailed:" + error
        + ", showEmpty:" + noContent
        + ", showNoMatch:" + noMatch);

    mTextLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    // Show failure text only when online.
    mTextLoadFailed.setVisibility(!offlineManager.isOffline() && error ? View.VISIBLE : View.GONE);
    mEmptyView.setVisibility(noContent ? View.VISIBLE : View.GONE);
    mTextNoMatch.setVisibility(noMatch ? View.VISIBLE : View.GONE);
  }

  /**
   * Also refreshes the banner; the symbol text is derived from the name, and the description view
   * is hidden when the description is empty.
   */
  private void displayHeader(String name, String description, int color) {
    displayWarning();

    mTextName.setText(name);
    mTextSymbol.setText(StringUtils.getHeaderSymbol(name));

    if (TextUtils.isEmpty(description)) {
      mTextDescription.setVisibility(View.GONE);
    } else {
      mTextDescription.setText(description);
      mTextDescription.setVisibility(View.VISIBLE);
    }
    mViewHeader.setBackgroundColor(color);
  }

  /**
   * Online with unsynced files, the banner shows their count through the sync_files pattern's
   * "count" key; offline, or with a count of zero, it shows the fixed end-of-life text. The count
   * is recomputed from docDirectory on each call, which happens on every content load, header
   * display and document-ready event.
   */
  private void displayWarning() {

    if(!offlineManager.isOffline()) {
      int countUnsunched = FilesUtils.getUnsunchedFiles(docDirectory, getActivity().getContentResolver()).size();
      if(countUnsunched > 0) {

        CharSequence message = Phrase.from(getContext(), R.string.sync_files)
            .put("count", countUnsunched)
            .format();

        mTextEndOfLife.setText(message);
        mTextEndOfLife.setTextColor(Color.WHITE);
        return;
      }
    }
    mTextEndOfLife.setText(R.string.eol_in_collections_text);
    mTextEndOfLife.setTextColor(Color.WHITE);
  }

  /**
   * Each loader drops what it fed: the adapter's cursor, the header fields' cursor, or the stored
   * share selection.
   */
  @Override public void onLoaderReset(Loader<Cursor> loader) {
    final int id = loader.getId();
    switch (id) {
      /* =================================================================
       * LOAD CONTENT 
       * ================================================================= */
      case LOADER_CONTENT:
        AppLog.d(TAG, "onLoaderReset(content)");
        mAdapter.swapCursor(null);
        break;
      /* =================================================================
       * LOAD HEADER 
       * ================================================================= */
      case LOADER_HEADER:
        mHeaderFields.setCursor(null);
        break;
      
      /* =================================================================
       * LOAD DRM
       * ================================================================ */
      case LOADER_DRM:
        selectedContentGuids = null;
        break;
    }
  }

  // ==========================================================================
  // QUERY LISTENER
  // ==========================================================================

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Submitting and typing both run the same search.
    return doSearch(query);
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // we started searching for the first time
    if (searchViewEmpty && newText.length() > 0) {
      // instrumentation
      mBus.post(new OnCollectionSearch());
      // Set so the event is not posted again until the text has been cleared.
      searchViewEmpty = false;
    }
    // search reset
    else if (!searchViewEmpty && newText.length() == 0) {
      searchViewEmpty = true;
    }
    return doSearch(newText);
  }

  /**
   * Restarts the content loader filtered by the given query.
   * @param newText search query
   * @return always <code>true</code>
   */
  private boolean doSearch(String newText) {
    // Wraps the text in % for a substring LIKE match, e.g. "tax" becomes "%tax%"; empty text
    // leaves the bundle without the key so the list is unfiltered.
    Bundle bundle = new Bundle();
    if (!TextUtils.isEmpty(newText)) {
      newText = '%' + newText + '%';
      bundle.putString(SEARCH_QUERY, newText);
    }
    getLoaderManager().restartLoader(LOADER_CONTENT, bundle, ContentListFragment.this);
    return true;
  }

  // ==========================================================================
  // REFRESH
  // ==========================================================================

  @Override public void onRefresh() {
    // The pull gesture only asks for a sync; the progress display starts when OnSyncStart arrives.
    if (!mRefreshing) {
      mBus.post(new OnSyncRequested(true));
    }
  }

  /**
   * A document becoming ready can change the unsynced-file count shown in the banner.
   */
  @Subscribe
  public void notify(ContentDownloadService.OnDocumentReady event){
    displayWarning();
  }

  // called when a sync starts, to start the progress
  @Subscribe public void notify(OnSyncStart event) {
    onRefreshStart();
    // Starting a sync can turn an empty list's error state into loading.
    updateListStatus(mAdapter.getCursor());
  }

  /** Called when the user or code has initiated a refresh. */
  private void onRefreshStart() {
    // Guarded by mRefreshing, so repeated start events do nothing; onRefreshStop uses the same
    // flag.
    if (!mRefreshing) {
      mRefreshing = true;
      mRefreshLayout.setRefreshing(true);
      // show the progress bar if it is still hidden
      if (mProgressRefresh.getVisibility() == View.GONE) {
        mProgressRefresh.setVisibility(View.VISIBLE);
      }
      mProgressRefresh.progressiveStart();
    }
  }

  // called when a sync completes
  @Subscribe public void notify(OnSyncComplete event) {
    onRefreshStop();
    // The status is recomputed because a completed sync can change which view is shown, even
    // when the content loader does not redeliver.
    updateListStatus(mAdapter.getCursor());
  }

  @Subscribe
  public void notify(OnShareDocuments onShareDocuments) {
    share(onShareDocuments.getUris());
  }

  /** Called when the refresh is complete. */
  private void onRefreshStop() {
    if (mRefreshing) {
      mRefreshing = false;
      mRefreshLayout.setRefreshing(false);
      mProgressRefresh.progressiveStop();
    }
  }

  // ==========================================================================
  // LIST SELECTION ACTION MODE
  // ==========================================================================

  private class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    /**
     * Tracks checked rows as row ids split into collections and documents, and drives the action
     * mode's menu items and count text from those sets and the list's checked positions.
     */
    private MenuItem mMenuItemEditCollection;
    private MenuItem mMenuItemShare;
    private TextView mTextViewSelectionCount;

    /** The ids of the currently selected collections; should never be null */
    private HashSet<Long> mSelectedCollectionIds = new HashSet<Long>();

    /** The ids of the currently selected documents; should never be null */
    private HashSet<Long> mSelectedDocumentIds = new HashSet<Long>();

    /**
     * Keys for the saved state are built from this class's name.
     */
    private final String TAG = MultiChoiceListener.class.getName();

    private final String STATE_SELECTED_COLLECTION_IDS = TAG + ".STATE_SELECTED_COLLECTION_IDS";
    private final String STATE_SELECTED_DOCUMENT_IDS = TAG + ".STATE_SELECTED_DOCUMENT_IDS";

    /** Converts an incoming HashSet<Long> to a primitive long[]
     * @param hashSet The HashSet<Long>
     * @return a primitive long[]
     */
    private long[] toLongArray(HashSet<Long> hashSet) {
      // Unboxes the set into a primitive array in the set's iteration order.
      Long[] longs = hashSet.toArray(new Long[hashSet.size()]);
      long[] primitives = new long[longs.length];
      for (int i = 0; i < primitives.length; i++) primitives[i] = longs[i];
      return primitives;
    }

    /** Converts an incoming primitive/native long array into a List&lt;Long>
     * @param longs A primitive long array
     * @return a List&lt;Long>
     */
    private List<Long> asListofLongs(long[] longs) {
      List<Long> list = new ArrayList<>(longs.length);
      for (long l : longs) list.add(l);
      return list;
    }

    /** Called by ContentListFragment to get this object's state
     * @return getState returns a bundle containing the state
     */
    public Bundle getState() {
      // Packs both id sets as long arrays for the fragment's saved state.
      Bundle bundle = new Bundle();
      bundle.putLongArray(STATE_SELECTED_COLLECTION_IDS, toLongArray(mSelectedCollectionIds));
      bundle.putLongArray(STATE_SELECTED_COLLECTION_IDS, toLongArray(mSelectedCollectionIds));
      bundle.putLongArray(STATE_SELECTED_DOCUMENT_IDS, toLongArray(mSelectedDocumentIds));
      return bundle;
    }

    /** Called by ContentListFragment to so this object can restore its state
     * @param bundle The bundle contsining the state
     */
    public void restoreState(Bundle bundle) {
      // Replaces both sets with the arrays stored by getState, so the bundle must hold both keys.
      mSelectedCollectionIds =
          new HashSet<>(asListofLongs(bundle.getLongArray(STATE_SELECTED_COLLECTION_IDS)));
      mSelectedDocumentIds =
          new HashSet<>(asListofLongs(bundle.getLongArray(STATE_SELECTED_DOCUMENT_IDS)));
    }

    /**
     * List positions include the spacer header, so it is subtracted before moving the cursor: with
     * one header, list position 3 is cursor row 2. A checked id goes into the set for that row's
     * type; an unchecked id is removed from both sets because the type is not looked up.
     */
    @Override public void onItemCheckedStateChanged(
        ActionMode actionMode, int position, long id, boolean checked) {
      AppLog.d(TAG, "onItemCheckedStateChanged" +
          "(position " + position +
          ", id " + id +
          ", checked " + checked + ")");
      if (checked) {
        position = position - mListView.getHeaderViewsCount();
        mAdapter.getCursor().moveToPosition(position);
        if (mFields.type.get() == Contract.Content.Type.Collection) mSelectedCollectionIds.add(id);
        else mSelectedDocumentIds.add(id);
      } else {
        mSelectedCollectionIds.remove(id);
        mSelectedDocumentIds.remove(id);
      }
      updateMenu();
    }

    /**
     * Editing is offered only for exactly one collection and no documents.
     */
    private boolean isSingleCollectionSelected() {
      return mSelectedCollectionIds.size() == 1 && mSelectedDocumentIds.isEmpty();
    }

    /**
     * Sharing is offered only when no collection is selected.
     */
    private boolean isShareAllowed() {
      return  mSelectedCollectionIds.isEmpty();
    }

    /**
     * The checked-position array may keep false entries for unchecked rows, so values are tested;
     * returns an adapter position, or -1 when nothing is checked.
     */
    private int getFirstSelectedPosition() {
      final SparseBooleanArray items = mListView.getCheckedItemPositions();
      for (int index = 0; index < items.size(); ++index) {
        if (items.valueAt(index)) return items.keyAt(index) - mListView.getHeaderViewsCount();
      }
      return -1;
    }

    /**
     * Same walk as above, collecting every checked row as an adapter position.
     */
    private ArrayList<Integer> getSelectedPositions() {
      ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
      final SparseBooleanArray items = mListView.getCheckedItemPositions();
      for (int index = 0; index < items.size(); ++index) {
        if (items.valueAt(index))
          selectedPositions.add(items.keyAt(index) - mListView.getHeaderViewsCount());
      }
      return selectedPositions;
    }

    /**
     * Reads each row by moving the adapter's shared cursor, which is left on the last selected
     * row.
     */
    public String[] getSelectedContentGuids() {
      ArrayList<String> selectedContentGuids = new ArrayList<String>();
      for (Integer position : getSelectedPositions()) {
        mAdapter.getCursor().moveToPosition(position);
        selectedContentGuids.add(mFields.guid.get());
      }
      return selectedContentGuids.toArray(new String[selectedContentGuids.size()]);
    }

    /**
     * Non-collection rows are skipped, so this array can be shorter than the GUID array.
     */
    public String[] getSelectedCollectionNames() {
      ArrayList<String> selectedCollectionNames = new ArrayList<String>();
      for (Integer position : getSelectedPositions()) {
        mAdapter.getCursor().moveToPosition(position);
        if (mFields.type.get() == Contract.Content.Type.Collection) {
          selectedCollectionNames.add(mFields.name.get());
        }
      }
      return selectedCollectionNames.toArray(new String[selectedCollectionNames.size()]);
    }

    /**
     * Keeps the edit and share items and a count view for updateMenu, which cannot run before
     * this.
     */
    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      AppLog.d(TAG, "onCreateActionMode() - start");

      mode.getMenuInflater().inflate(R.menu.cab_content_list, menu);
      mMenuItemEditCollection = menu.findItem(R.id.action_content_list_edit_collection);
      mMenuItemShare = menu.findItem(R.id.action_content_list_share);
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      mTextViewSelectionCount = (TextView) inflater.inflate(R.layout.view_content_list_selection_count, null);
      mode.setCustomView(mTextViewSelectionCount);

      AppLog.d(TAG, "onCreateActionMode() - end");

      return true;
    }

    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      AppLog.d(TAG, "onPrepareActionMode");
      updateMenu();
      return true;
    }

    private void updateMenu() {
      final boolean collectionSelected = isSingleCollectionSelected();
      final boolean sharedValid = isShareAllowed();
      AppLog.d(TAG, "updateMenu() - singleCollectionSelected is " + collectionSelected);

      mMenuItemEditCollection.setVisible(collectionSelected);
      mMenuItemShare.setVisible(sharedValid);
      // The count comes from the list's checked-item count through the pattern's "item_count" key.
      mTextViewSelectionCount.setText(Phrase.from(getString(R.string.content_list_selection_count))
          .put("item_count", mListView.getCheckedItemCount())
          .format());
    }

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
      switch (menuItem.getItemId()) {
        // The action mode stays open until doDelete finishes it; cancelling the dialog leaves it
        // open.
        case R.id.action_content_list_delete:
          getDeleteAlertDialog(actionMode).show();
          return true;

        case R.id.action_content_list_edit_collection:
          // Edits the first checked row, passing its GUID and its parent GUID.
          final int position = getFirstSelectedPosition();
          mAdapter.getCursor().moveToPosition(position);
          mBus.post(new OnEditCollection(mFields.guid.get(), mFields.parentGuid.get()));
          actionMode.finish();
          return true;

        // Starts after the header views so the spacer is not checked; each setItemChecked call
        // goes through onItemCheckedStateChanged and fills the id sets.
        case R.id.action_content_list_select_all:
          for (int position2 = mListView.getHeaderViewsCount();
               position2 < mListView.getCount(); ++position2) {
            mListView.setItemChecked(position2, true);
          }
          return true;

        // Three checks in order: any purchased item shows the restriction alert, any document not
        // Ready shows the not-ready alert, and otherwise the GUIDs are stored and the DRM loader
        // is restarted with them, its result handled in onLoadFinished. The action mode is
        // finished in each case.
        case R.id.action_content_list_share:
          ((BinderApplication) getActivity().getApplication()).stopActivityTransitionTimer();
          if(hasPurchaseContentSelected()) {
            getRestrictionAlertDialog().show();
          } else if(!areDocumentsReady()) {
            getDocsNotReadyYetAlertDialog().show();
          } else {
            // Store the guids of selected items and check their DRM restrictions in the loader
            selectedContentGuids = getSelectedContentGuids();
            Bundle args = new Bundle();
            args.putStringArray(DRM_QUERY_GUIDS, selectedContentGuids);
            getLoaderManager().restartLoader(LOADER_DRM, args, ContentListFragment.this);
          }

          actionMode.finish();
          return true;

        case R.id.action_content_list_move:
          // Posts the selected GUIDs, the names of selected collections and the current GUID.
          mBus.post(new OnMoveRequested(getSelectedContentGuids(), getSelectedCollectionNames(), mGuid));
          actionMode.finish();
          return true;

        default: // fail
          return false;

      }
    }

    /**
     * The title and message come from getDeleteConfirmationText; the delete button, when added,
     * runs doDelete, which also ends the action mode.
     */
    private Dialog getDeleteAlertDialog(final ActionMode actionMode) {
      final AlertText alertText = getDeleteConfirmationText();
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Binder_AlertDialog)
          .setTitle(alertText.title)
          .setMessage(alertText.message)
          .setNegativeButton(R.string.cancel, null);
      if(isPurchaseContentSelected()) {
        // a single selected purchased item cannot be deleted
        return builder.create();
      }

      builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          doDelete(actionMode);
        }
      });

      AlertDialog dialog = builder.create();

      return dialog;
    }

    /**
     * Looks only at a single checked item; with more than one checked it returns false.
     */
    private boolean isPurchaseContentSelected() {
      if (mListView.getCheckedItemCount() == 1) {
        final int position = getFirstSelectedPosition();
        // moves the adapter's cursor to the selected item
        mAdapter.getItem(position);
        String format = mFields.format.get();
        return MimesManager.isPurchasedContent(format);
      }
      return false;
    }

    /**
     * True as soon as any selected row has a purchased format.
     */
    private boolean hasPurchaseContentSelected(){
      ArrayList<Integer> selectedPositions = getSelectedPositions();
      for(Integer position : selectedPositions) {
        mAdapter.getCursor().moveToPosition(position);
        if(MimesManager.isPurchasedContent(mFields.format.get())){
          return true;
        }
      }
      return false;
    }

    /**
     * True only when every selected row is Ready; with nothing selected it returns true.
     */
    private boolean areDocumentsReady(){
      ArrayList<Integer> selectedPositions = getSelectedPositions();
      for(Integer position : selectedPositions) {
        mAdapter.getCursor().moveToPosition(position);
        if(mFields.documentState.get() != Contract.Content.DocumentState.Ready){
          return false;
        }
      }
      return true;
    }

    /**
     * One checked item uses that row's name, type and format; several use the sizes of the two id
     * sets.
     */
    private AlertText getDeleteConfirmationText() {
      if (mListView.getCheckedItemCount() == 1) {
        final int position = getFirstSelectedPosition();
        mAdapter.getCursor().moveToPosition(position);
        return DeleteText.confirmSingle(
            getActivity(),
            mFields.name.get(),
            mFields.type.get(),
            mFields.format.get());
      } else {
        return DeleteText.confirmMultiple(getActivity(),
            mSelectedCollectionIds.size(),
            mSelectedDocumentIds.size());
      }
    }

    /**
     * The event must be posted before finish, since ending the mode runs onDestroyActionMode,
     * which clears the sets read here.
     */
    private void doDelete(ActionMode actionMode) {
      mBus.post(new OnDelete(getSelectedContentGuids(),
            mSelectedCollectionIds.size(),
            mSelectedDocumentIds.size()));

      actionMode.finish();
    }

    /**
     * Clearing here makes each new action mode start from empty sets.
     */
    @Override public void onDestroyActionMode(ActionMode mode) {
      AppLog.i(TAG, "onDestroyActionMode");
      mSelectedCollectionIds.clear();
      mSelectedDocumentIds.clear();
    }

  }

  // ==========================================================================
  // QUERY TYPES
  // ==========================================================================

  private static final class HeaderFields extends FieldSet {
    /**
     * Header column set: its projection feeds the header loader, and setCursor lets name,
     * description and colour read the loaded row.
     */
    public final Field<String> name = Contract.Content.name();
    public final Field<String> description = Contract.Content.description();
    public final ColourField colour = Contract.Content.colour();

    public HeaderFields() {
      setFields(name, description, colour);
    }
  }

}
