/*
 * Runs a dialog-style screen where the user confirms importing a set of files into a collection.
 * Files arrive in one of three ways: as JSON-encoded SourceFile objects in an extra, as Uris
 * pulled from a share intent, or as Uris from a file picker whose result returns through
 * onActivityResult. Uris become AndroidSourceFile objects, with unopenable ones only counted.
 * processSourceFiles then splits the files into importable ones and failures, and displayFiles
 * builds the rows and the header. The collection name is fetched asynchronously through a
 * CursorLoader and fed back into the header. OK hands the files to ImportController. Any other
 * exit posts a cancelled event unless _finishIsCancel was cleared, and the lists survive
 * recreation as JSON in the saved Bundle.
 */
package com.renrilor.binder.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.authentication.OfflineModeManager;
import com.renrilor.binder.android.data.Contract;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.data.field.Field;
import com.renrilor.binder.android.data.field.FieldSet;
import com.renrilor.binder.android.importing.AndroidSourceFile;
import com.renrilor.binder.android.importing.ImportController;
import com.renrilor.binder.android.importing.ImportFailureReason;
import com.renrilor.binder.android.importing.ImportLaunchType;
import com.renrilor.binder.android.importing.ImportUtils;
import com.renrilor.binder.android.importing.MimesManager;
import com.renrilor.binder.android.importing.SourceFile;
import com.renrilor.binder.android.importing.events.FileImportedEvent;
import com.renrilor.binder.android.importing.events.ImportCancelledEvent;
import com.renrilor.binder.android.importing.events.ImportConfirmedEvent;
import com.renrilor.binder.android.importing.events.ImportInaccessibleFileEvent;
import com.renrilor.binder.android.importing.events.ImportOversizeFileEvent;
import com.renrilor.binder.android.importing.events.ImportUnsupportedTypeEvent;
import com.renrilor.binder.android.importing.events.LaunchImportEvent;
import com.renrilor.binder.android.ui.dialog.ImportingDialogFragment;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.phrase.Phrase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * The activity is its own loader callback for a single query, loader id 0, which reads the
 * selected collection's name.
 */
