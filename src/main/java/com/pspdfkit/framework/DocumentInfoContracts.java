package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Contracts for the document info screen. The model reads and edits document data, and the
 * presenter connects the model to the view. The view state carries shown sections across a
 * restore.
 */
public interface DocumentInfoContracts {
    interface DocumentInfoViewStateContract extends ViewState {
        /**
         * Returns the restored sections. On attach the presenter prefers them over the model's
         * sections.
         */
        List<DocumentInfoSection> getItems();
    }

    interface DocumentInfoViewContract extends DocumentInfoItemsHolder, DocumentInfoEditingView {

    }

    interface DocumentInfoPresenterContract extends Presenter<DocumentInfoViewContract, DocumentInfoViewStateContract> {

    }

    /**
     * Edits through applyChange stay in memory until saveChanges() writes them.
     */
    interface DocumentInfoModel {
        /**
         * Returns the sections for the document info view
         */
        @NonNull
        List<DocumentInfoSection> getSections();

        /**
         * update underlying PDF document value identified by given {@link DocumentInfoItem}
         */
        void applyChange(@NonNull DocumentInfoItem item);

        /**
         * Saves the current changes of this model if the document was modified
         */
        void saveChanges();
    }

    interface DocumentInfoItemsHolder {
        /**
         * Set the shown items of the document info view
         */
        void setItems(@NonNull List<DocumentInfoSection> sections);

        @NonNull
        List<DocumentInfoSection> getItems();

        /**
         * Reset the view, e.g.: scroll to top
         */
        void reset();

        /**
         * Refresh the view, e.g. if values have changed
         */
        void refresh();
    }
}
