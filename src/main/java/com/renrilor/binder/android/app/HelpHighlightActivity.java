/*
 * Runs an interactive tutorial that teaches highlighting on a sample line of text. onCreate builds
 * a palette popup, a showcase spotlight on the text, and a finger popup whose image swaps on timed
 * Handler posts once the text is laid out. A long press, or a tap on already colored text, opens a
 * contextual action bar, and two seconds later the showcase moves to the color picker. Picking a
 * palette entry, or the highlighter on plain text, ends the tutorial through finishTutorial, which
 * records completion and reveals the return and more buttons. The result stays 0 unless more is
 * pressed.
 */
package com.renrilor.binder.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.pdf.annotation.util.ColorActionProvider;
import com.renrilor.binder.android.pdf.annotation.util.OnboardingSaveUtil;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import javax.inject.Inject;

/**
 * Provides help for highlighting
 * the text on a pdf file.
 *
 */
public class HelpHighlightActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.inject in onCreate; none of these views can be used before that call.
     */
    @InjectView(R.id.selectable) TextView mSelectableTextView;
    @InjectView(R.id.left_handle) ImageView mLeftHandle;
    @InjectView(R.id.right_handle) ImageView mRightHandle;
    @InjectView(R.id.contextual_action_bar) LinearLayout mContextualActionBar;
    @InjectView(R.id.underline) View mUnderline;
    @InjectView(R.id.color_picker) View mColorPicker;
    @InjectView(R.id.done) View mDoneButton;
    @InjectView(R.id.picker) View mPicker;
    @InjectView(R.id.action) ImageButton mHighlighter;
    @InjectView (R.id.return_button) Button mReturnButton;
    @InjectView (R.id.more_button) Button mMoreButton;
    @InjectView (R.id.onboarding_complete) View mCompleteTextView;
    @InjectView (R.id.onboarding_reminder) TextView mReminderTextView;
    /**
     * Filled through the Dagger injection adapter; it is read and written to track whether
     * highlight onboarding is done.
     */
    @Inject OnboardingSaveUtil mOnBoardingSaveUtil;

    private PopupWindow mPaletteWindow;
    private PopupWindow mFingerWindow;
    private LinearLayout mPaletteLayout;
    /**
     * Color saved from an existing highlight on long press so onDoneClick can restore it; 0 means
     * there is nothing to restore.
     */
    private int mLastColor = 0;
    /**
     * Created with the activity, so its runnables run on the thread that built it; onDestroy
     * clears every pending one.
     */
    private Handler mHandler = new Handler();

    private ShowcaseView mShowcaseView;

    /**
     * Counts finger image swaps: the first run shows one frame and later runs show the other.
     */
    private int animationCount;

    /**
     * Shared by every child of the palette layout. Color ids apply a highlight, while the
     * underline id clears the background and returns the text to a plain, tappable state with the
     * underline shown. Whichever child is tapped, the tutorial then ends and the popup closes.
     */
    private View.OnClickListener mPaletteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.palette_pink:
                    setHighlight(ColorActionProvider.PINK);
                    break;
                case R.id.palette_yellow:
                    setHighlight(ColorActionProvider.YELLOW);
                    break;
                case R.id.palette_blue:
                    setHighlight(ColorActionProvider.BLUE);
                    break;
                case R.id.palette_green:
                    setHighlight(ColorActionProvider.GREEN);
                    break;
                case R.id.palette_underline:
                    deleteHighlight();
                    mUnderline.setVisibility(View.VISIBLE);
                    mSelectableTextView.setEnabled(true);
                    setHandleVisibility(View.INVISIBLE);
                    mContextualActionBar.setVisibility(View.GONE);
                    break;
            }
            finishTutorial();
            mPaletteWindow.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting this so that the back button always returns 0 for
        // no changes made
        setResult(0);

        setContentView(R.layout.activity_highlight_onboarding);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ButterKnife.inject(this);
        mSelectableTextView.setLongClickable(true);

        mPaletteLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.annotation_color_palette, null);

        mPaletteWindow = new PopupWindow(this);
        mPaletteWindow.setContentView(mPaletteLayout);
        mPaletteWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPaletteWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPaletteWindow.setFocusable(true);
        mPaletteWindow.setBackgroundDrawable(new BitmapDrawable());

        // Every child of the palette gets this same listener, which tells the children apart by
        // view id.
        for (int i = 0; i < mPaletteLayout.getChildCount(); i++) {
            mPaletteLayout.getChildAt(i).setOnClickListener(mPaletteClickListener);
        }

        //Handle showcase positioning
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        //Setting the margins
        int margin = getResources().getDimensionPixelSize(R.dimen.showcase_button_margin);
        lps.setMargins(margin, margin, margin, margin);

        ViewTarget target = new ViewTarget(mSelectableTextView);

        // The first spotlight points at the sample text; onSelectableLongClick later retargets it
        // at the color picker.
        mShowcaseView = new ShowcaseView.Builder(this)
                .setTarget(target)
                .setContentTitle(R.string.showcase_text_selection)
                .setContentText(R.string.showcase_text_selection_description)
                .build();
        mShowcaseView.setStyle(R.style.CustomShowcaseTheme);
        mShowcaseView.setButtonPosition(lps);

        // The showcase's own button skips the rest of the tutorial: it marks onboarding complete
        // and closes the activity without changing the result from 0.
        mShowcaseView.overrideButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnBoardingSaveUtil.setHighlightOnboadingCompleted();
                finish();
            }
        });

        mFingerWindow = new PopupWindow(this);
        LinearLayout fingerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_onboarding_finger, null);

        final ImageView fingerView = (ImageView) fingerLayout.findViewById(R.id.finger);
        mFingerWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mFingerWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mFingerWindow.setContentView(fingerLayout);
        mFingerWindow.setBackgroundDrawable(new BitmapDrawable());

        final Animation fadeInAndOutAnimation = AnimationUtils.loadAnimation(this, R.anim.hover);

        // Waits for a layout pass so the text view has a position the finger popup can anchor to.
        // The listener removes itself at once, so the popup and timers are set up only once.
        mSelectableTextView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        removeLayoutListener(this);
                        mFingerWindow.setClippingEnabled(false);
                        // 20 dp becomes pixels by display density, e.g. 60 px at density 3, and
                        // shifts the popup to the right of the text view's left edge.
                        final int fingerWindowOffset = (int) convDp2Pix(20);
                        mFingerWindow.showAsDropDown(mSelectableTextView, fingerWindowOffset, 0);
                        animationCount = 0;

                        // With animationCount reset to 0, the run at 1200 ms shows
                        // tut_hand_clock_anim2; the run at 2800 ms finds 1 and shows
                        // tut_hand_clock_anim1.
                        final Runnable fingerAnimationRunnable = new Runnable() {
                            @Override
                            public void run() {

                                if(animationCount == 0) {
                                    fingerView.setImageResource(R.drawable.tut_hand_clock_anim2);
                                } else {
                                    fingerView.setImageResource(R.drawable.tut_hand_clock_anim1);
                                }

                                fingerView.invalidate();

                                animationCount++;
                            }
                        };

                        fingerView.startAnimation(fadeInAndOutAnimation);
                        mHandler.postDelayed(fingerAnimationRunnable, 1200);
                        mHandler.postDelayed(fingerAnimationRunnable, 2800);
                    }
                }
        );
    }

    /**
     * Ends the tutorial for the palette and highlighter paths. The completion flag is read before
     * it is written at the end, so the more button and the alternate return text appear only on
     * the first pass. Moving the final call up would hide them every time.
     */
    void finishTutorial() {
        mFingerWindow.dismiss();
        mShowcaseView.hide();

        mReturnButton.setVisibility(View.VISIBLE);

        // Only offer more onboarding the first time through
        if (!mOnBoardingSaveUtil.isHighlightOnboardingCompleted()) {
            mMoreButton.setVisibility(View.VISIBLE);
            mReturnButton.setText(getString(R.string.onboarding_return_button));
        }

        mCompleteTextView.setVisibility(View.VISIBLE);
        mReminderTextView.setVisibility(View.VISIBLE);
        mReminderTextView.setText(Html.fromHtml(getString(R.string.onboarding_reminder)));

        mOnBoardingSaveUtil.setHighlightOnboadingCompleted();
    }

    /**
     * Supports API 16 (Jellybean) and up method for removing ViewTreeObserver
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener){
        // Android 4.1 and later use removeOnGlobalLayoutListener; older versions only offer the
        // deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSelectableTextView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            mSelectableTextView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    @SuppressWarnings("unused")
    private int getNavigationBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * True when the background is a ColorDrawable in any color other than the selection color, or
     * when the underline shows. The plain selection color set by a first long press does not
     * count, and a null background from deleteHighlight makes the first test false.
     */
    private boolean isTextHighlighted() {
        return ((mSelectableTextView.getBackground() instanceof ColorDrawable)
                && (((ColorDrawable) mSelectableTextView.getBackground()).getColor()
                != getResources().getColor(R.color.text_selection_color)))
                || mUnderline.getVisibility() == View.VISIBLE;
    }

    @OnLongClick(R.id.selectable)
    public boolean onSelectableLongClick() {
        // An existing highlight or underline switches the highlighter icon to its remove state;
        // otherwise the text gets the selection color and handles, as if it were newly selected.
        if (isTextHighlighted()) {
            mHighlighter.setImageResource(R.drawable.ic_ab_remove_highlight);
            if (mUnderline.getVisibility() == View.VISIBLE) {
                // An underline has no color to save, so 0 keeps onDoneClick from reapplying one.
                mLastColor = 0;
                mSelectableTextView.setBackgroundResource(R.color.light_gray);
            } else {
                mLastColor = ((ColorDrawable) mSelectableTextView.getBackground()).getColor();
                // Shows the saved color fully opaque. For 0x7fFFFF00 the remainder is 0xFFFF00,
                // and subtracting 0x1000000 gives -0x100, which is 0xFFFFFF00.
                mSelectableTextView.setBackgroundColor(mLastColor % 0x1000000 - 0x1000000);
            }
        } else {
            mHighlighter.setImageResource(R.drawable.ic_ab_yellow_highlight);
            int highlightColor = mSelectableTextView.getResources().getColor(R.color.text_selection_color);
            mSelectableTextView.setBackgroundColor(highlightColor);
            setHandleVisibility(View.VISIBLE);
        }

        mContextualActionBar.setVisibility(View.VISIBLE);
        mFingerWindow.dismiss();
        mShowcaseView.hide();
        // The action bar buttons and the text view stay disabled until the delayed runnable below
        // re-enables the bar two seconds later, so taps during the pause do nothing.
        setCabEnabled(false);
        mSelectableTextView.setEnabled(false);

        // Brings the showcase back onto the color picker with new text. This also makes the
        // palette and highlighter usable, since those handlers check that the showcase is visible.
        final Runnable showcaseRunnable = new Runnable() {
            @Override
            public void run() {
                mShowcaseView.show();
                mShowcaseView.setShowcase(
                        new ViewTarget(mColorPicker), true);
                mShowcaseView.setContentTitle

                        (mShowcaseView.getResources().getString(R.string.showcase_highlight));
                mShowcaseView.setContentText(
                        mShowcaseView.getResources().getString(R.string.showcase_highlight_description));
                setCabEnabled(true);
            }
        };
        mHandler.postDelayed(showcaseRunnable, 2000);

        return true;
    }

    private void setCabEnabled(boolean enabled) {
        mHighlighter.setEnabled(enabled);
        mDoneButton.setEnabled(enabled);
        mPicker.setEnabled(enabled);
    }

    @OnClick(R.id.selectable)
    public void onSelectableClick() {
        // A tap only acts once the text has some ColorDrawable background, including the selection
        // color, or an underline; it then repeats the long-press handling.
        if(mSelectableTextView.getBackground() instanceof ColorDrawable || mUnderline.getVisibility() == View.VISIBLE) {
            onSelectableLongClick();
        }
    }

    @OnClick(R.id.done)
    public void onDoneClick() {
        // A color saved by a long press is reapplied, which hides the handles and the action bar;
        // the tutorial does not end here.
        if (mLastColor != 0) {
            setHighlight(mLastColor);
        } else if (mUnderline.getVisibility() == View.VISIBLE) {
            mUnderline.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.action)
    public void onHighlighterClick() {
        // With a highlight present the button removes it; otherwise it applies yellow only while
        // the showcase shows, and then ends the tutorial.
        if (isTextHighlighted()) {
            onDeleteClick();
        } else if (mShowcaseView.getVisibility() == View.VISIBLE) {
            setHighlight(ColorActionProvider.YELLOW);
            finishTutorial();
        }
    }

    @OnClick(R.id.picker)
    public void onPickerClick(View view) {
        // Offsets are in pixels: a 40 px wide picker gives an xOffset of -130, shifting the popup
        // left, and -5 dp at density 2 gives a yOffset of -10.
        int xOffset = (int)(view.getWidth() * -3.25f);
        int yOffset = (int) convDp2Pix(-5);
        // Only show the palette while the showcase is visible
        if (mShowcaseView.getVisibility() == View.VISIBLE) {
            mPaletteWindow.showAsDropDown(view, xOffset, yOffset);
        }
    }

    public void onDeleteClick() {
        // Returns the text to its plain state and hides the showcase without calling
        // finishTutorial. Completion is therefore not recorded, and the text can be long-pressed
        // again.
        if (mShowcaseView.getVisibility() == View.VISIBLE) {
            deleteHighlight();
            setHandleVisibility(View.INVISIBLE);
            mContextualActionBar.setVisibility(View.GONE);
            mLastColor = 0;
            mUnderline.setVisibility(View.GONE);
            mSelectableTextView.setEnabled(true);
            mShowcaseView.hide();
        }
    }

    @OnClick(R.id.return_button)
    public void onReturnClick(){
        // No changes were made so return 0
        finish();
    }

    @OnClick(R.id.more_button)
    public void onMoreClick(){
        // Touching more too spotlight means a change was made
        setResult(Activity.RESULT_OK);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void deleteHighlight() {
        // A null background also makes isTextHighlighted and onSelectableClick treat the text as
        // plain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSelectableTextView.setBackground(null);
        } else {
            //noinspection deprecation
            mSelectableTextView.setBackgroundDrawable(null);
        }
    }

    private void setHighlight(int color) {
        // Color values below 0x1000000, such as 0x00FFFF00, get alpha 0x7f and become 0x7FFFFF00;
        // larger values keep their alpha.
        if (color < 0x1000000) {
            // Adds an alpha value if there's none
            color += 0x7f000000;
        }

        // Applying a highlight also closes the selection UI: handles are hidden, the action bar
        // and underline are gone, and the text is tappable again.
        mSelectableTextView.setBackgroundColor(color);
        setHandleVisibility(View.INVISIBLE);
        mContextualActionBar.setVisibility(View.GONE);
        mUnderline.setVisibility(View.GONE);
        mSelectableTextView.setEnabled(true);
    }

    /**
     * Multiplies by the display density, so convDp2Pix(20) is 40 px at density 2.
     */
    protected float convDp2Pix(float dp){
        float scale = getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    // The invisible makes extra space for the underline cab which we might want.
    private void setHandleVisibility(int visibility) {
        mLeftHandle.setVisibility(visibility);
        mRightHandle.setVisibility(visibility);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissing the finger popup and removing every pending Handler runnable keeps the
        // delayed image swaps and showcase update from running after the activity is gone.
        mFingerWindow.dismiss();
        mHandler.removeCallbacksAndMessages(null);
    }
}
