package com.renrilor.binder.android.pdf.annotation.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A popup menu of the entries, shown below the anchor's rect. Picking an entry records its type and
 * dismisses the menu; the dismiss listener then reads getSelectedType(), which stays null when the
 * menu was dismissed without a pick.
 */
public class QuickMenu {

    private final View mAnchor;
    private final int mLeft;
    private final int mBottom;
    private final PopupWindow mPopup;
    private String mSelectedType;

    public QuickMenu(View anchor, int top, int left, int bottom, int right, List<MenuEntry> entries,
                     PopupWindow.OnDismissListener onDismissListener) {
        mAnchor = anchor;
        mLeft = left;
        mBottom = bottom;

        Context context = anchor.getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final MenuEntry entry : entries) {
            TextView item = new TextView(context);
            item.setText(entry.getText());
            item.setTextColor(Color.WHITE);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedType = entry.getType();
                    dismiss();
                }
            });
            list.addView(item);
        }

        mPopup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        mPopup.setOutsideTouchable(true);
        mPopup.setOnDismissListener(onDismissListener);
    }

    /**
     * The anchor may be detached (a stand-in for a touch point), so the menu is placed in the
     * activity's window at the anchor's rect.
     */
    public void show() {
        View parent = mAnchor;
        if (mAnchor.getWindowToken() == null) {
            Context context = mAnchor.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                parent = ((Activity) context).getWindow().getDecorView();
            }
        }
        mPopup.showAtLocation(parent, Gravity.TOP | Gravity.START, mLeft, mBottom);
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public String getSelectedType() {
        return mSelectedType;
    }
}
