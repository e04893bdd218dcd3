/*
 * Supplies three separate SharedPreferences stores, for sync, user-info and annotation-sync state,
 * each as a singleton bound to its own @ForConfig qualifier so an injection site chooses a store
 * by that string.
 */
package com.renrilor.binder.android.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrilor.binder.android.state.SyncState;
import com.renrilor.binder.android.state.UserInfoState;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/** State-related injection module. **/
@Module(
    injects = {SyncState.class,
               UserInfoState.class},
    complete = false,
    library = true
)
public class StateModule {

    // These strings name the preference files; renaming one opens a new, empty file and leaves
    // earlier saved values unread.
    private final static String PREF_SYNC = "com.renrilor.binder.android.module.StateModule.Preferences.Sync";

    private final static String PREF_USER_INFO =
            "com.renrilor.binder.android.module.StateModule.Preferences.UserInfo";

    private final static String PREF_ANNOTATION_SYNC =
            "com.renrilor.binder.android.module.StateModule.Preferences.Annotation.Sync";

    @Provides @ForConfig("SyncState")
    @Singleton
    SharedPreferences providesSyncPreferences(@ForApplication final Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREF_SYNC, Context.MODE_PRIVATE);
    }

    @Provides @ForConfig("UserInfoState")
    @Singleton
    SharedPreferences providesUserInfoPreferences(@ForApplication final Context context) {
        return context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
    }

    // Injection sites must repeat this qualifier string exactly, or they find no binding.
    @Provides @ForConfig("AnnotationSyncState")
    @Singleton
    SharedPreferences providesAnnotationPreferences(@ForApplication final Context context) {
        return context.getSharedPreferences(PREF_ANNOTATION_SYNC, Context.MODE_PRIVATE);
    }
}
