/*
 * Shows a bottom-anchored dialog for writing a new note on a PDF page or editing an existing one,
 * and turns each way of closing it into annotation events on the shared bus. The factory methods
 * put the note's identity into the arguments, and onCreate reads them back and restores any saved
 * annotation. For an existing note, a cursor loader fetches the matching non-deleted annotation
 * row once, fills the text field and tints the views. Back, save and cancel all go through
 * onCancel, which discards, creates or changes the note unless a confirmed delete or discard set
 * mDeleted.
 */
package com.renrilor.binder.android.ui.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.pdf.annotation.data.Annotation;
import com.renrilor.binder.android.pdf.annotation.data.RectData;
import com.renrilor.binder.android.pdf.annotation.event.OnChangeAnnotation;
import com.renrilor.binder.android.pdf.annotation.event.OnCreateAnnotation;
import com.renrilor.binder.android.pdf.annotation.event.OnDeleteAnnotation;
import com.renrilor.binder.android.pdf.annotation.event.OnDiscardNewNote;
import com.renrilor.binder.android.pdf.annotation.event.OnSelectNote;
import com.renrilor.binder.android.pdf.annotation.util.AnnotationUtil;
import com.renrilor.binder.android.pdf.annotation.util.NoteCroutonType;
import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;
import com.renrilor.binder.android.util.BinderCroutons;
import com.renrilor.binder.android.util.ViewUtils;
import com.google.gson.Gson;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import javax.inject.Inject;

