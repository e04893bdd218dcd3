/*
 * Adapter that gives Dagger 1 the injection keys and flags of ActivityModule through the
 * ModuleAdapter base class, and creates module instances when the graph asks for them. Its arrays
 * and constructor arguments mirror the @Module annotation on ActivityModule, so the two must
 * change together or the graph and the annotation will disagree about which classes can be
 * injected.
 */
package com.renrilor.binder.android.module;

import dagger.internal.ModuleAdapter;

public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  /**
   * Each entry is a Dagger members-injection key: the prefix members/ followed by the fully
   * qualified class name. There is one key per class in ActivityModule's injects list, in the same
   * order. A class missing here cannot be member-injected through a graph built from this module,
   * so a new activity or fragment needs an entry both here and in the annotation.
   */
  private static final String[] INJECTS = {
    "members/com.renrilor.binder.android.app.CollectionActivity",
    "members/com.renrilor.binder.android.app.DocumentActivity",
    "members/com.renrilor.binder.android.app.EditCollectionActivity",
    "members/com.renrilor.binder.android.app.LoginActivity",
    "members/com.renrilor.binder.android.app.LoginSessions",
    "members/com.renrilor.binder.android.app.EulaActivity",
    "members/com.renrilor.binder.android.app.ImportActivity",
    "members/com.renrilor.binder.android.app.ImportChoiceActivity",
    "members/com.renrilor.binder.android.app.LmsLoginActivity",
    "members/com.renrilor.binder.android.app.LmsContentActivity",
    "members/com.renrilor.binder.android.app.SelectCollectionActivity",
    "members/com.renrilor.binder.android.app.SettingsActivity",
    "members/com.renrilor.binder.android.app.HelpHighlightActivity",
    "members/com.renrilor.binder.android.app.HelpNoteActivity",
    "members/com.renrilor.binder.android.app.OnBoardingIntroActivity",
    "members/com.renrilor.binder.android.ui.ContentListFragment",
    "members/com.renrilor.binder.android.ui.DocumentErrorFragment",
    "members/com.renrilor.binder.android.ui.DocumentExpiredFragment",
    "members/com.renrilor.binder.android.ui.DocumentLoadingFragment",
    "members/com.renrilor.binder.android.ui.DocumentNotReadyFragment",
    "members/com.renrilor.binder.android.ui.DocumentViewerFragment",
    "members/com.renrilor.binder.android.ui.EdudentityLoginFragment",
    "members/com.renrilor.binder.android.ui.EnrollmentsFragment",
    "members/com.renrilor.binder.android.ui.EntryPagerFragment",
    "members/com.renrilor.binder.android.ui.headless.EulaCheckFragment",
    "members/com.renrilor.binder.android.ui.EulaSyncFragment",
    "members/com.renrilor.binder.android.ui.ForgotPasswordFragment",
    "members/com.renrilor.binder.android.ui.dialog.ImportingDialogFragment",
    "members/com.renrilor.binder.android.ui.ImportChoiceFragment",
    "members/com.renrilor.binder.android.ui.dialog.ValidatingLmsHostDialogFragment",
    "members/com.renrilor.binder.android.ui.LmsLoginFragment",
    "members/com.renrilor.binder.android.ui.TableOfContentsFragment",
    "members/com.renrilor.binder.android.ui.dialog.FetchTopicDetailsDialogFragment",
    "members/com.renrilor.binder.android.ui.headless.LogoutFragment",
    "members/com.renrilor.binder.android.ui.NetworkErrorFragment",
    "members/com.renrilor.binder.android.ui.SignUpFragment",
    "members/com.renrilor.binder.android.ui.SettingsFragment",
    "members/com.renrilor.binder.android.ui.SettingsAboutFragment",
    "members/com.renrilor.binder.android.ui.SettingsWebFragment",
    "members/com.renrilor.binder.android.ui.dialog.NoteDialogFragment",
    "members/com.renrilor.binder.android.ui.dialog.DownloadProgressDialog",
    "members/com.renrilor.binder.android.ui.UnsupportedDocumentFragment",
    "members/com.renrilor.binder.android.ui.dialog.DownloadDocumentsDialog",
    };
  /**
   * Empty because the module asks for no static field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {
    };
  /**
   * Empty because ActivityModule includes no other modules.
   */
  private static final Class<?>[] INCLUDES = {
    };

  public ActivityModule$$ModuleAdapter() {
    // The base constructor takes, in order, the module class, the injection keys, the static
    // injections, the overrides flag, the includes, the complete flag and the library flag. Here
    // overrides and complete are false and library is true, matching complete = false and library
    // = true on the annotation.
    super(com.renrilor.binder.android.module.ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override 
  public com.renrilor.binder.android.module.ActivityModule newModule() {
    // Creates a new ActivityModule on each call; the module holds no state and no provider
    // methods, so nothing needs to be set up.
    return new com.renrilor.binder.android.module.ActivityModule();
  }
}
