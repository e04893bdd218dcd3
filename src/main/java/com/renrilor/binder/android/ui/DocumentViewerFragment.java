/*
 * Shows one PDF document in a PSPDFKit PdfFragment and keeps its annotations in step with a
 * content provider and an event bus. Loading runs as a chain: the metadata loader supplies the
 * password, the last page and the version; displayFile then builds the PdfFragment, and once the
 * document opens, the deltas loader adds stored annotations to the pages while the list loader
 * fills the drawer's annotation list. Annotations created, edited or removed in the viewer are
 * converted and posted as bus events. AnnotationHandler is registered on the bus only between
 * onResume and onPause, and it answers note, delete and selection events by opening note dialogs
 * or removing annotations from the pages.
 */
package com.renrilor.binder.android.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnDocumentError;
import com.renrilor.binder.android.event.OnDocumentLoad;
import com.renrilor.binder.android.event.OnDocumentViewSuccess;
import com.renrilor.binder.android.event.OnPageLastReadChanged;
import com.renrilor.binder.android.event.OnShowOnboardingList;
import com.renrilor.binder.android.module.ForConfig;
import com.renrilor.binder.android.pdf.annotation.convert.AnnotationConverter;
import com.renrilor.binder.android.pdf.annotation.data.RectData;
import com.renrilor.binder.android.pdf.annotation.event.OnChangeAnnotation;
import com.renrilor.binder.android.pdf.annotation.event.OnCreateAnnotation;
import com.renrilor.binder.android.pdf.annotation.event.OnDeleteAnnotation;
import com.renrilor.binder.android.pdf.annotation.event.OnDiscardNewNote;
import com.renrilor.binder.android.pdf.annotation.event.OnSelectNote;
import com.renrilor.binder.android.pdf.annotation.event.OnStartNewNote;
import com.renrilor.binder.android.pdf.annotation.util.AnnotationUtil;
import com.renrilor.binder.android.pdf.annotation.util.OnDocumentLoadedListener;
import com.renrilor.binder.android.pdf.annotation.util.PsStickyNoteTool;
import com.renrilor.binder.android.pdf.annotation.util.PsTextSelectTool;
import com.renrilor.binder.android.ui.dialog.NoteDialogFragment;
import com.renrilor.binder.android.widget.AnnotationAdapter;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.OnDocumentLongPressListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.utils.Size;
import com.squareup.otto.Subscribe;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DocumentViewerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = DocumentViewerFragment.class.getCanonicalName();

    /**
     * Loader ids. Metadata must finish first, because the annotation queries read the version it
     * sets and the deltas loader starts only after the document opens.
     */
    private static final int LOADER_ANNOTATION_DELTAS = 1;

    private static final int LOADER_ANNOTATION_LIST = 2;

    private static final int LOADER_METADATA = 0;

    /**
     * Bundle keys carry the canonical class name as a prefix, so they do not clash with keys from
     * other components in the same bundle.
     */
    private static final String KEY_GUID = TAG + ".GUID";

    private static final String KEY_SELECTED_ANNOTATION_GUID = TAG + ".SELECTED_ANNOTATION_GUID";

    private static final String KEY_TEMP_ANNOTATION_PAGE = TAG + ".TEMP_ANNOTATION_PAGE";

    private static final String KEY_TEMP_ANNOTATION_POSITION = TAG + ".TEMP_ANNOTATION_POSITION";

    /**
     * Within this class, rows of this projection are read by column name through ContentValues in
     * setAnnotations.
     */
    public static final String[] PROJECTION_ANNOTATION;

    /**
     * onLoadFinished reads these columns by index: 0 as the password, 1 as the start page and 2 as
     * the version. Reordering the array breaks that mapping.
     */
    public static final String[] PROJECTION_METADATA = new String[]{
            "key",
            "page_index",
            "version"
    };
    @Inject
    @ForConfig("DocumentDirectory")
    File mDirectory;

    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @InjectView(R.id.view_empty)
    View mEmptyView;

    @InjectView(R.id.list_annotations)
    StickyListHeadersListView mListView;

    private PdfFragment pdfFragment;

    private PsTextSelectTool textTool;

    private PsStickyNoteTool noteTool;

    private AnnotationAdapter mAdapter;

    private String mDocumentGuid;

    private String mDocumentVersion;

    private String mPassword;

    public static boolean GLOBAL_ENABLE_DELTAS_SETTING = true;

    /**
     * The constructor fixes this to true. If it were false, the deltas query would drop the
     * modification_counter filter and the loader would not restart itself.
     */
    private final boolean myEnableDeltas;

    private AnnotationHandler mAnnotationHandler;

    /**
     * These hold the selected or newly started note's guid, and the page and PDF position of a
     * note being created. All three are saved in onSaveInstanceState and restored in
     * onActivityCreated.
     */
    private String mSelectedAnnotationGuid;
    private int mTempAnnotationPage;
    private double[] mTempAnnotationPosition;
    /**
     * A long press sets this, and saving or removing an annotation clears it. While it is true,
     * the back key leaves the viewer's active mode instead of passing the key on.
     */
    private boolean editing = false;

    /**
     * The no-argument constructor binds the Handler to the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler();

    // Re-applies the drawer padding once the window insets are known.
    private Runnable mSetDrawerDimensionsTask = new Runnable() {
        @Override
        public void run() {
            DocumentViewerFragment.this.setDrawerDimensions();
        }
    };

    static {
        PROJECTION_ANNOTATION = new String[]{
                "_id",
                "modification_counter",
                "deleted",
                "guid",
                "content_guid",
                "annotation_data",
                "content_version",
                "date_added",
                "date_updated",
                "has_attachment",
                "type",
                "text_type",
                "text_markup",
                "contents",
                "page",
                "alpha",
                "red",
                "green",
                "blue"
        };
    }

    /**
     * Every instance built here has deltas enabled.
     */
    public DocumentViewerFragment() {
        myEnableDeltas = true;
    }

    /**
     * In the shown code this is the only way to supply the document guid, and onCreate throws if
     * the fragment has no argument bundle.
     */
    public static DocumentViewerFragment newInstance(String guid) {
        Bundle args = new Bundle();
        args.putString(KEY_GUID, guid);

        DocumentViewerFragment fragment = new DocumentViewerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args == null) {
            throw new IllegalArgumentException("Fragment argument bundle cannot be null!");
        }
        mDocumentGuid = args.getString(KEY_GUID);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_document_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        mListView.setDrawingListUnderStickyHeader(false);
        mListView.setEmptyView(mEmptyView);

        // Any drawer movement closes the text-selection action mode and the note menu, and then
        // recomputes the drawer padding. Both tools are null until the document has loaded, hence
        // the null checks.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (textTool != null) textTool.closeCAB();
                if (noteTool != null) noteTool.closeMenu();
                DocumentViewerFragment.this.setDrawerDimensions();
            }
        });
    }

    @OnClick(R.id.view_empty_button)
    protected void onEmptyButtonClicked() {
        mBus.post(new OnShowOnboardingList());
    }

    /**
     * Pads the drawer so its content clears the part of the window outside the visible display
     * frame. Example: a decor view ending at 1920 with a visible frame ending at 1776 gives 144 px
     * of bottom padding. The right padding is the dimension resource plus the same kind of gap on
     * the right edge.
     */
    private void setDrawerDimensions() {
        final View mDrawerList = mDrawerLayout.findViewById(R.id.drawer);

        Rect rect = new Rect();
        // getActivity() is null before the fragment attaches or after it detaches, so this method
        // needs an attached fragment.
        View rootView = getActivity().getWindow().getDecorView();
        rootView.getWindowVisibleDisplayFrame(rect);

        int bottom = rootView.getBottom() - rect.bottom;
        int right = rootView.getRight() - rect.right;

        mDrawerList.setPadding(
                getResources().getDimensionPixelOffset(R.dimen.document_viewer_drawer_padding_left),
                0,
                getResources().getDimensionPixelOffset(R.dimen.document_viewer_drawer_padding_right) + right,
                bottom);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected view fields so the destroyed view hierarchy is not kept alive.
        ButterKnife.reset(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is created before any loader starts, because onCreateLoader reads its max
        // modification counter and displayFile registers it as a selection listener.
        mAnnotationHandler = new AnnotationHandler();

        if (savedInstanceState != null) {
            mSelectedAnnotationGuid = savedInstanceState.getString(KEY_SELECTED_ANNOTATION_GUID);
            mTempAnnotationPage = savedInstanceState.getInt(KEY_TEMP_ANNOTATION_PAGE);
            mTempAnnotationPosition = savedInstanceState.getDoubleArray(KEY_TEMP_ANNOTATION_POSITION);
            setDrawerDimensions();
        }


        //intercept key events
        if (getView() != null) {
            // Back is consumed only while editing is true. It clears the flag, closes the action
            // mode and the note menu, and leaves the PdfFragment's active mode. Any other key, or
            // back when not editing, returns false so normal handling continues.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (editing) {
                            editing = false;
                            textTool.closeCAB();
                            noteTool.closeMenu();
                            pdfFragment.exitCurrentlyActiveMode();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        mAdapter = new AnnotationAdapter(getActivity(), mBus);
        mListView.setAdapter(mAdapter);

        // Starts the load chain: the metadata result calls displayFile, and the annotation loaders
        // start once the document opens.
        getLoaderManager().initLoader(LOADER_METADATA, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler's bus subscriptions are live only while the fragment is resumed, so note and
        // delete events posted while it is paused are not handled here.
        mBus.register(mAnnotationHandler);
        mHandler.post(mSetDrawerDimensionsTask);
    }

    @Override
    public void onPause() {
        super.onPause();

        mBus.unregister(mAnnotationHandler);
        // Removing the pending task keeps it from running against views after the fragment pauses.
        mHandler.removeCallbacks(mSetDrawerDimensionsTask);

        // The last read page is reported only for a document that has loaded: a failed one
        // would update its row, and DocumentActivity would show it again in place of the error.
        if (mDocReady && pdfFragment.getDocument() != null) {
            mBus.post(new OnPageLastReadChanged(mDocumentGuid, pdfFragment.getPageIndex()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.fragment_document_view, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Toggles the right-hand annotation drawer.
            case R.id.action_annotations:
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mTempAnnotationPosition is null when no note is being created, and it is then restored
        // as null.
        outState.putString(KEY_SELECTED_ANNOTATION_GUID, mSelectedAnnotationGuid);
        outState.putInt(KEY_TEMP_ANNOTATION_PAGE, mTempAnnotationPage);
        outState.putDoubleArray(KEY_TEMP_ANNOTATION_POSITION, mTempAnnotationPosition);
    }

    /**
     * Clears the guid and the position but keeps mTempAnnotationPage, which the next
     * OnStartNewNote overwrites.
     */
    private void clearSelectedAnnotation() {
        mSelectedAnnotationGuid = null;
        mTempAnnotationPosition = null;
    }

    private boolean mDocReady;

    /**
     * Builds and attaches the PdfFragment for the file named after the guid in the injected
     * directory, opening at pageIndex. mDocReady is set before any work, so the body runs at most
     * once per fragment instance, even if the metadata loader delivers again or building throws.
     * Exceptions thrown while building are posted as OnDocumentError instead of propagating.
     */
    private void displayFile(int pageIndex) {

        if (mDocReady) {
            return;
        }

        mDocReady = true;

        try {
            final File file = new File(mDirectory, mDocumentGuid + ".pdf");

            // Only the highlight, underline and note tools are offered, and these are also the
            // three types that removeAnnotation searches.
            final List<AnnotationTool> enabledTools =
                    Arrays.asList(AnnotationTool.HIGHLIGHT, AnnotationTool.UNDERLINE, AnnotationTool.NOTE);

            // Autosave is off; annotation changes leave the viewer only through the bus events
            // that the listeners below post.
            final PdfConfiguration configuration = new PdfConfiguration.Builder()
                    .enableAnnotationEditing()
                    .enabledAnnotationTools(enabledTools)
                    .scrollDirection(PageScrollDirection.VERTICAL)
                    .scrollbarsEnabled(true)
                    .autosaveEnabled(false)
                    .build();

            pdfFragment = PdfFragment.newInstance(Uri.fromFile(file), mPassword, configuration);

            // The page is set before the fragment is attached, so the document opens at the stored
            // last-read page.
            pdfFragment.setPageIndex(pageIndex, false);

            pdfFragment.addDocumentListener(new OnDocumentLoadedListener() {
                @Override
                public void onDocumentLoaded(@NonNull PdfDocument doc) {
                    // The tools need the loaded document, so they are created here. noteTool also
                    // receives the drawer layout and the bus.
                    textTool = new PsTextSelectTool(pdfFragment);
                    noteTool = new PsStickyNoteTool(pdfFragment, mDrawerLayout, mBus);

                    pdfFragment.addOnTextSelectionChangeListener(textTool);
                    pdfFragment.addOnTextSelectionModeChangeListener(textTool);

                    // restartLoader forces a fresh delta query from the current max counter.
                    // initLoader for the list reuses its loader if one already exists.
                    getLoaderManager().restartLoader(LOADER_ANNOTATION_DELTAS, null, DocumentViewerFragment.this);
                    getLoaderManager().initLoader(LOADER_ANNOTATION_LIST, null, DocumentViewerFragment.this);

                    mBus.post(new OnDocumentLoad(false));
                    mBus.post(new OnDocumentViewSuccess(doc.getPageCount()));
                }

                @Override
                public void onDocumentLoadFailed(@NonNull Throwable throwable) {
                    // Only the message is reported, and the viewer gets no tools or annotation
                    // loaders.
                    mBus.post(new OnDocumentError(mDocumentGuid, false, throwable.getMessage()));
                }
            });

            pdfFragment.addOnAnnotationUpdatedListener(new AnnotationProvider.OnAnnotationUpdatedListener() {
                @Override
                public void onAnnotationCreated(@NonNull Annotation annotation) {
                    // New annotations pass through saveAnnotation with updated=false, which skips
                    // those already in the handler's map.
                    saveAnnotation(annotation, false);
                }

                @Override
                public void onAnnotationUpdated(@NonNull Annotation annotation) {
                    saveAnnotation(annotation, true);
                }

                @Override
                public void onAnnotationRemoved(@NonNull Annotation annotation) {
                    // The annotation's name serves as its guid. AnnotationHandler.onDelete
                    // receives this event and removes matching annotations from the pages.
                    editing = false;
                    mBus.post(new OnDeleteAnnotation(annotation.getName()));
                }
            });

            pdfFragment.addOnAnnotationSelectedListener(mAnnotationHandler);
            pdfFragment.addOnAnnotationDeselectedListener(mAnnotationHandler);

            // A long press selects the word under the finger, or opens the note menu when no
            // character lies there. It returns false only when no point is given, so other
            // handling can proceed.
            pdfFragment.setOnDocumentLongPressListener(new OnDocumentLongPressListener() {
                @Override
                public boolean onDocumentLongPress(@NonNull PdfDocument document, int pageIndex,
                                                   @Nullable MotionEvent event, @Nullable PointF point,
                                                   @Nullable Annotation targetAnnotation) {
                    if (point == null) {
                        return false;
                    }
                    editing = true;
                    // Find the nearest word starting of the click point.
                    int index = document.getCharIndexAt(pageIndex, point.x, point.y);
                    if (index >= 0) {
                        // A word ends at a space or at a line break.
                        String text = document.getPageText(pageIndex).replace('\n', ' ');
                        // Example: page text "foo bar baz" with index 5 gives start 3+1=4 and end
                        // 7, so the range starts at 4 with length 3 and covers "bar". For the
                        // first word, the missing space yields -1, which becomes 0; for the last
                        // word, end falls back to the text length.
                        int start = text.substring(0, index).lastIndexOf(' ');
                        start = Math.max(0, start + 1);
                        int end = text.indexOf(' ', index + 1);
                        end = end < 0 ? text.length() : end;
                        // Selection mode starts only if the computed span holds text, so a press
                        // that resolves to an empty span only sets editing.
                        if (!document.getPageText(pageIndex, start, end - start).isEmpty()) {
                            pdfFragment.enterTextSelectionMode(pageIndex, new Range(start, end - start));
                        }
                    } else {
                        // No character lies at the point, so the sticky-note menu opens at the
                        // touch event.
                        noteTool.showMenu(event);
                    }

                    return true;
                }
            });

            // replace keeps one PdfFragment in the container. Because commit is asynchronous, the
            // PdfFragment attaches after this method returns.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.pdf_container, pdfFragment)
                    .commit();

        } catch (Exception e) {
            mBus.post(new OnDocumentError(mDocumentGuid, false, e.getMessage()));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds the query for each loader id; an unknown id returns null.
        switch (id) {

            case LOADER_METADATA:
                return new CursorLoader(getActivity(), Provider.URI_DOCUMENTS, PROJECTION_METADATA,
                        "guid = ?", new String[]{mDocumentGuid}, null);

            case LOADER_ANNOTATION_DELTAS:
                // The deltas query fetches only rows newer than the highest modification counter
                // already applied. Example: after rows with counters 3, 7 and 5 are applied, the
                // next query adds modification_counter > 7. On the first pass the counter is null,
                // so every row of the document is fetched.
                Long maxMC = mAnnotationHandler.getMaxModificationCounter();
                AppLog.i(TAG, "Creating annotation deltas loader with maxMC = " + maxMC);

                String modifiedSql = "";
                if (maxMC != null && myEnableDeltas)
                    modifiedSql = " AND modification_counter > " + maxMC;

                // The version is null only when the metadata query found no row, since
                // onLoadFinished otherwise sets it, falling back to "offline". Without a version,
                // annotations of every version of the document match.
                if (mDocumentVersion == null) {
                    return new CursorLoader(getActivity(), Provider.URI_ANNOTATIONS,
                            PROJECTION_ANNOTATION,
                            "content_guid = ?" + modifiedSql,
                            new String[]{mDocumentGuid},
                            null);
                }
                return new CursorLoader(getActivity(), Provider.URI_ANNOTATIONS,
                        PROJECTION_ANNOTATION,
                        "content_guid = ? AND content_version = ?" + modifiedSql,
                        new String[]{mDocumentGuid, mDocumentVersion},
                        null);

            case LOADER_ANNOTATION_LIST:
                if (mDocumentVersion == null) {
                    // The list leaves out deleted rows and orders them by page, then min_y, then
                    // min_x.
                    return new CursorLoader(getActivity(), Provider.URI_ANNOTATIONS,
                            PROJECTION_ANNOTATION,
                            "content_guid = ? AND deleted = 0",
                            new String[]{mDocumentGuid},
                            "page, min_y, min_x");
                }
                return new CursorLoader(getActivity(), Provider.URI_ANNOTATIONS,
                        PROJECTION_ANNOTATION,
                        "content_guid = ? AND content_version = ? AND deleted = 0",
                        new String[]{mDocumentGuid, mDocumentVersion},
                        "page, min_y, min_x");
        }

        return null;
    }

    /**
     * Converts a viewer annotation to the stored form and posts it on the bus. Updates are always
     * posted as OnChangeAnnotation. A creation is posted as OnCreateAnnotation only when its name
     * is not yet a key in psAnnotationMap, which also holds annotations added from the database;
     * the converted annotation is then recorded under its id. Conversion errors are logged and
     * nothing is posted.
     */
    private void saveAnnotation(Annotation annot, boolean updated) {
        // Any save ends the editing state, so a later back press is no longer consumed.
        editing = false;
        if (updated || !mAnnotationHandler.psAnnotationMap.containsKey(annot.getName())) {
            try {
                com.renrilor.binder.android.pdf.annotation.data.Annotation psAnnot =
                        AnnotationConverter.convert(annot, pdfFragment.getDocument());
                // Ties the stored annotation to this document's guid and version.
                psAnnot.setContentId(mDocumentGuid);
                psAnnot.setContentVersion(mDocumentVersion);

                if (updated) {
                    mBus.post(new OnChangeAnnotation(annot, psAnnot));
                } else {
                    mAnnotationHandler.psAnnotationMap.put(psAnnot.getId(), psAnnot);
                    mBus.post(new OnCreateAnnotation(annot, psAnnot));
                }
            } catch (Exception ex) {
                Log.e("DD", "Failed to convert annotation!", ex);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {
            case LOADER_METADATA:

                // If no row matches, the document opens at page 0 with no password, and the
                // version stays null.
                int pageIndex = 0;
                if (data.moveToFirst()) {
                    pageIndex = data.getInt(1);
                    mPassword = data.getString(0);
                    mDocumentVersion = data.getString(2);
                    if (mDocumentVersion == null) {
                        mDocumentVersion = "offline";
                    }
                }

                displayFile(pageIndex);

                break;

            case LOADER_ANNOTATION_DELTAS:

                AppLog.i(TAG, "Annotation deltas loaded with " + data.getCount() + " results");

                // When deltas are enabled, the loader restarts after each non-empty batch and
                // stops once a query returns no rows, so pending changes are applied in successive
                // passes.
                if (data.getCount() > 0) {
                    long start = System.nanoTime();
                    mAnnotationHandler.setAnnotations(data);

                    AppLog.i(TAG, "setAnnotations duration: " + TimeUnit.MILLISECONDS.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS) + "ms");
                    AppLog.i(TAG, "After processing deltas, maxMC is now " + mAnnotationHandler.getMaxModificationCounter());

                    if (myEnableDeltas)
                        getLoaderManager().restartLoader(LOADER_ANNOTATION_DELTAS, null, this);
                }

                break;

            case LOADER_ANNOTATION_LIST:
                // Feeds the drawer list with the sorted, non-deleted rows.
                mAdapter.swapCursor(data);
                break;
        }
        // This runs after every loader result, so the metadata loader is torn down once any loader
        // finishes, and later changes to the document row are not delivered. displayFile would
        // ignore them anyway because of mDocReady.
        getLoaderManager().destroyLoader(LOADER_METADATA);
    }

    @Subscribe
    public void notify(AnnotationAdapter.OnViewAnnotation event) {
        switch (event.type) {

            case NOTE:
                pdfFragment.setPageIndex(event.page);
                mAnnotationHandler.selectNote(event.guid, true);
                break;

            case FREEDRAW:
            case MARKUP_HIGHLIGHT:
            case MARKUP_UNDERSCORE:
            case MARKUP_STRIKETHROUGH:
                pdfFragment.setPageIndex(event.page);
                break;
        }

        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Class for listening to annotation updates.
     */
    class AnnotationHandler implements
            AnnotationManager.OnAnnotationSelectedListener,
            AnnotationManager.OnAnnotationDeselectedListener {

        /**
         * Side length of a new note's square, in the same units as the tapped position.
         */
        private static final double NOTE_ANNOTATION_DIMEN = 20d;

        /**
         * Highest modification_counter seen in any delta row, deleted rows included; null until
         * the first non-empty batch.
         */
        private Long _maxModificationCounter = null;

        /**
         * Stored annotations keyed by annotation name or id. Membership decides whether a database
         * row is added to the pages and whether a created annotation is posted as new.
         */
        private Map<String, com.renrilor.binder.android.pdf.annotation.data.Annotation> psAnnotationMap = new HashMap<>();

        public Long getMaxModificationCounter() {
            return _maxModificationCounter;
        }

        @Subscribe
        public void onStartNewNote(OnStartNewNote event) {
            // A fresh random guid names the note before it exists. The page and position are kept
            // so they survive a restart through onSaveInstanceState.
            String newGuid = UUID.randomUUID().toString();
            mSelectedAnnotationGuid = newGuid;
            mTempAnnotationPage = event.page;
            mTempAnnotationPosition = event.position;
            showNoteDialog(NoteDialogFragment.createInstanceForNewNote(newGuid, mDocumentGuid, mDocumentVersion,
                    event.page, getNormalizedNoteRect(event.position, event.page)));
        }

        /**
         * Builds a NOTE_ANNOTATION_DIMEN square from the tapped point and normalizes it against
         * the page size and crop box. Example: a tap at (100, 200) gives RectData(90, 210, 20, 20)
         * before normalization. It needs a loaded document.
         */
        private RectData getNormalizedNoteRect(double[] event, int page) {

            Size pageSize = pdfFragment.getDocument().getPageSize(page);

            RectF cropBox = pdfFragment.getDocument().getPageBox(page, PdfBox.CROP_BOX);

            RectData abs = new RectData(event[0] - NOTE_ANNOTATION_DIMEN / 2.,
                    event[1] + NOTE_ANNOTATION_DIMEN / 2.,
                    NOTE_ANNOTATION_DIMEN, NOTE_ANNOTATION_DIMEN);

            return AnnotationUtil.normalizeRect(pageSize.width, pageSize.height, cropBox, abs);
        }

        @Subscribe
        public void onDelete(OnDeleteAnnotation event) {
            removeAnnotation(event.annotationGuid);
        }

        @Subscribe
        public void onDiscardNewNote(OnDiscardNewNote event) {
            // Removes the unsaved note from the pages, then forgets the selection and the
            // temporary position.
            removeAnnotation(event.guid);
            clearSelectedAnnotation();
        }

        @Subscribe
        public void onSelectNote(OnSelectNote event) {
            selectNote(event.annotationGuid, event.select);
        }

        /**
         * Selecting remembers the guid and opens the existing-note dialog; deselecting clears the
         * selection.
         */
        private void selectNote(String annotationGuid, boolean isSelected) {
            if (isSelected) {
                mSelectedAnnotationGuid = annotationGuid;
                showDialogForExistingNote(annotationGuid);
            } else {
                clearSelectedAnnotation();
            }
        }

        private void showDialogForExistingNote(String annotationGuid) {
            showNoteDialog(NoteDialogFragment.createInstanceForExistingNote(annotationGuid, mDocumentGuid, mDocumentVersion));
        }

        private void showNoteDialog(NoteDialogFragment noteDialog) {
            // Shown through the activity's fragment manager under the tag "Note", so an attached
            // activity is required.
            noteDialog.show(getActivity().getSupportFragmentManager(), "Note");
        }

        /**
         * Removes from the pages each highlight, note or underline whose name equals guid; a null
         * guid matches nothing. The removals happen in the subscriber.
         */
        private void removeAnnotation(String guid) {
            final AnnotationProvider annotationProvider = pdfFragment.getDocument().getAnnotationProvider();
            pdfFragment.getDocument().getAnnotationProvider()
                    .getAllAnnotationsOfType(EnumSet.of(AnnotationType.HIGHLIGHT, AnnotationType.NOTE, AnnotationType.UNDERLINE))
                    .filter(new Predicate<Annotation>() {
                        @Override
                        public boolean test(Annotation annotation) throws Exception {
                            return guid != null && guid.equals(annotation.getName());
                        }
                    })
                    .subscribe(new Consumer<Annotation>() {
                        @Override
                        public void accept(Annotation annotation) throws Exception {
                            annotationProvider.removeAnnotationFromPage(annotation);
                        }
                    });
        }

        /**
         * Applies one batch of database rows. Every row raises the max counter if its counter is
         * larger. Rows that are not deleted, and whose id is not yet a key in psAnnotationMap, are
         * converted and added to the pages. A row that fails conversion is logged and reported
         * with OnDeleteAnnotation under its id. A null or empty cursor changes nothing.
         */
        public void setAnnotations(Cursor data) {
            if (data != null) {
                if (data.moveToFirst()) {
                    do {
                        ContentValues cv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(data, cv);

                        Long mc = cv.getAsLong("modification_counter");
                        if (_maxModificationCounter == null || mc > _maxModificationCounter)
                            _maxModificationCounter = mc;

                        final com.renrilor.binder.android.pdf.annotation.data.Annotation psAnnot = com.renrilor.binder.android.pdf.annotation.data.Annotation.fromContentValues(cv);
                        if (!psAnnot.isDeleted() && !psAnnotationMap.containsKey(psAnnot.getId())) {
                            // Parse the annotation and add to document.
                            try {
                                Annotation psTempAnnot =
                                        AnnotationConverter.convert(pdfFragment.getDocument(), psAnnot);
                                // A null conversion result is skipped and not recorded.
                                if(psTempAnnot != null) {
                                    psAnnotationMap.put(psTempAnnot.getName(), psAnnot);
                                    pdfFragment.addAnnotationToPage(psTempAnnot, false);
                                }
                            } catch (final Exception ex) {
                                Log.e("DV", "Error loading annotation", ex);
                                mBus.post(new OnDeleteAnnotation(psAnnot.getId()));
                            }
                        }
                    } while (data.moveToNext());
                }
            }
        }

        @Override
        public void onAnnotationSelected(@NonNull Annotation annotation, boolean fromUser) {
            // Highlight and underline selections go to the text tool, and notes with a non-empty
            // name open their dialog. Other types do nothing here.
            switch (annotation.getType()) {
                case HIGHLIGHT:
                case UNDERLINE:
                    textTool.setSelectedAnnotation((TextMarkupAnnotation) annotation);

                    break;
                case NOTE:
                    if (!TextUtils.isEmpty(annotation.getName())) {
                        showDialogForExistingNote(annotation.getName());
                    }
                    break;
            }
        }

        @Override
        public boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController annotationSelectionController,
                                                    @NonNull Annotation annotation, boolean fromUser) {
            // Allows every selection.
            return true;
        }

        @Override
        public void onAnnotationDeselected(@NonNull Annotation annotation, boolean fromUser) {
            // Deselection closes the action mode and the note menu.
            textTool.closeCAB();
            noteTool.closeMenu();
        }
    }
}