public class NoteDialogFragment
        extends BaseDialogFragment
        implements LoaderManager.LoaderCallbacks<Cursor>
{
    private static final String TAG = NoteDialogFragment.class.getName();
    private static final int NOTE_SAVED_CROUTON_DURATION_MS = 2000;
    /**
     * Loader id used both to start and to destroy the single annotation query.
     */
    private static final int LOADER_ANNOTATION = 0;

    /**
     * Lets the host react after the dialog is dismissed, whatever the outcome was.
     */
    public interface OnDialogDismissListener
    {
        public void onDismiss(NoteDialogFragment noteDialogFragment);
    }

    /**
     * The keys are prefixed with the class name so they can't collide with other entries in the
     * same bundle.
     */
    private static final String ARG_IS_NEW = TAG + ".ArgIsNew";
    private static final String ARG_GUID = TAG + ".ArgGuid";
    private static final String ARG_DOCUMENT_GUID = TAG + ".ArgDocumentGuid";
    private static final String ARG_DOCUMENT_VERSION = TAG + ".ArgDocumentVersion";
    private static final String ARG_NORMALIZED_RECT = TAG + ".ArgNormalizedRect";
    private static final String ARG_PAGE = TAG + ".ArgPage";
    /**
     * Instance-state keys let a recreated dialog skip the reload and reuse the annotation it
     * already had.
     */
    private static final String STATE_LOADED = TAG + ".StateLoaded";
    private static final String STATE_ANNOTATION_JSON = TAG + ".StateAnnotationJSON";

    /**
     * Shared Gson that carries RectData in the arguments and Annotation in the saved state as JSON
     * strings.
     */
    private static final Gson mGson = new Gson();

    /**
     * onLoadFinished copies the whole row into ContentValues, so Annotation.fromContentValues sees
     * exactly the columns listed here.
     */
    private static final String[] PROJECTION_ANNOTATION = new String[] {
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

    /**
     * Read and written in showCrouton to remember which crouton types the user has dismissed.
     */
    @Inject
    OnboardingSaveUtil mOnboardingSaveUtil;

    /**
     * Bound by ButterKnife.inject in onCreateView, so it is unset before the view exists.
     */
    @InjectView(R.id.text_note)
    EditText mText;

    @InjectView(R.id.option_bar)
    View mOptionBar;

    /**
     * Optional; onDismiss calls it only when it has been set.
     */
    private OnDialogDismissListener mListener;

    /**
     * Fixed from the arguments in onCreate; false for existing notes, because their factory never
     * sets ARG_IS_NEW.
     */
    private boolean mIsNew;
    private String mGuid;
    private String mDocumentGuid;
    private String mDocumentVersion;
    /**
     * Only present for new notes; for existing notes the arguments hold no rect string, so Gson
     * yields null.
     */
    private RectData mNormalizedRect;
    /**
     * 0 for existing notes, because getInt falls back to 0 when the key is absent.
     */
    private int mPage;

    /**
     * Once set by a confirmed delete or discard-changes, onCancel returns early and posts nothing
     * more.
     */
    private boolean mDeleted;

    /**
     * The stored annotation of an existing note, from the loader or the saved state; it stays null
     * for new notes and when no row matched.
     */
    private Annotation mAnnotation;
    /**
     * True once the loader has delivered, even if no row matched; it is saved across recreation so
     * the query runs only once.
     */
    private boolean mLoaded;

    /**
     * RectData travels as a JSON string because the bundle holds it as plain text; onCreate parses
     * it back.
     */
    public static NoteDialogFragment createInstanceForNewNote(
            String guid,
            String documentGuid,
            String documentVersion,
            int page,
            RectData rect
    )
    {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_IS_NEW, true);
        arguments.putString(ARG_GUID, guid);
        arguments.putString(ARG_DOCUMENT_GUID, documentGuid);
        arguments.putString(ARG_DOCUMENT_VERSION, documentVersion);
        arguments.putInt(ARG_PAGE, page);
        arguments.putString(ARG_NORMALIZED_RECT, mGson.toJson(rect, RectData.class));
        NoteDialogFragment noteDialogFragment = new NoteDialogFragment();
        noteDialogFragment.setArguments(arguments);
        return noteDialogFragment;
    }

    /**
     * Leaves out the new flag, the page and the rect, so onCreate treats the note as existing and
     * loads it by guid, document and version.
     */
    public static NoteDialogFragment createInstanceForExistingNote(
            String guid,
            String documentGuid,
            String documentVersion
    )
    {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_GUID, guid);
        arguments.putString(ARG_DOCUMENT_GUID, documentGuid);
        arguments.putString(ARG_DOCUMENT_VERSION, documentVersion);
        NoteDialogFragment noteDialogFragment = new NoteDialogFragment();
        noteDialogFragment.setArguments(arguments);
        return noteDialogFragment;
    }

    private boolean isNewNote()
    {
        return mIsNew;
    }

    private boolean isExistingNote()
    {
        return !mIsNew;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments every field keeps its default, so the fragment acts as an existing
        // note with null ids.
        if (arguments != null)
        {
            mIsNew = arguments.getBoolean(ARG_IS_NEW, false);
            mGuid = arguments.getString(ARG_GUID);
            mDocumentGuid = arguments.getString(ARG_DOCUMENT_GUID);
            mDocumentVersion = arguments.getString(ARG_DOCUMENT_VERSION);
            mPage = arguments.getInt(ARG_PAGE);
            mNormalizedRect =
                    mGson.fromJson(
                            arguments.getString(ARG_NORMALIZED_RECT),
                            RectData.class
                    );
        }
        // A recreated dialog starts out undeleted again.
        mDeleted = false;
        if (savedInstanceState != null)
        {
            mLoaded = savedInstanceState.getBoolean(STATE_LOADED, false);
            // This key is only present if mAnnotation was non-null when the state was saved.
            if (savedInstanceState.containsKey(STATE_ANNOTATION_JSON))
            {
                mAnnotation =
                        mGson.fromJson(
                                savedInstanceState.getString(STATE_ANNOTATION_JSON),
                                Annotation.class
                        );
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), R.style.NoteDialogFragment);

        //noinspection ConstantConditions
        Window window = dialog.getWindow();

        // Keep the keyboard hidden when the dialog window gets focus
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Show it at the bottom of the screen
        window.setGravity(Gravity.BOTTOM);

        // Allow full control over the built-in window title and dimming
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Save and dismiss on back
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Handles back on key-down only; onSaveClick saves and dismisses, and returning
                // true stops the default back handling of that event.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    onSaveClick();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        View view = inflater.inflate(R.layout.dialog_note, container, false);
        ButterKnife.inject(this, view);
        // Existing notes are queried only until one load has finished; after recreation with a
        // saved annotation, the background is restored directly instead. New notes never query.
        if (isExistingNote() && !mLoaded)
        {
            getLoaderManager().initLoader(LOADER_ANNOTATION, null, this);
        }
        else if (isExistingNote() && mAnnotation != null)
        {
            setNoteBackground();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Posting defers the keyboard request through the view's message queue until the field is
        // attached to the dialog window.
        if (isNewNote())
        {
            mText.post(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ViewUtils.showSoftInput(mText);
                        }
                    }
            );
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the width is applied again after each recreation, such as a
        // rotation.
        setDialogSize();
    }

    private void setDialogSize()
    {
        Window window = getDialog().getWindow();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        // Smallest side in dp. For example, a 1080x1920 screen at density 3 gives min(360, 640) =
        // 360, which is under 600, so the width is changed; larger screens keep the width from the
        // style.
        float smallestScreenWidth = Math.min(screenWidth / density, screenHeight / density);
        if (smallestScreenWidth < 600)
        {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (getResources().getConfiguration().orientation
                    == android.content.res.Configuration.ORIENTATION_PORTRAIT)
            {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            else
            {
                // Landscape on a small screen takes 80% of the current width; for example, 1920 px
                // gives 1536.
                layoutParams.width = (int) (screenWidth * 0.8);
            }
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_LOADED, mLoaded);
        if (mAnnotation != null)
        {
            // Stored as JSON so that onCreate can rebuild the annotation without running the query
            // again.
            outState.putString(STATE_ANNOTATION_JSON, mGson.toJson(mAnnotation));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        ViewUtils.hideSoftInput(mText);
        super.onDismiss(dialog);
        // The listener is told only after the base dismissal has run.
        if (mListener != null)
        {
            mListener.onDismiss(this);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        if (mDeleted)
        {
            return;
        }
        // A new note with no text is discarded instead of saved; an existing note is always
        // deselected, and it is only updated if its text differs.
        if (isNewNote())
        {
            if (TextUtils.isEmpty(mText.getText().toString()))
            {
                discardNewNote();
            }
            else
            {
                createNote();
            }
        }
        else
        {
            changeNote();
        }
    }

    private void discardNewNote()
    {
        // Tells subscribers to drop the placeholder for this guid, then offers the not-created
        // crouton.
        mBus.post(new OnDiscardNewNote(mGuid));
        showCrouton(NoteCroutonType.EmptyNotCreated);
    }

    private void changeNote()
    {
        // Deselects the note on every close, whether or not it changed.
        mBus.post(new OnSelectNote(mGuid, false));
        if (isTextChanged())
        {
            // mAnnotation is non-null here because isTextChanged checked it; the data is edited
            // and set back before the change event is posted.
            Annotation.Data annotationData = mAnnotation.getAnnotationData();
            annotationData.contents = mText.getText().toString();
            mAnnotation.setAnnotationData(annotationData);
            mBus.post(new OnChangeAnnotation(mAnnotation));
            showCrouton(NoteCroutonType.AutoSave);
        }
    }

    private boolean isTextChanged()
    {
        // False when nothing was loaded, so an existing note whose row was missing never posts a
        // change.
        return
                mAnnotation != null
                && !mAnnotation.getAnnotationData().contents.equals(mText.getText().toString());
    }

    private void createNote()
    {
        mBus.post(new OnSelectNote(mGuid, false));
        // The new note takes the selected-note colour from the resources.
        int color = getResources().getColor(R.color.selected_note_color);
        Annotation annotation = AnnotationUtil.createNote(
                mGuid,
                mText.getText().toString(),
                mDocumentGuid,
                mDocumentVersion,
                mPage,
                mNormalizedRect,
                color
        );
        mBus.post(new OnCreateAnnotation(annotation));
        showCrouton(NoteCroutonType.AutoSave);
    }

    private void showCrouton(final NoteCroutonType type)
    {
        // Each crouton type keeps showing until the user taps its got-it button once.
        if (mOnboardingSaveUtil.isNoteCroutonDismissed(type))
        {
            return;
        }
        // Show the crouton after a short delay rather than immediately
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The Handler binds to the calling thread's looper, so the crouton is built on that thread
        // after BinderCroutons.DELAY_MILLIS.
        new Handler().postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Uses the activity captured before the delay, not getActivity(), so the
                        // runnable still has a context if the dialog is gone by then.
                        LayoutInflater inflater = activity.getLayoutInflater();
                        View view = inflater.inflate(R.layout.crouton_note_onboarding, null);
                        TextView text = (TextView) view.findViewById(R.id.crouton_note_message_text);
                        text.setText(type.messageResId);
                        view.setBackgroundColor(activity.getResources().getColor(type.colourResId));
                        BinderCroutons.adjustCroutonHeight(activity, view);

                        // The crouton is made before the got-it listener is set, so that listener
                        // can cancel it.
                        final Crouton crouton = Crouton.make(activity, view);
                        view.findViewById(R.id.crouton_text_got_it).setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Saves the dismissal for this type only, then hides the current
                                // crouton.
                                mOnboardingSaveUtil.setNoteCroutonDismissed(type);
                                crouton.cancel();
                            }
                        });
                        Configuration.Builder config = new Configuration.Builder();
                        config.setDuration(NOTE_SAVED_CROUTON_DURATION_MS);
                        crouton.setConfiguration(config.build());
                        crouton.show();
                    }
                },
                BinderCroutons.DELAY_MILLIS
        );
    }

    @OnClick(R.id.overflow_button)
    public void onOverflowClick(final View view)
    {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(
                R.menu.note_menu,
                popupMenu.getMenu()
        );
        // Discard changes only appears for an existing note whose text differs from the stored
        // contents.
        if (isNewNote() || !isTextChanged())
        {
            popupMenu.getMenu().removeItem(R.id.note_menu_discard_changes);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Returning true marks the item as handled; any other item is left to the default
                // handling.
                switch (item.getItemId())
                {
                    case R.id.note_menu_delete:
                        onDeleteClick();
                        return true;
                    case R.id.note_menu_discard_changes:
                        onDiscardChangesClick();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    private void onDeleteClick()
    {
        (new AlertDialog.Builder(getActivity(), R.style.Binder_AlertDialog))
                .setTitle(R.string.note_delete_title)
                .setMessage(R.string.note_delete_message)
                .setPositiveButton(
                        R.string.note_delete_confirm_button,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // A new note was never stored, so it is discarded; an existing
                                // note is deleted by its guid.
                                mBus.post(
                                        isNewNote()
                                        ? new OnDiscardNewNote(mGuid)
                                        : new OnDeleteAnnotation(mGuid)
                                );
                                // Set before dismissing, so that a later onCancel can't save the
                                // note as well.
                                mDeleted = true;
                                dismiss();
                            }
                        }
                )
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void onDiscardChangesClick()
    {
        (new AlertDialog.Builder(getActivity(), R.style.Binder_AlertDialog))
                .setTitle(R.string.note_discard_changes_title)
                .setMessage(R.string.note_discard_changes_message)
                .setPositiveButton(
                        R.string.note_discard_changes_confirm_button,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Only deselects the note; no change event is posted, so the
                                // edited text is dropped.
                                mBus.post(new OnSelectNote(mGuid, false));
                                mDeleted = true;
                                dismiss();
                            }
                        }
                )
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    @OnClick(R.id.save_button)
    public void onSaveClick()
    {
        // Saving reuses the cancel path, which chooses between discard, create and change, and
        // then closes the dialog.
        onCancel(getDialog());
        dismiss();
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener)
    {
        mListener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Matches one note by guid within the given document and version and skips rows marked
        // deleted; the null argument leaves the sort order unset.
        return new CursorLoader(
                getActivity(),
                Provider.URI_ANNOTATIONS,
                PROJECTION_ANNOTATION,
                "guid = ?" +
                " AND content_guid = ?" +
                " AND content_version = ?" +
                " AND deleted = 0",
                new String[] {
                        mGuid,
                        mDocumentGuid,
                        mDocumentVersion
                },
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // When no row matches, the text stays empty and mAnnotation stays null, so isTextChanged
        // is false and closing posts no change.
        if (data.moveToFirst())
        {
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(
                    data,
                    values
            );
            mAnnotation = Annotation.fromContentValues(values);
            mText.setText(mAnnotation.getAnnotationData().contents);
            setNoteBackground();
        }
        // Destroying the loader stops it from delivering again when the data changes, so the
        // user's edits aren't overwritten by a reload; mLoaded keeps it from starting again.
        getLoaderManager().destroyLoader(LOADER_ANNOTATION);
        mLoaded = true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setNoteBackground()
    {
        // The option bar takes the full annotation colour, and the text field takes that colour
        // blended with white by NOTE_BACKGROUND_STRENGTH.
        int annotationColor = AnnotationUtil.intColor(mAnnotation.getAnnotationData().color);
        int blendedColor =
                AnnotationUtil.blendIntColor(
                        annotationColor,
                        Color.WHITE,
                        AnnotationUtil.NOTE_BACKGROUND_STRENGTH
                );
        // setBackground is only available from Jelly Bean; older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            mText.setBackground(new ColorDrawable(blendedColor));
            mOptionBar.setBackground(new ColorDrawable(annotationColor));
        }
        else
        {
            //noinspection deprecation
            mText.setBackgroundDrawable(new ColorDrawable(blendedColor));
            //noinspection deprecation
            mOptionBar.setBackgroundDrawable(new ColorDrawable(annotationColor));
        }
    }

    /**
     * Nothing to release, because the cursor is only read inside onLoadFinished and the loader is
     * destroyed there.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }
}
