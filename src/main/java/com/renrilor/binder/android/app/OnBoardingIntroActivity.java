/*
 * Shows a title-less onboarding intro and reports the choice as the activity result: only the show
 * button returns RESULT_OK, while later and overlay taps return RESULT_CANCELED, and later also
 * marks highlight onboarding completed.
 */
package com.renrilor.binder.android.app;

import android.os.Bundle;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;

import javax.inject.Inject;

public class OnBoardingIntroActivity extends BaseActivity {
    @Inject
    OnboardingSaveUtil mOnBoardingSaveUtil;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that back presses and overlay taps report cancellation.
        setResult(RESULT_CANCELED);
        // Must precede setContentView, or Android rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_onboarding_intro);
        ButterKnife.inject(this);
    }

    @OnClick(R.id.later_button)
    public void onLaterClick() {
        mOnBoardingSaveUtil.setHighlightOnboadingCompleted();
        finish();
    }

    @OnClick(R.id.show_button)
    public void onShowClick() {
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.onboarding_intro_modal)
    public void onOverlayClick() {
        finish();
    }
}