public class ImportActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
  private static final String TAG = ImportActivity.class.getName();

  /**
   * The keys are prefixed with the class name so they cannot collide with other extras carried by
   * a share intent.
   */
  private static final String EXTRA_INITIAL_COLLECTION_GUID = TAG + ".EXTRA_INITIAL_COLLECTION_GUID";
  private static final String EXTRA_SOURCE_FILES = TAG + ".EXTRA_SOURCE_FILES";

  private static final String STATE_ORIGINAL_FILE_COUNT = TAG + ".STATE_ORIGINAL_FILE_COUNT";
  private static final String STATE_SOURCE_FILES = TAG + ".STATE_SOURCE_FILES";
  private static final String STATE_FAILED_FILES = TAG + ".STATE_FAILED_FILES";
  private static final String STATE_INACCESSIBLE_FILES_COUNT = TAG + ".STATE_INACCESSIBLE_FILES_COUNT";
  private static final String STATE_SELECTED_COLLECTION_GUID = TAG + ".STATE_SELECTED_COLLECTION_GUID";
  private static final String STATE_FINISH_IS_CANCEL = TAG + ".STATE_FINISH_IS_CANCEL";

  /**
   * A single static Gson writes both the SourceFile lists and the FailedFileInfo lists, for extras
   * and for saved state alike.
   */
  private static final Gson _gson = new Gson();
  private static final JsonParser _jsonParser = new JsonParser();

  @Inject protected ImportController _importController;
  @Inject protected EdudentityAuthenticationProvider _edudentity;
  @Inject protected ThreadAwareBus _eventBus;
  @Inject protected OfflineModeManager offlineManager;


  /**
   * These fields are package-private so the view injector in the same package can assign them in
   * inject and null them in reset.
   */
  @InjectView(R.id.import_files_header) TextView _filesHeader;
  @InjectView(R.id.import_files_layout) LinearLayout _filesLayout;
  @InjectView(R.id.import_select_collection_header) TextView _selectCollectionHeader;
  @InjectView(R.id.import_selected_collection) TextView _selectedCollection;
  @InjectView(R.id.import_failed_files_header) TextView _failedFilesHeader;
  @InjectView(R.id.import_failed_files_layout) LinearLayout _failedFilesLayout;
  @InjectView(R.id.import_files_text_view_inaccessible_count) TextView _inaccessibleFilesTextView;
  @InjectView(R.id.import_ok) Button _ok;
  @InjectView(R.id.import_cancel) Button _cancel;

  /**
   * _sourceFiles holds only files that passed the type and size checks, _failedFiles holds files
   * that were readable but rejected, and unreadable Uris appear only in _inaccessibleFilesCount.
   */
  private ArrayList<SourceFile> _sourceFiles = new ArrayList<SourceFile>();
  private ArrayList<FailedFileInfo> _failedFiles = new ArrayList<FailedFileInfo>();
  /**
   * This is the count before any filtering, inaccessible files included: for 5 Uris with 1
   * unreadable and 1 oversize, it is 5, with 3 source files, 1 failed file and an inaccessible
   * count of 1.
   */
  private int _originalFileCount;
  private int _inaccessibleFilesCount;
  private String _selectedCollectionGuid;
  /**
   * While this is true, finishing counts as a user cancel in onPause; every path that finishes for
   * another reason, or after OK, clears it first.
   */
  private boolean _finishIsCancel;

  /**
   * Starts empty so that header text built before the loader returns simply has a blank collection
   * name.
   */
  private String _selectedCollectionName = "";

  /**
   * The icon is loaded once with its bounds set, because TextView.setError with a Drawable
   * requires bounds to be set already.
   */
  private Drawable _errorIcon;
  
  /**
   * Without EXTRA_SOURCE_FILES, onCreate takes the picker path or the share path, depending on the
   * intent's action.
   */
  public static Bundle createExtras(
      String initialCollectionGuid) {
    Bundle extras = new Bundle();
    extras.putString(EXTRA_INITIAL_COLLECTION_GUID, initialCollectionGuid);
    return extras;
  }

  /**
   * The list is stored as a JSON array string, which readSourceFiles parses element by element.
   */
  public static Bundle createExtras(ArrayList<SourceFile> sourceFiles, String initialCollectionGuid) {
    Bundle extras = new Bundle();
    extras.putString(EXTRA_SOURCE_FILES, _gson.toJson(sourceFiles));
    extras.putString(EXTRA_INITIAL_COLLECTION_GUID, initialCollectionGuid);
    return extras;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    _errorIcon = getResources().getDrawable(R.drawable.ic_error);
    _errorIcon.setBounds(0, 0, _errorIcon.getIntrinsicWidth(), _errorIcon.getIntrinsicHeight());
    // The default assumes a cancel, so the back button or Cancel posts a cancelled event unless
    // some path clears this flag.
    _finishIsCancel = true;
    // A window feature must be requested before setContentView; requesting it afterwards throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_import);
    // The views must be bound before any branch below calls displayFiles or setCollectionName,
    // because both write to them.
    ButterKnife.inject(this);

    if (savedInstanceState == null) {
      Intent intent = getIntent();
      if (intent.hasExtra(EXTRA_SOURCE_FILES)) {
        // An intent containing source files was passed in, so deserialize them out of JSON and begin the import flow
        setSourceFiles(readSourceFiles(intent.getStringExtra(EXTRA_SOURCE_FILES)));
        // On this path, and on the share path, the rejection events from processSourceFiles are
        // posted before the launch event.
        postLaunchEvent(ImportLaunchType.LMS);
      } else if (intent.getAction() == null) {
        // If the activity was launched without a specific action, launch the file chooser to get a set of Uris.
        ImportUtils.launchFileSelection(this, ActivityRequestCode.SelectImportFiles.ordinal());
        // The picked files come back later in onActivityResult under SelectImportFiles; until then
        // all lists are empty.
        postLaunchEvent(ImportLaunchType.Internal);
      } else {
        // If a particular action was passed in, pull the Uris out of that action
        setUris(ImportUtils.extractUrisFromShareIntent(intent));
        // setUris may already have called finish for an empty share, but setCollection below still
        // runs.
        postLaunchEvent(ImportLaunchType.External);
      }

      // A missing extra yields null, which setCollection treats as the top-level collection.
      setCollection(intent.getStringExtra(EXTRA_INITIAL_COLLECTION_GUID));
    } else {
      // Restore the state saved in onSaveInstanceState
      _finishIsCancel = savedInstanceState.getBoolean(STATE_FINISH_IS_CANCEL);
      _originalFileCount = savedInstanceState.getInt(STATE_ORIGINAL_FILE_COUNT);

      String sourceFilesJson = savedInstanceState.getString(STATE_SOURCE_FILES);
      // When the key is absent, the empty list from the field initializer is kept.
      if (sourceFilesJson != null)
        _sourceFiles = readSourceFiles(sourceFilesJson);

      String failedFilesJson = savedInstanceState.getString(STATE_FAILED_FILES);
      // The anonymous TypeToken keeps the generic element type FailedFileInfo, which erasure would
      // otherwise lose, so Gson builds FailedFileInfo objects rather than maps.
      if (failedFilesJson != null)
        _failedFiles = _gson.fromJson(failedFilesJson, new TypeToken<ArrayList<FailedFileInfo>>() {
        }.getType());

      _inaccessibleFilesCount = savedInstanceState.getInt(STATE_INACCESSIBLE_FILES_COUNT);

      setCollection(savedInstanceState.getString(STATE_SELECTED_COLLECTION_GUID));
      displayFiles();
    }
  }

  private void postLaunchEvent(ImportLaunchType launchType) {
    _eventBus.post(new LaunchImportEvent(launchType));
  }

  private static ArrayList<SourceFile> readSourceFiles(String jsonSourceFiles) {
    // Each element of the JSON array is parsed into a SourceFile on its own
    JsonArray source = _jsonParser.parse(jsonSourceFiles).getAsJsonArray();
    // The list is sized to the array length; a string that is not a JSON array makes
    // getAsJsonArray throw before any element is read.
    ArrayList<SourceFile> result = new ArrayList<SourceFile>(source.size());
    for (JsonElement jsonFile : source) {
      try {
        result.add(SourceFile.fromJson(jsonFile.getAsJsonObject()));
      } catch (IOException e) {
        // One element that fails to parse aborts the whole list, with the IOException rethrown
        // unchecked.
        throw new RuntimeException(e);
      }
    }
    return result;
  }

  @Override
  protected void onSaveInstanceState(@NotNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Each value written here is read back under the same key in the restore branch of onCreate.
    outState.putInt(STATE_ORIGINAL_FILE_COUNT, _originalFileCount);
    outState.putString(STATE_SOURCE_FILES, _gson.toJson(_sourceFiles));
    outState.putString(STATE_FAILED_FILES, _gson.toJson(_failedFiles));
    outState.putInt(STATE_INACCESSIBLE_FILES_COUNT, _inaccessibleFilesCount);
    outState.putString(STATE_SELECTED_COLLECTION_GUID, _selectedCollectionGuid);
    outState.putBoolean(STATE_FINISH_IS_CANCEL, _finishIsCancel);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The request code is turned back into the enum by ordinal, which matches the ordinal() used
    // when starting; a code outside the enum's range would throw ArrayIndexOutOfBoundsException.
    ActivityRequestCode requestCodeEnum = ActivityRequestCode.values()[requestCode];

    switch(requestCodeEnum) {
      case SelectImportFiles:
        // A cancelled picker and an OK that carries no Uris both fall through to the cancel
        // handling below.
        if (resultCode == Activity.RESULT_OK) {
          Uri[] uriArray = ImportUtils.extractUrisFromActivityResult(data);
          if (uriArray.length > 0) {
            setUris(new ArrayList<Uri>(Arrays.asList(uriArray)));
            return;
          }
        }
        // The cancel is posted directly and the flag cleared, so onPause does not post a second
        // cancelled event.
        postCancelledEvent();
        _finishIsCancel = false;
        finish();
        break;
      // When the collection picker is cancelled, the current collection stays selected.
      case SelectImportCollection:
        if (resultCode == Activity.RESULT_OK) {
          SelectCollectionActivity.Result result = new SelectCollectionActivity.Result(data);
          setCollection(result.collectionGuid);
        }
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // When the user is neither signed in nor offline, a separate screen is shown instead; that
    // exit is not reported as a cancel, and setDialogSize still runs after finish.
    if (!_edudentity.isAuthenticated() && !offlineManager.isOffline()) {
      startActivity(new Intent(this.getApplicationContext(), ImportLoggedOutActivity.class));
      _finishIsCancel = false;
      finish();
    }
    setDialogSize();
  }

  private void setDialogSize() {
    Window window = getWindow();
    DisplayMetrics dm = getResources().getDisplayMetrics();

    // The screen counts as tablet-sized when its smaller side is at least 600 dp: 1080 by 1920 px
    // at density 3.0 gives 360 dp, so that screen is treated as a phone and resized, while larger
    // screens keep the theme's size.
    boolean isTabletQuality = Math.min(dm.widthPixels / dm.density, dm.heightPixels / dm.density) >= 600;
    if (!isTabletQuality) {
      WindowManager.LayoutParams params = window.getAttributes();
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
      } else {
        // A phone in landscape uses 80 percent of the screen width; on a screen 1920 px wide that
        // gives 1536 px.
        params.width = (int) (dm.widthPixels * 0.8);
      }
      window.setAttributes(params);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // isFinishing excludes ordinary pauses and configuration changes, so only a real exit while
    // the flag is set is reported.
    if (isFinishing() && _finishIsCancel) {
      postCancelledEvent();
    }
  }

  private void postCancelledEvent() {
    // The counts are taken at exit time: queued files count as successful, while rejected files
    // and unreadable Uris together count as failed.
    int successfulFileCount = _sourceFiles.size();
    int failedFileCount = _failedFiles.size() + _inaccessibleFilesCount;
    _eventBus.post(new ImportCancelledEvent(successfulFileCount, failedFileCount));
  }

  @OnClick(R.id.import_select_collection_header)
  public void onClickSelectedCollectionHeader() {
    selectCollection();
  }

  @OnClick(R.id.import_selected_collection)
  public void onClickSelectedCollection() {
    selectCollection();
  }

  private void selectCollection() {
    Intent intent = new Intent(this, SelectCollectionActivity.class);
    intent.putExtras(SelectCollectionActivity.createExtras(_selectedCollectionGuid, R.string.select_collection_ok_add));
    startActivityForResult(intent, ActivityRequestCode.SelectImportCollection.ordinal());
  }

  @OnClick(R.id.import_failed_files_header)
  public void onClickFailedFilesHeader() {
    // The value is true when the layout is currently hidden, meaning this click expands it and
    // shows the up caret; a second click reverses both.
    boolean failedFilesVisible = _failedFilesLayout.getVisibility() == View.GONE;
    int icon = failedFilesVisible ? R.drawable.up_caret : R.drawable.down_caret;
    _failedFilesHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    _failedFilesLayout.setVisibility(failedFilesVisible ? View.VISIBLE : View.GONE);
  }

  @OnClick(R.id.import_ok)
  public void onClickOk() {
    long before = System.nanoTime();
    // The returned id is passed to the progress dialog; the activity does not finish here.
    long importId = _importController.importFiles(_sourceFiles, _selectedCollectionGuid);
    logTimeSince(before, "ImportController.importFiles(...)");

    ImportingDialogFragment importingDialog = ImportingDialogFragment.createInstance(importId);
    importingDialog.show(getSupportFragmentManager(), ImportingDialogFragment.class.getName());

    postConfirmedEvents();
    // The flag is cleared so that a later finish after confirming is not reported as a cancel.
    _finishIsCancel = false;
  }

  private void logTimeSince(long before, String message) {
    // The nanosecond difference is truncated to whole milliseconds.
    AppLog.i(TAG,
        message + " duration: " +
            TimeUnit.MILLISECONDS.convert(System.nanoTime() - before, TimeUnit.NANOSECONDS) + "ms");
  }

  private void postConfirmedEvents() {
    long before = System.nanoTime();
    // Retrieve the initial collection GUID
    String initialCollectionGuid = getIntent().getStringExtra(EXTRA_INITIAL_COLLECTION_GUID);
    // The comparison is made against the intent's original extra, not against any restored value;
    // TextUtils.equals counts two nulls as equal, so staying at the top level means unchanged.
    boolean collectionChanged = !TextUtils.equals(_selectedCollectionGuid, initialCollectionGuid);

    // One summary event is posted, followed by one FileImportedEvent per queued file, in list
    // order.
    _eventBus.post(new ImportConfirmedEvent(_sourceFiles.size(),
        _failedFiles.size() + _inaccessibleFilesCount, collectionChanged));

    for (SourceFile file : _sourceFiles) {
      _eventBus.post(new FileImportedEvent(file));
    }

    logTimeSince(before, "postConfirmedEvents()");
  }

  @OnClick(R.id.import_cancel)
  public void onClickCancel() {
    // finish leaves _finishIsCancel true, so onPause posts the cancelled event.
    finish();
  }

  private void setUris(ArrayList<Uri> uris) {
    // The count is set before filtering, so Uris that later prove unreadable are still included in
    // the total.
    _originalFileCount = uris.size();
    if (!uris.isEmpty()) {
      ArrayList<SourceFile> processedFiles = processUris(uris);
      processSourceFiles(processedFiles);
      displayFiles();
    } else {
      // An empty share goes to a separate screen and is not reported as a cancel.
      startActivity(new Intent(this.getApplicationContext(), ImportNoFilesActivity.class));
      _finishIsCancel = false;
      finish();
    }
  }

  private void setSourceFiles(ArrayList<SourceFile> sourceFiles) {
    _originalFileCount = sourceFiles.size();
    processSourceFiles(sourceFiles);
    displayFiles();
  }

  private ArrayList<SourceFile> processUris(ArrayList<Uri> uris) {
    // Uris whose files are not accessible are counted and left out of the returned list
    ArrayList<SourceFile> processedFiles = new ArrayList<SourceFile>();

    // Each unreadable Uri adds one to the running count and posts an event with its source name,
    // so calling this again would count the same Uri twice.
    for (Uri uri : uris) {
      try {
        processedFiles.add(new AndroidSourceFile(this, uri));
      } catch (FileNotFoundException e) {
        // The count is never reset here or in processSourceFiles.
        _inaccessibleFilesCount++;
        _eventBus.post(new ImportInaccessibleFileEvent(AndroidSourceFile.getSourceName(uri)));
      }
    }
    return processedFiles;
  }

  // Filter the source files by whether they are a supported type and also if they are too large to upload
  private void processSourceFiles(ArrayList<SourceFile> files) {
    // Both lists are replaced rather than appended to, so each call reflects only the files passed
    // in.
    _sourceFiles = new ArrayList<SourceFile>();
    _failedFiles = new ArrayList<FailedFileInfo>();
    for (SourceFile file : files) {
      AppLog.i(TAG, "Processing source file: " + file);
      // The type is checked before the size, so a file that is both unsupported and too large is
      // recorded only as UnsupportedType.
      if (!mMimesManager.isMimeTypeSupported(file.getMimeType())) {
        _failedFiles.add(new FailedFileInfo(file.getNameWithExtension(), ImportFailureReason.UnsupportedType));
        _eventBus.post(new ImportUnsupportedTypeEvent(file));
      } else if (file.getSizeInBytes() > ImportController.MAX_IMPORT_FILE_SIZE_BYTES) {
        // The size test is strictly greater than the limit, so a file exactly at the limit is
        // accepted.
        _failedFiles.add(new FailedFileInfo(file.getNameWithExtension(), ImportFailureReason.Oversize));
        _eventBus.post(new ImportOversizeFileEvent(file));
      } else {
        _sourceFiles.add(file);
      }
    }
  }

  private void displayFiles() {
    // With nothing at all to show, for example while the picker is still open, the layout is left
    // untouched.
    if (_sourceFiles.isEmpty() && _failedFiles.isEmpty() && _inaccessibleFilesCount == 0)
      return;

    _filesHeader.setText(getHeaderText());
    // Only a lone importable file gets the editable name row; two or more get plain text rows.
    boolean editFileName = _sourceFiles.size() == 1;

    // Rows are appended without clearing the layout first, so this relies on running once on a
    // fresh layout.
    for (SourceFile file : _sourceFiles) {
      _filesLayout.addView(createViewForFile(file, editFileName));
    }

    if (!_failedFiles.isEmpty()) {
      displayFailedFiles();
    }

    if (_inaccessibleFilesCount > 0) {
      _inaccessibleFilesTextView.setVisibility(View.VISIBLE);
      _inaccessibleFilesTextView.setText(getInaccessibleFilesErrorText(this, _originalFileCount, _inaccessibleFilesCount));
    }

    // When every file failed, the collection choice and OK are hidden and the failures are shown
    // expanded without their header. Cancel is relabelled OK but still finishes, and so still
    // posts a cancelled event.
    if (_sourceFiles.isEmpty()) {
      _failedFilesHeader.setVisibility(View.GONE);
      _failedFilesLayout.setVisibility(View.VISIBLE);
      _selectCollectionHeader.setVisibility(View.GONE);
      _selectedCollection.setVisibility(View.GONE);
      _ok.setVisibility(View.GONE);
      _cancel.setText(R.string.ok);
    }
  }

  private void displayFailedFiles() {
    // The decision rests on the original count, not the failed count: a single-file import shows
    // its reason directly, while larger imports show a header that toggles the list. For example,
    // 3 failures give the plural form with failed_document_count set to 3.
    if (_originalFileCount == 1) {
      // Display the failure reason directly
      _failedFilesLayout.setVisibility(View.VISIBLE);
    } else {
      // Display an X documents failed to import header
      _failedFilesHeader.setVisibility(View.VISIBLE);
      _failedFilesHeader.setText(Phrase.from(getResources().getQuantityString(R.plurals.import_failed_files_summary, _failedFiles.size()))
          .put("failed_document_count", _failedFiles.size()).format());
    }

    for (FailedFileInfo failedFile : _failedFiles) {
      _failedFilesLayout.addView(createViewForFailedFile(failedFile));
    }
  }

  public CharSequence getHeaderText() {
    if (_sourceFiles == null)
      return "";

    // With 4 original files, 4 queued gives the multiple-success text, 3 gives partial "3 of 4",
    // and 0 gives complete failure. Inaccessible files count toward the total, so 1 unreadable
    // file out of 2 gives partial.
    if (_sourceFiles.size() == _originalFileCount) {
      if (_sourceFiles.size() == 1) {
        return Phrase.from(this, R.string.import_header_single_success)
          .put("collection_name", _selectedCollectionName)
          .format();
      } else {
        return Phrase.from(this, R.string.import_header_multiple_success)
            .put("document_count", _sourceFiles.size())
            .put("collection_name", _selectedCollectionName)
            .format();
      }
    } else if (_sourceFiles.size() > 0) {
      return Phrase.from(this, R.string.import_header_partial_success)
          .put("successful_document_count", _sourceFiles.size())
          .put("total_document_count", _originalFileCount)
          .put("collection_name", _selectedCollectionName)
          .format();
    } else {
      // The plural form is chosen by the original file count, not by how many failed.
      return getResources().getQuantityText(R.plurals.import_header_complete_failure, _originalFileCount);
    }
  }

  private View createViewForFile(SourceFile file, boolean editable) {
    // The editable layout holds an EditText and an icon, while the plain layout's root view is
    // itself the TextView.
    int layoutId = editable ? R.layout.view_import_file_edit : R.layout.view_import_file;
    View parentView = getLayoutInflater().inflate(layoutId, null);
    TextView textView = editable ?
        (TextView) parentView.findViewById(R.id.import_file_edit_text)
        : (TextView) parentView;

    if (editable) {
      // The watcher is added before setText, so the initial setText also runs afterTextChanged;
      // that writes the same name back and enables OK.
      textView.addTextChangedListener(new FileNameWatcher((EditText) textView, file));

      // set the file icon based on mime type
      MimesManager.MimeTypeCategory category = MimesManager.getCategory(file.getMimeType());
      ImageView imageView = (ImageView) parentView.findViewById(R.id.import_file_icon);
      imageView.setImageResource(category.getSmallIconId());
    }
    // Queued rows show getName, while failed rows show getNameWithExtension.
    textView.setText(file.getName());

    return parentView;
  }

  private View createViewForFailedFile(final FailedFileInfo failedFile) {
    View parentView = getLayoutInflater().inflate(R.layout.view_import_failed_file, null);
    TextView fileName = (TextView) parentView.findViewById(R.id.failed_file_name);
    TextView fileReason = (TextView) parentView.findViewById(R.id.failed_file_reason);
    fileName.setText(failedFile.name);
    fileReason.setText(failedFile.failureReason.getShortDescription(this));
    // Tapping a failed row opens a dialog with the reason's title and its long description.
    parentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Context context = ImportActivity.this;
        new AlertDialog.Builder(context, R.style.Binder_AlertDialog)
            .setTitle(failedFile.failureReason.getTitle(context))
            .setMessage(failedFile.failureReason.getLongDescription(context))
            .show();
      }
    });
    return parentView;
  }

  private static CharSequence getInaccessibleFilesErrorText(Context context, int originalFileCount, int inaccessibleFilesCount) {
    // A single-file import gets a fixed message; otherwise the plural form follows the
    // inaccessible count, such as 2 for "2 files".
    if (originalFileCount == 1) {
      return context.getString(R.string.error_inaccessible_file);
    } else {
      int quantity = inaccessibleFilesCount;
      return Phrase
          .from(context.getResources().getQuantityString(R.plurals.error_inaccessible_file_count, quantity))
          .put("file_count", inaccessibleFilesCount)
          .format();
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // This queries the collection table for the row whose GUID matches the selection and reads
    // only the columns listed in _fields.
    return new CursorLoader(this,
        Provider.URI_COLLECTION,
        _fields.getProjection(),
        "__comRenriLorBinderAndroidDataContractContent__Guid__ IS ?",
        new String[]{_selectedCollectionGuid},
        null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    _fields.setCursor(data);
    // When no row comes back, or the row belongs to a GUID other than the current selection (the
    // selection changed after the query began), the old name is kept.
    if (!data.moveToFirst() || !_fields.guid.get().equals(_selectedCollectionGuid))
      return;
    setCollectionName(_fields.name.get());
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // The cursor is released so the fields no longer read from it.
    _fields.setCursor(null);
  }

  private void setCollection(String guid) {
    // Called from both onCreate paths and after the collection picker, so the name and header
    // always follow the latest choice.
    _selectedCollectionGuid = guid;

    // For a non-null GUID, restartLoader with id 0 replaces any query still running, and
    // onLoadFinished later calls setCollectionName.
    if (_selectedCollectionGuid == null) {
      // If a collection GUID was passed in as null, indicate that the selected collection is the top-level collection
      setCollectionName(getString(R.string.select_collection_top_level));
    } else {
      // Otherwise query the content provider for the collection name
      getLoaderManager().restartLoader(0, null, this);
    }
  }

  private void setCollectionName(String name) {
    // The header is rebuilt as well, because several of its texts include the collection name.
    _selectedCollectionName = name;
    _selectedCollection.setText(_selectedCollectionName);
    _filesHeader.setText(getHeaderText());
  }

  /**
   * Each edit is written into the SourceFile held in _sourceFiles, so importFiles receives the
   * edited name. An empty name shows an error and disables OK until text is entered again.
   */
  private class FileNameWatcher implements TextWatcher {

    private final EditText _editText;
    private final SourceFile _file;

    public FileNameWatcher(EditText editText, SourceFile file) {
      super();
      _editText = editText;
      _file = file;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      String newName = s.toString();
      _file.setName(newName);

      if (newName.isEmpty()) {
        _editText.setError(getString(R.string.error_empty_document_name), _errorIcon);
      } else {
        _editText.setError(null);
      }
      _ok.setEnabled(!newName.isEmpty());
    }
  }

  private final Fields _fields = new Fields();

  /**
   * setFields sets the projection used by onCreateLoader and the columns that guid and name read
   * from the cursor.
   */
  public class Fields extends FieldSet {
    public final Field<String> guid = Contract.Collection.guid();
    public final Field<String> name = Contract.Collection.name();
    
    public Fields() {
      setFields(guid, name);
    }
  }

  /**
   * Instances are written to and read from saved state with Gson, so the field names define the
   * stored JSON.
   */
  private static class FailedFileInfo {
    public final String name;
    public final ImportFailureReason failureReason;

    public FailedFileInfo(String name, ImportFailureReason failureReason) {
      this.name = name;
      this.failureReason = failureReason;
    }
  }
}
