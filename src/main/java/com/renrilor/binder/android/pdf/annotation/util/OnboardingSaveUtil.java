/*
 * Stores onboarding progress and dismissed note messages as boolean flags in one private
 * preferences file, so they persist across restarts. Each flag reads false until its setter writes
 * true, and resetOnboarding clears the whole file at once. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background.
 */
package com.renrilor.binder.android.pdf.annotation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrilor.binder.android.module.ForApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OnboardingSaveUtil {
    private static final String TAG = "com.renrilor.binder.android.app.DocumentActivity";

    private static final String ONBOARDING_PREFERENCES = TAG + ".onboarding";
    /**
     * Joined with the enum constant name, e.g. NoteCroutonDismissed.AutoSave, so each message type
     * has its own flag.
     */
    private static final String KEY_NOTE_CROUTON_DISMISSED_PREFIX = "NoteCroutonDismissed.";
    private static final String KEY_NOTE_AUTO_SAVE_DISMISSED = TAG + ".noteAutoSaveDismissed";
    private static final String KEY_ONBOARDING_HIGHLIGHT = TAG + ".onboarding.highlight";
    private static final String KEY_ONBOARDING_NOTE = TAG + ".onboarding.note";

    SharedPreferences mPreferences;

    @Inject
    protected OnboardingSaveUtil(@ForApplication Context context){
        mPreferences = context.getSharedPreferences(ONBOARDING_PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isHighlightOnboardingCompleted(){
        return mPreferences.getBoolean(KEY_ONBOARDING_HIGHLIGHT,false );
    }
    public void setHighlightOnboadingCompleted(){
        mPreferences.edit().putBoolean(KEY_ONBOARDING_HIGHLIGHT, true).apply();
    }

    public boolean isNoteOnboardingCompleted(){
        return mPreferences.getBoolean(KEY_ONBOARDING_NOTE, false);
    }

    public void setNoteOnboadingCompleted(){
        mPreferences.edit().putBoolean(KEY_ONBOARDING_NOTE, true).apply();
    }

    public boolean isNoteCroutonDismissed(NoteCroutonType croutonType){
        return mPreferences.getBoolean(KEY_NOTE_CROUTON_DISMISSED_PREFIX + croutonType.name(), false);
    }

    public void setNoteCroutonDismissed(NoteCroutonType croutonType){
        mPreferences.edit().putBoolean(KEY_NOTE_CROUTON_DISMISSED_PREFIX + croutonType.name(), true).apply();
    }

    /**
     * Clears every key in the file, crouton dismissals included, not only the two onboarding
     * flags.
     */
    public void resetOnboarding(){
        mPreferences.edit().clear().apply();
    }
}
