/*
 * Action-bar provider that shows a highlighter button and a color picker for text annotations,
 * with a popup palette of swatches under the picker. onCreateActionView takes the current color
 * from the selected annotation or, with none selected, from ANNOTATION_COLOR_LAST, then sets both
 * button images and the picker's popup. setPickerListeners gives the swatches and the highlighter
 * the caller's listener. With an annotation selected, the highlighter instead deletes it through
 * OnDeleteListener and ends the action mode. findColorByID lets that listener turn a clicked
 * view's ID into a color, reading the static colors this class records.
 */
package com.renrilor.binder.android.pdf.annotation.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ActionProvider;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.pspdfkit.annotations.Annotation;

import javax.inject.Inject;

public class ColorActionProvider extends ActionProvider {
    /**
     * Swatch colors are 24-bit RGB with no alpha byte, so annotation colors are compared with them
     * only after the alpha is masked off.
     */
    public final static int YELLOW = 0xFAF05B;
    public final static int PINK = 0xFE88C3;
    public final static int GREEN = 0x7EDC0F;
    public final static int BLUE = 0x66CCFF;
    public final static int UNDERLINE_COLOR = 0xFF6666;

    /**
     * Shared by all instances; used as the current color when no annotation is selected, and
     * returned by findColorByID for the highlighter in that case.
     */
    public static int ANNOTATION_COLOR_LAST = YELLOW;
    /**
     * Written by onCreateActionView only when an annotation is selected, and read by findColorByID
     * for the highlighter in selection mode; it keeps its old value until the next such call.
     */
    private static int SELECTED_ANNOTATION_COLOR;

    private final Context mContext;
    private PopupWindow mPaletteWindow;
    private View mActionbarView;
    private LinearLayout mPaletteLayout;
    private ImageButton mHighlighter;
    private ImageButton mPicker;
    private final ActionMode mMode;
    private Annotation mSelectedAnnot;
    @Inject
    ThreadAwareBus mBus;

    /**
     * Views are inflated once here and reused; the bus field is filled through the application's
     * object graph as the last step.
     */
    public ColorActionProvider(Context context, Annotation annot, ActionMode mode) {
        super(context);
        mContext = context;
        mSelectedAnnot = annot;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mPaletteWindow = new PopupWindow(mContext);
        mActionbarView = inflater.inflate(R.layout.color_action_layout, null);
        mPaletteLayout = (LinearLayout) inflater.inflate(R.layout.annotation_color_palette, null);
        mHighlighter = (ImageButton) mActionbarView.findViewById(R.id.action);
        mPicker = (ImageButton) mActionbarView.findViewById(R.id.picker);
        mMode = mode;
        BinderApplication.get(context).getObjectGraph().inject(this);
    }

