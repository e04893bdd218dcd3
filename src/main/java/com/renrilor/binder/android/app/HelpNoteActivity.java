/*
 * Shows note-taking instructions as a full-screen overlay. The okay button records that note
 * onboarding is done before closing, while a tap on the overlay closes without recording it.
 */
package com.renrilor.binder.android.app;

import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;

import javax.inject.Inject;

/**
 * Displays a help file that goes over
 * how to take notes on a pdf file.
 *
 */
public class HelpNoteActivity extends BaseActivity {

    @InjectView(R.id.onboarding_instructions) TextView mInstructions;
    @Inject OnboardingSaveUtil mOnBoardingSaveUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_note_onboarding);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ButterKnife.inject(this);

        // The instructions string is parsed as HTML, so its markup renders as styled text.
        mInstructions.setText(Html.fromHtml(getString(R.string.onboarding_intro_note_instrucions)));
    }

    @OnClick(R.id.okay_button)
    public void onOkayClick() {
        mOnBoardingSaveUtil.setNoteOnboadingCompleted();
        finish();
    }

    @OnClick(R.id.onboarding_intro_modal)
    public void onOverlayClick() {
        finish();
    }


}
