/*
 * Runs the contextual action bar for text markup on a PDF, either creating a highlight or
 * underline from the current text selection or recoloring or converting a selected one. The
 * selection listeners keep `selection` current, start the action mode when selection mode begins
 * and close it when that mode ends. setSelectedAnnotation instead puts an annotation into editing
 * mode and starts the action mode for it. onPrepareActionMode attaches a ColorActionProvider whose
 * color clicks create from `selection` when no annotation is selected, or edit mSelectedAnnot
 * otherwise. The one color UNDERLINE_COLOR means underline; every other color means highlight.
 */
package com.renrilor.binder.android.pdf.annotation.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.renrilor.binder.android.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

import java.util.UUID;

public class PsTextSelectTool implements TextSelectionManager.OnTextSelectionChangeListener,
        TextSelectionManager.OnTextSelectionModeChangeListener {
    private Context mContext;
    PdfFragment pdfFragment;

    // selected annotation variables
    protected ActionMode mActionMode;

    private TextMarkupAnnotation mSelectedAnnot;

    private TextSelection selection;

    /**
     * The immersive system UI flags exist from API 19 (KITKAT) on; below that level isFullScreen
     * is always false.
     */
    private static boolean sImmersiveModeSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    private ActionMode.Callback mActionModeCallback =
            new ActionMode.Callback() {

                private View mDecorView;
                MenuItem mColorPickerItem;
                ColorActionProvider mColorProvider;

                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    actionMode.getMenuInflater().inflate(R.menu.contextual_annotation, menu);
                    // mContext must be an Activity here, and an AppCompatActivity in
                    // startActionMode, or the cast throws ClassCastException.
                    mDecorView = ((Activity) mContext).getWindow().getDecorView();
                    handleImmersiveMode();
                    return true;
                }

                @TargetApi(19)
                private boolean isFullScreen() {
                    return sImmersiveModeSupported ? (mDecorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0 : false;
                }

                @TargetApi(19)
                private void handleImmersiveMode() {
                    if (isFullScreen()) {
                        // setSystemUiVisibility replaces the whole flag set, so this drops
                        // SYSTEM_UI_FLAG_FULLSCREEN while keeping the layout extended as if it
                        // were still fullscreen.
                        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                    mColorPickerItem = menu.findItem(R.id.annot_color);

                    // A new provider is built on every prepare, bound to whatever mSelectedAnnot
                    // is at that moment, including null.
                    mColorProvider = new ColorActionProvider(mContext, mSelectedAnnot, mode);
                    mColorProvider.setOnDeleteListener(new ColorActionProvider.OnDeleteListener() {
                        @Override
                        public void onDelete(Annotation annot) {
                            // Deleting removes the annotation from its page through the document's
                            // annotation provider.
                            pdfFragment.getDocument().getAnnotationProvider().removeAnnotationFromPage(annot);
                        }
                    });

                    MenuItemCompat.setActionProvider(mColorPickerItem, mColorProvider);

                    mActionMode = mode;

                    if (mSelectedAnnot != null){

                        mColorPickerItem.setVisible(true);
                        mColorProvider.setPickerListeners(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editAnnotation(v);
                            }
                        });

                        // set the correct title for the contextual action bar
                        if (mSelectedAnnot.getType() == AnnotationType.HIGHLIGHT) mode.setTitle(R.string.annotation_highlight_menu_title);
                        else mode.setTitle(R.string.annotation_underline_menu_title);

                    } else {

                        mode.setTitle("");
                        mColorPickerItem.setVisible(true);
                        mColorProvider.setPickerListeners(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A result of -1 means the clicked view matched no color. A valid
                                // color is remembered as the last one, used to create a markup
                                // from the selection, and the palette is then closed.
                                int color = ColorActionProvider.findColorByID(v.getId(), false);
                                if (color != -1) {
                                    ColorActionProvider.ANNOTATION_COLOR_LAST = color;
                                    createAnnotation(color);
                                    mColorProvider.closePalette();
                                }
                            }
                        });

                    }
                    return true;
                }

                private void editAnnotation(View v) {
                    // get selected color
                    int color = ColorActionProvider.findColorByID(v.getId(), true);

                    // check if this is a valid color
                    if (color != -1) {
                        // check if the user picked the same annotation type with annotation color
                        boolean isSameType = (mSelectedAnnot.getType() == AnnotationType.HIGHLIGHT);
                        // isSameType is true when the annotation is a highlight. For example, a
                        // highlight with a non-underline color, or an underline with
                        // UNDERLINE_COLOR, is recolored in place. A highlight picked with
                        // UNDERLINE_COLOR becomes a new underline, and an underline picked with
                        // any other color becomes a new highlight.
                        boolean isHighlightColor = color != ColorActionProvider.UNDERLINE_COLOR; // true == highlight, false == underline
                        if ((isSameType && isHighlightColor) || (!isSameType && !isHighlightColor)) {
                            pdfFragment.enterAnnotationEditingMode(mSelectedAnnot);
                            mSelectedAnnot.setColor(color);
                            pdfFragment.exitCurrentlyActiveMode();
                        } else{
                            // this is a different type of annotation
                            TextMarkupAnnotation annot;
                            // The replacement keeps the old page and rects but gets a new random
                            // name. The old annotation is removed before the new one is added.
                            if (isSameType) annot = new UnderlineAnnotation(mSelectedAnnot.getPageIndex(), mSelectedAnnot.getRects());
                            else annot = new HighlightAnnotation(mSelectedAnnot.getPageIndex(), mSelectedAnnot.getRects());

                            annot.setColor(color);
                            annot.setName(UUID.randomUUID().toString());
                            pdfFragment.getDocument().getAnnotationProvider().removeAnnotationFromPage(mSelectedAnnot);
                            pdfFragment.addAnnotationToPage(annot, false);
                        }
                        // set the annotation to the last selected color
                        ColorActionProvider.ANNOTATION_COLOR_LAST = color;
                        mColorProvider.closePalette();
                        // Finishing the mode triggers onDestroyActionMode, which clears
                        // mSelectedAnnot and mActionMode.
                        if (mActionMode != null) mActionMode.finish();
                    }
                }

                private void createAnnotation(int color) {
                    // The underline color marks an underline, every other color a highlight
                    boolean isHighlight = (color != ColorActionProvider.UNDERLINE_COLOR);
                    // With no current selection nothing is created, but the bar is still closed.
                    if (selection != null) {
                        TextMarkupAnnotation annot;
                        if (isHighlight) annot = new HighlightAnnotation(selection.pageIndex, selection.textBlocks);
                        else annot = new UnderlineAnnotation(selection.pageIndex, selection.textBlocks);

                        final String uuid = UUID.randomUUID().toString();
                        annot.setColor(color);
                        annot.setName(uuid);
                        pdfFragment.addAnnotationToPage(annot, false);
                    }
                    closeCAB();
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Returns false because item actions are handled by the provider's click
                    // listeners, not by menu item clicks.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Exits the fragment's active mode and then clears the mode and the selected
                    // annotation, so the next prepare starts in create mode.
                    deselectLastAnnot();
                    mActionMode = null;
                    mSelectedAnnot = null;
                }

            };


    public PsTextSelectTool(PdfFragment pspdfFragment) {

        pdfFragment = pspdfFragment;
        mContext = pdfFragment.getContext();
        mSelectedAnnot = null;
    }

    private ActionMode startActionMode() {
        // startSupportActionMode may return null. invalidate re-runs onPrepareActionMode so the
        // provider and title match the current mSelectedAnnot.
        mActionMode = ((AppCompatActivity) mContext).startSupportActionMode(mActionModeCallback);
        if (mActionMode != null) mActionMode.invalidate();
        return mActionMode;
    }

    protected float convDp2Pix(float dp) {
        // Converts dp to pixels by screen density; for example, 10 dp at density 2.0 gives 20 px.
        return dp * mContext.getResources().getDisplayMetrics().density;
    }

    private void deselectLastAnnot() {
        pdfFragment.exitCurrentlyActiveMode();
    }

    public void closeCAB() {
        // Finishing the mode already exits the active mode through onDestroyActionMode; the second
        // exit also covers the case where no mode is running.
        if (mActionMode != null) mActionMode.finish();
        pdfFragment.exitCurrentlyActiveMode();
    }

    public void setSelectedAnnotation(TextMarkupAnnotation annot){
        mSelectedAnnot = annot;
        // mSelectedAnnot is set before the action mode starts, so onPrepareActionMode takes the
        // edit branch.
        pdfFragment.enterAnnotationEditingMode(mSelectedAnnot);
        mActionMode = startActionMode();
    }

    @Override
    public boolean onTextSelectionChange(@Nullable TextSelection newSelection, @Nullable TextSelection currentSelection) {
        // Only the newest selection is kept. It may be null once the selection is cleared, and
        // createAnnotation then adds nothing.
        selection = newSelection;
        return true;
    }

    @Override
    public void onEnterTextSelectionMode(@NonNull TextSelectionController textSelectionController) {
        mActionMode = startActionMode();

    }

    @Override
    public void onExitTextSelectionMode(@NonNull TextSelectionController textSelectionController) {
        closeCAB();
    }
}
