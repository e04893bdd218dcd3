package com.pspdfkit.ui.documentinfo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.DocumentInfoDataSource;
import com.pspdfkit.framework.DocumentInfoItem;
import com.pspdfkit.framework.DocumentInfoPresenter;
import com.pspdfkit.framework.DocumentInfoSection;
import com.pspdfkit.framework.DocumentInfoView;

/**
 * View that displays and edits the info of a {@link PdfDocument}.
 */
public final class PdfDocumentInfoView extends FrameLayout {

    /**
     * Created in init by every constructor, so it is never null afterwards.
     */
    private DocumentInfoView documentInfoView;
    /**
     * Listeners are kept here so each model and presenter built by setDocument receives them.
     */
    @Nullable private OnDocumentInfoViewModeChangeListener onDocumentInfoViewModeChangeListener;
    @Nullable private OnDocumentInfoViewSaveListener onDocumentInfoViewSaveListener;

    @Nullable private DocumentInfoPresenter documentInfoPresenter;
    @Nullable private DocumentInfoDataSource documentInfoModel;

    public PdfDocumentInfoView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PdfDocumentInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PdfDocumentInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        documentInfoView = new DocumentInfoView(context);
        addView(documentInfoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the document to be used for the view.
     *
     * @param pdfDocument the document.
     */
    public final void setDocument(@Nullable PdfDocument pdfDocument) {
        if (pdfDocument != null) {
            // Each call builds a fresh model and presenter from the current listener fields.
            this.documentInfoModel = new DocumentInfoDataSource(getContext(), pdfDocument);
            documentInfoModel.documentInfoSaveListener = onDocumentInfoViewSaveListener;
            this.documentInfoPresenter = new DocumentInfoPresenter(documentInfoModel);
            documentInfoPresenter.modeChangeListener = onDocumentInfoViewModeChangeListener;
            documentInfoView.setPresenter(documentInfoPresenter);
        } else {
            // Without a document the presenter is dropped, so entering and exiting editing mode
            // become no-ops.
            documentInfoView.setPresenter(null);
            documentInfoPresenter = null;
        }
    }

    /**
     * Tries to enter editing mode.
     * This will only work if a {@link PdfDocument} is set.
     *
     * @see OnDocumentInfoViewModeChangeListener#onDocumentInfoViewEditingModeEnter()
     */
    public final void enterEditingMode() {
        if (documentInfoPresenter != null) {
            DocumentInfoPresenter presenter = documentInfoPresenter;
            // No-op until the presenter has a view to switch.
            if (presenter.view != null) {
                boolean overridden = false;
                if (presenter.modeChangeListener != null) {
                    // A listener returning true takes over the change, and the view is not
                    // switched.
                    overridden = presenter.modeChangeListener.onDocumentInfoViewEditingModeEnter();
                }
                if (!overridden) {
                    presenter.view.enterEditingMode();
                }
            }
        }
    }

    /**
     * Tries to exit editing mode.
     * This will only work if a {@link PdfDocument} is set.
     *
     * @see OnDocumentInfoViewModeChangeListener#onDocumentInfoViewEditingModeExit()
     */
    public final void exitEditingMode() {
        if (documentInfoPresenter != null) {
            DocumentInfoPresenter presenter = documentInfoPresenter;
            if (presenter.view != null) {
                boolean overridden = false;
                if (presenter.modeChangeListener != null) {
                    overridden = presenter.modeChangeListener.onDocumentInfoViewEditingModeExit();
                }
                if (!overridden) {
                    // Apply all items to the model before saving.
                    for (DocumentInfoSection section : presenter.view.getItems()) {
                        for (DocumentInfoItem item : section.items) {
                            presenter.model.applyChange(item);
                        }
                    }
                    presenter.model.saveChanges();
                    presenter.view.exitEditingMode();
                }
            }
        }
    }

    /**
     * Returns true if the {@link PdfDocumentInfoView} is in edit mode.
     *
     * @return If the {@link PdfDocumentInfoView} is in edit mode.
     */
    public final boolean isInEditingMode() {
        // Reads the adapter's flag directly rather than any presenter state.
        return documentInfoView.adapter.inEditingMode;
    }

    /**
     * Set this to listen for mode changes in the {@link PdfDocumentInfoView}.
     *
     * @param onDocumentInfoViewModeChangeListener Listener to be called for changing events.
     */
    public final void setOnDocumentInfoViewModeChangeListener(@Nullable OnDocumentInfoViewModeChangeListener onDocumentInfoViewModeChangeListener) {
        this.onDocumentInfoViewModeChangeListener = onDocumentInfoViewModeChangeListener;
        // Also updates a presenter that already exists, so the change applies without setting the
        // document again.
        if (documentInfoPresenter != null) {
            documentInfoPresenter.modeChangeListener = onDocumentInfoViewModeChangeListener;
        }
    }

    /**
     * Set this to listen for finished saves for the metadata in the {@link PdfDocumentInfoView}.
     *
     * @param onDocumentInfoViewWriteListener Listener for when metadata was saved.
     */
    public final void setOnDocumentInfoViewSaveListener(@Nullable OnDocumentInfoViewSaveListener onDocumentInfoViewWriteListener) {
        this.onDocumentInfoViewSaveListener = onDocumentInfoViewWriteListener;
        // Also updates an existing model, so the new listener receives the next save without
        // setting the document again.
        if (documentInfoModel != null) {
            documentInfoModel.documentInfoSaveListener = onDocumentInfoViewSaveListener;
        }
    }

}
