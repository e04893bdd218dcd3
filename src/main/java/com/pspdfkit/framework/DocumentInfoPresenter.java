/*
 * Links a DocumentInfoViewContract to a DocumentInfoModel. attach fills the view from saved view
 * state when there is some, and from the model's sections otherwise. detach drops the view, and
 * saveViewState captures the view's current items. The view reference is only held between attach
 * and detach.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoContracts.DocumentInfoModel;
import com.pspdfkit.framework.DocumentInfoContracts.DocumentInfoPresenterContract;
import com.pspdfkit.framework.DocumentInfoContracts.DocumentInfoViewContract;
import com.pspdfkit.framework.DocumentInfoContracts.DocumentInfoViewStateContract;
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener;

/**
 * Responds to view events, interacts with the model and updates the associated view.
 * These methods are called from DocumentInfoView.
 */
public final class DocumentInfoPresenter implements DocumentInfoPresenterContract {

    @NonNull public final DocumentInfoModel model;
    @Nullable public OnDocumentInfoViewModeChangeListener modeChangeListener;
    @Nullable public DocumentInfoViewContract view;

    public DocumentInfoPresenter(@NonNull final DocumentInfoModel model) {
        this.model = model;
    }

    @Override
    public void attach(@NonNull DocumentInfoViewContract view, @Nullable DocumentInfoViewStateContract viewState) {
        this.view = view;
        this.view.setItems(viewState != null ? viewState.getItems() : model.getSections());
    }

    @Override
    public void detach() {
        view = null;
    }

    @Nullable
    @Override
    public ViewState saveViewState() {
        if (view != null) {
            return new DocumentInfoViewState(view.getItems());
        }
        return null;
    }
}