    @Override
    public View onCreateActionView() {
        // The popup is configured each time the action view is created, sized to wrap the palette
        // layout and made focusable.
        mPaletteWindow.setBackgroundDrawable(new BitmapDrawable());
        mPaletteWindow.setContentView(mPaletteLayout);
        mPaletteWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPaletteWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPaletteWindow.setFocusable(true);

        setHeightForOrientation();

        int highlightingColor = YELLOW;
        if (mSelectedAnnot != null) {
            // Ignore the alpha channel of the annotation color.
            int annotationColor = mSelectedAnnot.getColor() & 0x00FFFFFF;
            // Any color that matches no swatch maps to the underline entry, e.g. 0xFF123456
            // becomes UNDERLINE_COLOR.
            if (YELLOW == annotationColor) {
                highlightingColor = YELLOW;
            } else if (GREEN == annotationColor) {
                highlightingColor = GREEN;
            } else if (BLUE == annotationColor) {
                highlightingColor = BLUE;
            } else if (PINK == annotationColor) {
                highlightingColor = PINK;
            } else {
                highlightingColor = UNDERLINE_COLOR;
            }
        } else {
            highlightingColor = ANNOTATION_COLOR_LAST;
        }


        // Yellow drawables stay in place when the chosen color matches no case below.
        int pickerDrawable = R.drawable.shape_colorpick_yellow;
        int highlighterDrawable = R.drawable.ic_ab_yellow_highlight;

        switch (highlightingColor) {
            case PINK:
                pickerDrawable = R.drawable.shape_colorpick_pink;
                highlighterDrawable = R.drawable.ic_ab_pink_highlight;
                break;
            case GREEN:
                pickerDrawable = R.drawable.shape_colorpick_green;
                highlighterDrawable = R.drawable.ic_ab_green_highlight;
                break;
            case BLUE:
                pickerDrawable = R.drawable.shape_colorpick_blue;
                highlighterDrawable = R.drawable.ic_ab_blue_highlight;
                break;
            case UNDERLINE_COLOR:
                pickerDrawable = R.drawable.ic_ab_underline;
                highlighterDrawable = R.drawable.ic_ab_underline_highlight;
                break;
        }

        // With an annotation selected the highlighter shows a clear icon, matching
        // setPickerListeners, which makes it delete instead of applying a color.
        if (mSelectedAnnot != null) {
            highlighterDrawable = R.drawable.ic_ab_clear_highlight;
            SELECTED_ANNOTATION_COLOR = highlightingColor;
        }

        mPicker.setImageDrawable(mContext.getResources().getDrawable(pickerDrawable));
        mHighlighter.setImageDrawable(mContext.getResources().getDrawable(highlighterDrawable));
        mPicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Resources resources = mContext.getResources();
                int paletteWidth = resources.getDimensionPixelSize(R.dimen.colorpicker_palette_width);
                int yOffset = resources.getDimensionPixelSize(R.dimen.colorpicker_palette_y_offset);
                // The popup's right edge lands a picker width plus a highlighter width to the
                // right of the picker's left edge; with 48 px buttons and a 200 px palette the
                // offset is -104.
                int pixelsToShiftPalette = mPicker.getWidth() +
                        mHighlighter.getWidth() -
                        paletteWidth;
                mPaletteWindow.showAsDropDown(mPicker, pixelsToShiftPalette, yOffset);

            }

        });

        return mActionbarView;
    }

    /**
     * Set height for the layout based on orientation.
     */
    private void setHeightForOrientation() {
        // Width is the same in both orientations; only the height resource depends on landscape or
        // portrait.
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.colorpicker_width);
        int height;

        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = mContext.getResources().getDimensionPixelSize(R.dimen.colorpicker_landscape_height);
        } else {
            height = mContext.getResources().getDimensionPixelSize(R.dimen.colorpicker_portrait_height);
        }

        mActionbarView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    /**
     * Call after construction. Every palette child gets the listener, and the highlighter gets it
     * only when no annotation is selected; otherwise it gets a handler that deletes the selection.
     */
    public void setPickerListeners(View.OnClickListener listener) {
        for (int i = 0; i < mPaletteLayout.getChildCount(); i++) {
            mPaletteLayout.getChildAt(i).setOnClickListener(listener);
        }
        if(mSelectedAnnot == null){
            mHighlighter.setOnClickListener(listener);
        }else{
            mHighlighter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     delete();
                }
            });
        }
    }

    /**
     * Maps a clicked view ID to a color; the highlighter ID returns the recorded selection color
     * or the last-used color depending on selectingAnnotation, and any unlisted ID returns -1.
     */
    public static int findColorByID(int id, boolean selectingAnnotation) {
        int color = -1;
        switch (id) {
            case R.id.action:
                if (selectingAnnotation) {
                    color = SELECTED_ANNOTATION_COLOR;
                } else {
                    color = ANNOTATION_COLOR_LAST;
                }
                break;
            case R.id.palette_blue:
                color = BLUE;
                break;
            case R.id.palette_green:
                color = GREEN;
                break;
            case R.id.palette_pink:
                color = PINK;
                break;
            case R.id.palette_underline:
                color = UNDERLINE_COLOR;
                break;
            case R.id.palette_yellow:
                color = YELLOW;
                break;
        }
        return color;
    }

    /**
     * Hides the palette popup if it is showing.
     */
    public void closePalette() {
        mPaletteWindow.dismiss();
    }

    /**
     * The listener is told first, then the action mode finishes; the mode finishes even when no
     * listener is set.
     */
    private void delete(){
        if(listener != null){
            listener.onDelete(mSelectedAnnot);
        }
        mMode.finish();
    }

    public void setOnDeleteListener(OnDeleteListener listener){
        this.listener = listener;
    }

    /**
     * Set through setOnDeleteListener; while it is null, delete only ends the mode.
     */
    private  OnDeleteListener listener;

    /**
     * Invoked when user deletes selected annotation.
     */
    public interface OnDeleteListener {

        void onDelete(Annotation a);

    }
}
