/*
 * Shows document info sections in a vertical LinearLayout that holds one ListView backed by a
 * DocumentInfoAdapter. Item calls go straight to the adapter, and the editing-mode methods set the
 * adapter's flag and then refresh. On save, the view asks its presenter for view state and stores
 * it in SavedState. On restore, it keeps that state in pendingState and passes it to the next
 * non-null presenter given to setPresenter. Restored items therefore reach the presenter only if
 * state is restored before setPresenter is called.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pspdfkit.R;
import com.pspdfkit.framework.DocumentInfoContracts.DocumentInfoPresenterContract;
import com.pspdfkit.framework.DocumentInfoContracts.DocumentInfoViewContract;
import com.pspdfkit.framework.DocumentInfoContracts.DocumentInfoViewStateContract;

import java.util.List;

/**
 * A view that shows information about a PDF document in a list.
 */
public final class DocumentInfoView extends LinearLayout implements DocumentInfoViewContract {

    /**
     * Holds the shown sections; setItems and getItems only delegate to it.
     */
    @NonNull public DocumentInfoAdapter adapter;
    private ListView listView;
    @Nullable private DocumentInfoPresenterContract presenter;
    /**
     * Null unless onRestoreInstanceState received a SavedState; it is passed to each later attach.
     */
    @Nullable private DocumentInfoViewStateContract pendingState = null;

    /**
     * Creates a new instance of document info view
     * @param context context that this view is created in
     */
    public DocumentInfoView(Context context) {
        super(context);
        setId(R.id.pspdf__document_info_view);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__document_info_view_background_color));

        adapter = new DocumentInfoAdapter(context);
        listView = new ListView(context);
        listView.setId(R.id.pspdf__document_info_list_view);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.pspdf__color_gray_light)));
        // The divider height is in pixels, so dividers are one pixel thick.
        listView.setDividerHeight(1);

        addView(listView);
    }

    @Override
    public void setItems(@NonNull List<DocumentInfoSection> sections) {
        adapter.setItems(sections);
    }

    @NonNull
    @Override
    public List<DocumentInfoSection> getItems() {
        return adapter.getItems();
    }

    @Override
    public void reset() {
        // Resets the adapter first, then scrolls smoothly back to the first row.
        adapter.reset();
        listView.smoothScrollToPosition(0);
    }

    @Override
    public void refresh() {
        // Besides redrawing the rows, this also hides the soft keyboard.
        adapter.refresh();
        ViewUtils.hideKeyboard(this);
    }

    @Override
    public void enterEditingMode() {
        adapter.inEditingMode = true;
        refresh();
    }

    @Override
    public void exitEditingMode() {
        adapter.inEditingMode = false;
        refresh();
    }

    /**
     * Sets the presenter that should handle the view that it is attached to/detached from.
     * When calling the setPresenter(null), the view notifies the presenter that it is being detached.
     *
     * @param presenter the {@link DocumentInfoPresenterContract} that should manage this view.
     */
    public void setPresenter(@Nullable DocumentInfoPresenterContract presenter) {
        if (presenter != null) {
            this.presenter = presenter;
            this.presenter.attach(this, pendingState);
        } else if (this.presenter != null) {
            this.presenter.detach();
            this.presenter = null;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        if (presenter != null) {
            ViewState documentInfoViewState = presenter.saveViewState();
            if (documentInfoViewState instanceof DocumentInfoViewState) {
                savedState.items = (DocumentInfoViewState) documentInfoViewState;
            }
        }
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        pendingState = savedState.items;
    }

    /**
     * The parcel holds the superclass state followed by the items, and the Parcel constructor
     * reads them in that same order.
     */
    static final class SavedState extends BaseSavedState {
        DocumentInfoViewState items;

        SavedState(Parcel in) {
            super(in);
            items = in.readParcelable(DocumentInfoViewState.class.getClassLoader());
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(items, 0);
        }

        /**
         * Android requires this CREATOR to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
