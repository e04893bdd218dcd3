package com.pspdfkit.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.DeviceUtils;
import com.pspdfkit.framework.DocumentInfoToolbar;
import com.pspdfkit.framework.DocumentInfoToolbarStyle;
import com.pspdfkit.framework.DrawableResolver;
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener;
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener;
import com.pspdfkit.ui.documentinfo.PdfDocumentInfoView;

import android.support.v7.widget.Toolbar;

/**
 * Document info dialog which shows {@link PdfDocument} meta data.
 * You can call the factory method {@link #show(FragmentManager, PdfDocument, OnDocumentInfoViewModeChangeListener, OnDocumentInfoViewSaveListener)} to create and show the dialog.
 *
 * Use {@link #restoreIfAdded(FragmentManager, PdfDocument, OnDocumentInfoViewModeChangeListener, OnDocumentInfoViewSaveListener)} to set the document and listeners on an already added dialog.
 *
 * A {@link PdfDocument} and optional listeners can be registered to this dialog at any time.
 */
public class DocumentInfoDialog extends DialogFragment implements Toolbar.OnMenuItemClickListener,
        OnDocumentInfoViewModeChangeListener,
        OnDocumentInfoViewSaveListener {

    /**
     * Single tag under which the dialog is added. Both show and restoreIfAdded look it up by this
     * tag, so they find the same instance.
     */
    private final static String DOCUMENT_INFO_DIALOG_TAG = "PSPDFKit.DocumentInfoDialog";
    /**
     * Bundle key for the editing flag written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private final static String ARG_IS_IN_EDITABLE_MODE = "DocumentInfoDialog.IsInEditableMode";

    /**
     * Shows {@link DocumentInfoDialog} with the given document and listeners.
     * Reuses an existing dialog if found.
     *
     * @param fragmentManager The fragment manager.
     * @param document document to use for the dialog.
     * @param onDocumentInfoViewModeChangeListener Connect to listen for mode changes (see {@link PdfDocumentInfoView#setOnDocumentInfoViewModeChangeListener(OnDocumentInfoViewModeChangeListener)}).
     * @param onDocumentInfoViewSaveListener Connect to listen for document changes (see {@link PdfDocumentInfoView#setOnDocumentInfoViewSaveListener(OnDocumentInfoViewSaveListener)}).
     */
    public static void show(@NonNull FragmentManager fragmentManager, @NonNull PdfDocument document,
                            @Nullable OnDocumentInfoViewModeChangeListener onDocumentInfoViewModeChangeListener,
                            @Nullable OnDocumentInfoViewSaveListener onDocumentInfoViewSaveListener) {
        // Reuse a dialog already registered under the tag so its current state is kept.
        DocumentInfoDialog dialog = (DocumentInfoDialog) fragmentManager.findFragmentByTag(DOCUMENT_INFO_DIALOG_TAG);
        if (dialog == null) {
            dialog = new DocumentInfoDialog();
        }
        // Listeners go in before setDocument, because setDocument may re-enter editing mode, and
        // that already calls the mode listener.
        dialog.setOnDocumentInfoViewModeChangeListener(onDocumentInfoViewModeChangeListener);
        dialog.setOnDocumentInfoViewSaveListener(onDocumentInfoViewSaveListener);
        dialog.setDocument(document);
        if (!dialog.isAdded()) {
            dialog.show(fragmentManager, DOCUMENT_INFO_DIALOG_TAG);
        }
    }

    /**
     * Helper method to restore the (potentially) existing dialog from the fragment manager.
     * Can be used to register listeners after an orientation change to an existing dialog.
     *
     * @param fragmentManager The fragment manager.
     * @param document document to use for the dialog.
     * @param onDocumentInfoViewModeChangeListener Connect to listen for mode changes.
     * @param onDocumentInfoViewSaveListener Connect to listen for document changes.
     */
    public static void restoreIfAdded(@NonNull FragmentManager fragmentManager, @NonNull PdfDocument document,
                                      @Nullable OnDocumentInfoViewModeChangeListener onDocumentInfoViewModeChangeListener,
                                      @Nullable OnDocumentInfoViewSaveListener onDocumentInfoViewSaveListener) {
        DocumentInfoDialog dialog = (DocumentInfoDialog) fragmentManager.findFragmentByTag(DOCUMENT_INFO_DIALOG_TAG);
        // Only an attached dialog gets the new document and listeners. Otherwise nothing happens
        // and nothing is shown.
        if (dialog != null && dialog.isAdded()) {
            // Reset listeners to the given, potentially new listeners and the document.
            dialog.setOnDocumentInfoViewModeChangeListener(onDocumentInfoViewModeChangeListener);
            dialog.setOnDocumentInfoViewSaveListener(onDocumentInfoViewSaveListener);
            dialog.setDocument(document);
        }
    }

    /**
     * Editing state restored from the saved bundle. setDocument uses it to re-enter editing mode
     * instead of showing the default toolbar items.
     */
    private boolean wasInEditMode = false;
    private PdfDocumentInfoView documentInfoView;
    private DocumentInfoToolbar toolbar;
    private OnDocumentInfoViewModeChangeListener onDocumentInfoViewModeChangeListener;
    private OnDocumentInfoViewSaveListener onDocumentInfoViewSaveListener;
    private PdfDocument pdfDocument;

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use full screen (panel_fullscreen) style on phones, and a normal dialog on tablets.
        if (DeviceUtils.isTablet(getContext())) {
            setStyle(STYLE_NO_TITLE, R.style.pspdf__Dialog_Light);
        } else {
            setStyle(STYLE_NO_FRAME, R.style.pspdf__Dialog_Light_Panel_FullScreen);
        }

        // setStyle must run before super.onCreateDialog, because the dialog picks up its theme
        // when it is created.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Back closes the dialog directly and is consumed, so it is not passed on.
                if (i == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live view state, which is false if the view was never created.
        outState.putBoolean(ARG_IS_IN_EDITABLE_MODE, isInEditingMode());
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Create a new layout, that contains the toolbar and the document info view.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        toolbar = new DocumentInfoToolbar(getContext(), new DocumentInfoToolbarStyle(getContext()));
        toolbar.setId(R.id.pspdf__document_info_dialog_toolbar);
        toolbar.setTitle(getContext().getString(R.string.pspdf__document_info));
        toolbar.inflateMenu(R.menu.pspdf__menu_document_info_toolbar);
        ViewCompat.setElevation(toolbar, DrawableResolver.convertDimension(getContext(), getResources().getDimension(R.dimen.pspdf__document_info_dialog_toolbar_elevation)));
        toolbar.setNavigationIcon(R.drawable.pspdf__ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Needs getDialog() to be non-null. DialogFragment creates the dialog before it asks for
        // the content view.
        toolbar.setStatusBarColorMatchingTheToolbarBackground(getDialog().getWindow());
        toolbar.setOnMenuItemClickListener(this);
        linearLayout.addView(toolbar);

        documentInfoView = new PdfDocumentInfoView(getContext());
        // A missing bundle or key means start in the default mode.
        wasInEditMode = savedInstanceState != null ? savedInstanceState.getBoolean(ARG_IS_IN_EDITABLE_MODE, false) : false;
        // The saved flag is read first, so it takes effect on the setDocument call below or on a
        // later one, for example from restoreIfAdded.
        if (pdfDocument != null) {
            setDocument(pdfDocument);
        }
        linearLayout.addView(documentInfoView);

        return linearLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        // Phones keep the full-screen panel style from onCreateDialog, and only tablets get an
        // explicit size.
        if (dialog != null && dialog.getWindow() != null && DeviceUtils.isTablet(getActivity())) {
            // On tablets, size the dialog relative to the screen instead of filling it.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            final int screenHeight = dm.heightPixels;
            final int screenWidth = dm.widthPixels;
            final int dialogWidth;
            final int dialogHeight;
            // Square screens take the landscape branch. For example, 1200x1920 portrait gives
            // 1020x1344, and 1920x1200 landscape gives 960x1020.
            if (screenHeight > screenWidth) {
                // Portrait.
                dialogWidth = (int) (screenWidth * 0.85);
                dialogHeight = (int) (screenHeight * 0.7);
            } else {
                // Landscape.
                dialogWidth = (int) (screenWidth * 0.5);
                dialogHeight = (int) (screenHeight * 0.85);
            }
            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

    /**
     * Sets the {@link PdfDocument} to display. Can be called before views are created.
     *
     * @param pdfDocument the pdf document to use.
     */
    public void setDocument(@Nullable PdfDocument pdfDocument) {
        // Kept so onCreateView can apply it if the view does not exist yet.
        this.pdfDocument = pdfDocument;
        if (documentInfoView != null) {
            // The view reports mode changes to this dialog first. The dialog switches the toolbar
            // items and forwards to the outside listeners.
            documentInfoView.setOnDocumentInfoViewModeChangeListener(this);
            documentInfoView.setOnDocumentInfoViewSaveListener(this);
            documentInfoView.setDocument(pdfDocument);
            // Entering editing mode here runs through onDocumentInfoViewEditingModeEnter, which
            // shows the edit toolbar items.
            if (wasInEditMode) {
                documentInfoView.enterEditingMode();
            } else {
                showDefaultModeToolbarItems();
            }
        }
    }

    /**
     * Tries to enter editing mode.
     *
     * @see PdfDocumentInfoView#enterEditingMode()
     */
    public void enterEditingMode() {
        if (documentInfoView != null) {
            documentInfoView.enterEditingMode();
        }
    }

    /**
     * Tries to exit editing mode.
     *
     * @see PdfDocumentInfoView#exitEditingMode()
     */
    public void exitEditingMode() {
        if (documentInfoView != null) {
            documentInfoView.exitEditingMode();
        }
    }

    /**
     * Returns true if the {@link DocumentInfoDialog} is in edit mode.
     *
     * @return If the {@link DocumentInfoDialog} is in edit mode.
     */
    public boolean isInEditingMode() {
        // False while no view exists.
        return documentInfoView != null && documentInfoView.isInEditingMode();
    }

    private void setOnDocumentInfoViewModeChangeListener(@Nullable OnDocumentInfoViewModeChangeListener listener) {
        this.onDocumentInfoViewModeChangeListener = listener;
    }

    private void setOnDocumentInfoViewSaveListener(@Nullable OnDocumentInfoViewSaveListener listener) {
        this.onDocumentInfoViewSaveListener = listener;
    }

    // Forward the listeners and add the toolbar API.
    // Internal listener events.

    @Override
    public boolean onDocumentInfoViewEditingModeEnter() {
        // Returns true only when the outside listener handles the change itself. The view then
        // does not switch and the toolbar is left as it is. With no listener, or a false result,
        // the edit items are shown and the view proceeds.
        boolean result = true;
        if (onDocumentInfoViewModeChangeListener == null || !onDocumentInfoViewModeChangeListener.onDocumentInfoViewEditingModeEnter()) {
            result = false;
            showEditModeToolbarItems();
        }
        return result;
    }

    @Override
    public boolean onDocumentInfoViewEditingModeExit() {
        boolean result = true;
        // Same rule as entering: a true from the outside listener makes the view skip applying
        // items, saving and leaving editing mode, and the toolbar is not reset.
        if (onDocumentInfoViewModeChangeListener == null || !onDocumentInfoViewModeChangeListener.onDocumentInfoViewEditingModeExit()) {
            result = false;
            showDefaultModeToolbarItems();
        }
        return result;
    }

    private void showDefaultModeToolbarItems() {
        // No-op before onCreateView has built the toolbar.
        if (toolbar != null) {
            toolbar.setMenuItemVisible(R.id.pspdf__document_info_edit, true);
            toolbar.setMenuItemVisible(R.id.pspdf__document_info_done, false);
        }
    }

    private void showEditModeToolbarItems() {
        if (toolbar != null) {
            toolbar.setMenuItemVisible(R.id.pspdf__document_info_edit, false);
            toolbar.setMenuItemVisible(R.id.pspdf__document_info_done, true);
        }
    }

    // Forward data events.

    @Override
    public void onDocumentInfoChangesSaved(@NonNull PdfDocument document) {
        // Saves are only forwarded. With no listener they pass without effect.
        if (onDocumentInfoViewSaveListener != null) {
            onDocumentInfoViewSaveListener.onDocumentInfoChangesSaved(document);
        }
    }

    // Forward the Toolbar listeners.

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Both items go through the view, so the mode listeners and toolbar switching run the same
        // way as for programmatic calls. The click is consumed even when no view exists yet.
        if (menuItem.getItemId() == R.id.pspdf__document_info_edit) {
            if (documentInfoView != null) {
                documentInfoView.enterEditingMode();
            }
            return true;
        } else if (menuItem.getItemId() == R.id.pspdf__document_info_done) {
            if (documentInfoView != null) {
                documentInfoView.exitEditingMode();
            }
            return true;
        }
        return false;
    }

}
