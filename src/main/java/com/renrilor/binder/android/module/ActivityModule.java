/*
 * Lists the activities, LoginSessions, fragments and dialogs that Dagger 1 may member-inject, so
 * an ObjectGraph built with this module accepts inject calls for their instances. The class body
 * is empty, so the module supplies no bindings of its own, and whatever those classes ask for must
 * come from other modules in the same graph. ActivityModule$$ModuleAdapter repeats this list as
 * string keys in the same order. A screen that gains @Inject fields needs its class added here. If
 * a class is removed while it still calls inject, that call is rejected at runtime.
 */
package com.renrilor.binder.android.module;

import com.renrilor.binder.android.app.CollectionActivity;
import com.renrilor.binder.android.app.DocumentActivity;
import com.renrilor.binder.android.app.EditCollectionActivity;
import com.renrilor.binder.android.app.EulaActivity;
import com.renrilor.binder.android.app.HelpHighlightActivity;
import com.renrilor.binder.android.app.HelpNoteActivity;
import com.renrilor.binder.android.app.ImportActivity;
import com.renrilor.binder.android.app.ImportChoiceActivity;
import com.renrilor.binder.android.app.LmsContentActivity;
import com.renrilor.binder.android.app.LmsLoginActivity;
import com.renrilor.binder.android.app.LoginActivity;
import com.renrilor.binder.android.app.LoginSessions;
import com.renrilor.binder.android.app.OnBoardingIntroActivity;
import com.renrilor.binder.android.app.SelectCollectionActivity;
import com.renrilor.binder.android.app.SettingsActivity;
import com.renrilor.binder.android.ui.ContentListFragment;
import com.renrilor.binder.android.ui.DocumentErrorFragment;
import com.renrilor.binder.android.ui.DocumentExpiredFragment;
import com.renrilor.binder.android.ui.DocumentLoadingFragment;
import com.renrilor.binder.android.ui.DocumentNotReadyFragment;
import com.renrilor.binder.android.ui.DocumentViewerFragment;
import com.renrilor.binder.android.ui.EdudentityLoginFragment;
import com.renrilor.binder.android.ui.EnrollmentsFragment;
import com.renrilor.binder.android.ui.EntryPagerFragment;
import com.renrilor.binder.android.ui.EulaSyncFragment;
import com.renrilor.binder.android.ui.ForgotPasswordFragment;
import com.renrilor.binder.android.ui.ImportChoiceFragment;
import com.renrilor.binder.android.ui.LmsLoginFragment;
import com.renrilor.binder.android.ui.NetworkErrorFragment;
import com.renrilor.binder.android.ui.SettingsAboutFragment;
import com.renrilor.binder.android.ui.SettingsFragment;
import com.renrilor.binder.android.ui.SettingsWebFragment;
import com.renrilor.binder.android.ui.SignUpFragment;
import com.renrilor.binder.android.ui.TableOfContentsFragment;
import com.renrilor.binder.android.ui.UnsupportedDocumentFragment;
import com.renrilor.binder.android.ui.dialog.DownloadDocumentsDialog;
import com.renrilor.binder.android.ui.dialog.DownloadProgressDialog;
import com.renrilor.binder.android.ui.dialog.FetchTopicDetailsDialogFragment;
import com.renrilor.binder.android.ui.dialog.ImportingDialogFragment;
import com.renrilor.binder.android.ui.dialog.NoteDialogFragment;
import com.renrilor.binder.android.ui.dialog.ValidatingLmsHostDialogFragment;
import com.renrilor.binder.android.ui.headless.EulaCheckFragment;
import com.renrilor.binder.android.ui.headless.LogoutFragment;

import dagger.Module;

/**
 * complete = false lets the module name injected classes whose dependencies it does not provide,
 * leaving those bindings to other modules in the graph; without it Dagger's completeness check
 * would require every dependency to be resolvable from this module alone. library = true stops
 * Dagger from reporting bindings that no listed class uses, which matters once this module is
 * combined with others. The list gives the app package's activity-level classes first, then the ui
 * fragments and dialogs, including those under ui.dialog and ui.headless. The order has no effect
 * on injection, but the adapter's key array follows it.
 */
@Module(
        library = true,
        complete = false,
        injects = {
                CollectionActivity.class,
                DocumentActivity.class,
                EditCollectionActivity.class,
                LoginActivity.class,
                LoginSessions.class,
                EulaActivity.class,
                ImportActivity.class,
                ImportChoiceActivity.class,
                LmsLoginActivity.class,
                LmsContentActivity.class,
                SelectCollectionActivity.class,
                SettingsActivity.class,
                HelpHighlightActivity.class,
                HelpNoteActivity.class,
                OnBoardingIntroActivity.class,

                ContentListFragment.class,
                DocumentErrorFragment.class,
                DocumentExpiredFragment.class,
                DocumentLoadingFragment.class,
                DocumentNotReadyFragment.class,
                DocumentViewerFragment.class,
                EdudentityLoginFragment.class,
                EnrollmentsFragment.class,
                EntryPagerFragment.class,
                EulaCheckFragment.class,
                EulaSyncFragment.class,
                ForgotPasswordFragment.class,
                ImportingDialogFragment.class,
                ImportChoiceFragment.class,
                ValidatingLmsHostDialogFragment.class,
                LmsLoginFragment.class,
                TableOfContentsFragment.class,
                FetchTopicDetailsDialogFragment.class,
                LogoutFragment.class,
                NetworkErrorFragment.class,
                SignUpFragment.class,
                SettingsFragment.class,
                SettingsAboutFragment.class,
                SettingsWebFragment.class,
                NoteDialogFragment.class,
                DownloadProgressDialog.class,
                UnsupportedDocumentFragment.class,
                DownloadDocumentsDialog.class

        }
)
public class ActivityModule {

}
