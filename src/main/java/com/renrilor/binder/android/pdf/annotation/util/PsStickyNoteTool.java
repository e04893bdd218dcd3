/*
 * Offers a one-entry quick menu at a touch point over the PDF view and, when the "note" entry is
 * picked, posts a request for a new note at that spot in page coordinates. showMenu places an
 * invisible anchor view at the touch, replaces any open menu, and shows the new one unless the
 * drawer is visible. The menu's dismiss listener reads the selected type and passes it through
 * onQuickMenuClicked to placeNote, which converts the touch point and posts OnStartNewNote on the
 * bus.
 */
package com.renrilor.binder.android.pdf.annotation.util;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.pdf.annotation.event.OnStartNewNote;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.pspdfkit.ui.PdfFragment;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PsStickyNoteTool {


    private DrawerLayout mDrawerLayout;

    // sticky menu variables
    protected LinkedList<MenuEntry> mMenuTitles;
    protected boolean mMenuShown;
    protected QuickMenu mQuickMenu;
    private PdfFragment pdfFragment;
    ThreadAwareBus mBus;

    public PsStickyNoteTool(PdfFragment pspdfFragment, DrawerLayout drawerLayout, ThreadAwareBus bus) {
        pdfFragment = pspdfFragment;

        mDrawerLayout = drawerLayout;


        // prepare the menu titles
        mMenuTitles = new LinkedList<>();
        // The key "note" is what onQuickMenuClicked matches to place a note; the second value is
        // the localized label.
        mMenuTitles.add( new MenuEntry("note", pdfFragment.getContext().getString(R.string.tools_qm_note)) );
        mBus = bus;
    }

    public void showMenu(final MotionEvent event ) {
        showMenu(mMenuTitles, event);
    }



    /**
     * The point is converted in place for the page shown at the time of the call, so position
     * holds [x, y] in PDF page coordinates rather than view pixels.
     */
    private void placeNote(final MotionEvent event) {

        int pageIndex = pdfFragment.getPageIndex();
        PointF pointF = new PointF(event.getX(), event.getY());
        pdfFragment.convertViewPointToPdfPoint(pointF, pageIndex);

        double[] position = new double[2];
        position[0] = pointF.x;
        position[1] = pointF.y;

        mBus.post(new OnStartNewNote(pageIndex, position));
    }

    /**
     * Returns false when the list is empty or the touch lies outside the fragment view. Returns
     * true once a menu is built, even if the visible drawer kept it from showing.
     */
    private boolean showMenu(List<MenuEntry> menuTitles, final MotionEvent event) {
        // check if menu must be shown and we can place it on the given position
        int itemCount = menuTitles.size();

        // The rect has zero size, and RectF.intersect compares strictly, so a touch exactly on the
        // view's edge (x = 0 or x = width) counts as outside.
        RectF positionRect = new RectF(event.getX(), event.getY(), event.getX(), event.getY() );

        boolean isPositionIntersect = false;
        if (itemCount > 0) {
            if (mQuickMenu != null) {
                closeMenu();
                mQuickMenu = null;
            }

            View pvFragmentView = pdfFragment.getView();
            RectF screenRect = new RectF(0f, 0f, pvFragmentView.getWidth(), pvFragmentView.getHeight());
            isPositionIntersect = screenRect.intersect(positionRect);
            if (!isPositionIntersect) {
                return false;
            }

            // The anchor is never attached to a window; laying it out at zero size at the touch
            // coordinates only gives QuickMenu a position.
            View anchor = new View(pdfFragment.getContext());
            anchor.setVisibility(View.INVISIBLE);
            int top = (int)positionRect.top;
            int left = (int)positionRect.left;
            int right = (int)positionRect.right;
            int bottom = (int)positionRect.bottom;
            anchor.layout(left, top, right, bottom);
            mQuickMenu = new QuickMenu(anchor, top, left, bottom, right, menuTitles,
                    new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The listener captures the original event, so the note is placed
                            // where the menu was opened, not where it was dismissed.
                            mMenuShown = false;
                            if (mQuickMenu != null) {
                                onQuickMenuClicked(mQuickMenu.getSelectedType(), event);
                            }
                        }
                    });
            View drawer = mDrawerLayout.findViewById(R.id.drawer);
            // While the drawer is visible the menu is built but not shown, and mQuickMenu stays
            // set, so the next showMenu call closes it first.
            if (!mDrawerLayout.isDrawerVisible(drawer)) {
                mQuickMenu.show();
                mMenuShown = true;
            }
            return true;
        }
        return false;
    }

    public void closeMenu() {
        if (mQuickMenu != null) {
            mMenuShown = false;
            mQuickMenu.dismiss();
        }
    }

    private void onQuickMenuClicked(String menuTitle, MotionEvent event)
    {
        try
        {

            // The title is lower-cased with the default locale before matching. Any exception,
            // such as a NullPointerException for a null title or one thrown while converting or
            // posting, is only printed.
            if (menuTitle.toLowerCase(Locale.getDefault()).equals("note"))
            {
                placeNote(event);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
}
