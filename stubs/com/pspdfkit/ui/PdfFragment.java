/*
 * Stand-in for the PDF SDK: the fragment that shows a PDF. It opens the file when its view is
 * created and shows one page at a time as a plain page view (framework.PageView): the page's text
 * where it stands, its annotations as coloured marks and the page number. A fling turns the page
 * in the scroll direction; a tap selects an annotation (when annotation editing is enabled for
 * its tool) or leaves the current mode; a long press goes to the long-press listener. Text
 * selection and annotation selection are its two modes.
 */
package com.pspdfkit.ui;

import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.PageView;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnDocumentLongPressListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PdfFragment extends Fragment implements AnnotationManager, TextSelectionManager,
        AnnotationSelectionController, TextSelectionController {

    private static final String ARG_URI = "PdfFragment.Uri";
    private static final String ARG_PASSWORD = "PdfFragment.Password";
    private static final String ARG_CONFIGURATION = "PdfFragment.Configuration";
    private static final String STATE_PAGE_INDEX = "PdfFragment.PageIndex";

    private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    private final List<AnnotationProvider.OnAnnotationUpdatedListener> annotationUpdatedListeners = new CopyOnWriteArrayList<>();
    private final List<OnAnnotationSelectedListener> annotationSelectedListeners = new CopyOnWriteArrayList<>();
    private final List<OnAnnotationDeselectedListener> annotationDeselectedListeners = new CopyOnWriteArrayList<>();
    private final List<OnTextSelectionChangeListener> textSelectionChangeListeners = new CopyOnWriteArrayList<>();
    private final List<OnTextSelectionModeChangeListener> textSelectionModeListeners = new CopyOnWriteArrayList<>();
    @Nullable private OnDocumentLongPressListener longPressListener;

    private PdfConfiguration configuration;
    @Nullable private PdfDocument document;
    @Nullable private Throwable loadError;
    private int pageIndex;
    @Nullable private PageView pageView;
    /** Set while in text selection mode. */
    @Nullable private TextSelection textSelection;
    /** Set while in annotation editing mode. */
    @Nullable private Annotation selectedAnnotation;

    @NonNull
    public static PdfFragment newInstance(@NonNull Uri documentUri, @Nullable String password, @NonNull PdfConfiguration configuration) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_URI, documentUri);
        args.putString(ARG_PASSWORD, password);
        args.putSerializable(ARG_CONFIGURATION, configuration);
        final PdfFragment fragment = new PdfFragment();
        fragment.setArguments(args);
        fragment.configuration = configuration;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = (PdfConfiguration) getArguments().getSerializable(ARG_CONFIGURATION);
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX, pageIndex);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageView = new PageView(inflater.getContext(), this, configuration);
        return pageView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (document == null && loadError == null) {
            load();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageView = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE_INDEX, pageIndex);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (document != null && configuration.isAutosaveEnabled()) {
            autosave(document);
        }
    }

    private void load() {
        final Uri uri = getArguments().getParcelable(ARG_URI);
        final PdfDocument doc;
        try {
            // The document is opened here synchronously, on the thread that runs onViewCreated.
            // The SDK's fragment loads the document in the background and reports onDocumentLoaded
            // once it is ready.
            doc = PdfDocument.openDocument(getContext(), uri, getArguments().getString(ARG_PASSWORD));
        } catch (IOException | RuntimeException e) {
            loadError = e;
            redraw();
            for (DocumentListener l : documentListeners) {
                l.onDocumentLoadFailed(e);
            }
            return;
        }
        document = doc;
        pageIndex = Math.max(0, Math.min(pageIndex, doc.getPageCount() - 1));
        for (AnnotationProvider.OnAnnotationUpdatedListener l : annotationUpdatedListeners) {
            doc.getAnnotationProvider().addOnAnnotationUpdatedListener(l);
        }
        doc.getAnnotationProvider().addOnAnnotationUpdatedListener(new AnnotationProvider.OnAnnotationUpdatedListener() {
            @Override
            public void onAnnotationCreated(@NonNull Annotation annotation) {
                pageUpdated(annotation.getPageIndex());
            }

            @Override
            public void onAnnotationUpdated(@NonNull Annotation annotation) {
                pageUpdated(annotation.getPageIndex());
            }

            @Override
            public void onAnnotationRemoved(@NonNull Annotation annotation) {
                if (annotation == selectedAnnotation) {
                    exitCurrentlyActiveMode();
                }
                pageUpdated(annotation.getPageIndex());
            }
        });
        redraw();
        for (DocumentListener l : documentListeners) {
            l.onDocumentLoaded(doc);
        }
    }

    private void pageUpdated(int page) {
        redraw();
        for (DocumentListener l : documentListeners) {
            l.onPageUpdated(document, page);
        }
    }

    private void autosave(@NonNull PdfDocument doc) {
        final DocumentSaveOptions options = new DocumentSaveOptions(doc.getInternal().getPassword(), doc.getPermissions(), doc.getPDFVersion());
        for (DocumentListener l : documentListeners) {
            if (!l.onDocumentSave(doc, options)) {
                for (DocumentListener l2 : documentListeners) {
                    l2.onDocumentSaveCancelled(doc);
                }
                return;
            }
        }
        try {
            if (doc.saveIfModified()) {
                for (DocumentListener l : documentListeners) {
                    l.onDocumentSaved(doc);
                }
            }
        } catch (IOException e) {
            for (DocumentListener l : documentListeners) {
                l.onDocumentSaveFailed(doc, e);
            }
        }
    }

    private void redraw() {
        if (pageView != null) {
            pageView.postInvalidate();
        }
    }

    /** The document, or null until it is loaded. */
    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    /** Why the document could not be loaded, or null. */
    @Nullable
    public Throwable getLoadError() {
        return loadError;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        setPageIndex(pageIndex, false);
    }

    /** Shows a page (kept within the document's pages once it is loaded). There is no animation. */
    public void setPageIndex(int pageIndex, boolean animated) {
        final int page = document == null ? Math.max(0, pageIndex) : Math.max(0, Math.min(pageIndex, document.getPageCount() - 1));
        if (page == this.pageIndex) {
            return;
        }
        this.pageIndex = page;
        if (document != null) {
            exitCurrentlyActiveMode();
            redraw();
            for (DocumentListener l : documentListeners) {
                l.onPageChanged(document, page);
            }
        }
    }

    @Nullable
    public TextSelection getTextSelection() {
        return textSelection;
    }

    @Nullable
    public Annotation getSelectedAnnotation() {
        return selectedAnnotation;
    }

    public void addDocumentListener(@NonNull DocumentListener listener) {
        documentListeners.add(listener);
    }

    public void setOnDocumentLongPressListener(@Nullable OnDocumentLongPressListener listener) {
        longPressListener = listener;
    }

    @Override
    public void addOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener) {
        annotationSelectedListeners.add(listener);
    }

    @Override
    public void addOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener) {
        annotationDeselectedListeners.add(listener);
    }

    @Override
    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        annotationUpdatedListeners.add(listener);
        if (document != null) {
            document.getAnnotationProvider().addOnAnnotationUpdatedListener(listener);
        }
    }

    @Override
    public void addOnTextSelectionChangeListener(@NonNull OnTextSelectionChangeListener listener) {
        textSelectionChangeListeners.add(listener);
    }

    @Override
    public void addOnTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener) {
        textSelectionModeListeners.add(listener);
    }

    /** Adds an annotation to the document's page, and selects it if asked to. */
    public void addAnnotationToPage(@NonNull Annotation annotation, boolean selectAnnotation) {
        if (document == null) {
            throw new IllegalStateException("The document is not loaded");
        }
        document.getAnnotationProvider().addAnnotationToPage(annotation);
        if (selectAnnotation) {
            selectAnnotation(annotation, false);
        }
    }

    /** Selects the text of a range on a page; the page is shown. */
    public void enterTextSelectionMode(int pageIndex, @NonNull Range range) {
        if (document == null) {
            return;
        }
        exitCurrentlyActiveMode();
        setPageIndex(pageIndex);
        final TextSelection selection = new TextSelection(this.pageIndex,
                document.getInternal().getPageText(this.pageIndex).rectsFor(range.getStartPosition(), range.getLength()));
        for (OnTextSelectionChangeListener l : textSelectionChangeListeners) {
            if (!l.onTextSelectionChange(selection, null)) {
                return;
            }
        }
        textSelection = selection;
        redraw();
        for (OnTextSelectionModeChangeListener l : textSelectionModeListeners) {
            l.onEnterTextSelectionMode(this);
        }
    }

    /** Selects an annotation of the document for editing. */
    public void enterAnnotationEditingMode(@NonNull Annotation annotation) {
        selectAnnotation(annotation, false);
    }

    /** Leaves text selection or annotation editing, clearing the selection. */
    public void exitCurrentlyActiveMode() {
        exitCurrentlyActiveMode(false);
    }

    private void exitCurrentlyActiveMode(boolean fromUser) {
        final TextSelection oldSelection = textSelection;
        if (oldSelection != null) {
            textSelection = null;
            redraw();
            for (OnTextSelectionChangeListener l : textSelectionChangeListeners) {
                l.onTextSelectionChange(null, oldSelection);
            }
            for (OnTextSelectionModeChangeListener l : textSelectionModeListeners) {
                l.onExitTextSelectionMode(this);
            }
        }
        final Annotation oldAnnotation = selectedAnnotation;
        if (oldAnnotation != null) {
            selectedAnnotation = null;
            redraw();
            for (OnAnnotationDeselectedListener l : annotationDeselectedListeners) {
                l.onAnnotationDeselected(oldAnnotation, fromUser);
            }
        }
    }

    private void selectAnnotation(@NonNull Annotation annotation, boolean fromUser) {
        if (annotation == selectedAnnotation || document == null
                || !document.getAnnotationProvider().getAnnotations(annotation.getPageIndex()).contains(annotation)) {
            return;
        }
        exitCurrentlyActiveMode(fromUser);
        for (OnAnnotationSelectedListener l : annotationSelectedListeners) {
            if (!l.onPrepareAnnotationSelection(this, annotation, fromUser)) {
                return;
            }
        }
        selectedAnnotation = annotation;
        redraw();
        for (OnAnnotationSelectedListener l : annotationSelectedListeners) {
            l.onAnnotationSelected(annotation, fromUser);
        }
    }

    /** Whether annotation editing is on for the annotation's tool. */
    private boolean isEditable(@NonNull Annotation annotation) {
        if (!configuration.isAnnotationEditingEnabled()) {
            return false;
        }
        final List<AnnotationTool> tools = configuration.getEnabledAnnotationTools();
        for (AnnotationTool tool : tools) {
            if (tool.name().equals(annotation.getType().name())) {
                return true;
            }
        }
        return tools.isEmpty();
    }

    /**
     * Turns a point of the fragment's view into PDF coordinates of the page, in place.
     *
     * @return false when the page is not laid out in the view yet
     */
    public boolean convertViewPointToPdfPoint(@NonNull PointF point, int pageIndex) {
        // The pageIndex argument is ignored. The point is converted against the single page this
        // stub shows. The SDK's fragment converts the point for the page whose index is passed.
        return pageView != null && pageView.viewToPdf(point);
    }

    // Called by the page view.

    /** A tap at a view point. */
    public void onTap(@NonNull MotionEvent event) {
        if (document == null) {
            return;
        }
        final PointF point = new PointF(event.getX(), event.getY());
        final boolean onPage = pageView != null && pageView.viewToPdf(point);
        final Annotation annotation = onPage ? annotationAt(point) : null;
        for (DocumentListener l : documentListeners) {
            if (l.onPageClick(document, pageIndex, event, onPage ? point : null, annotation)) {
                return;
            }
        }
        if (annotation != null && isEditable(annotation)) {
            selectAnnotation(annotation, true);
        } else if (textSelection != null || selectedAnnotation != null) {
            exitCurrentlyActiveMode(true);
        } else {
            for (DocumentListener l : documentListeners) {
                if (l.onDocumentClick()) {
                    return;
                }
            }
        }
    }

    /** A long press at a view point. */
    public void onLongPress(@NonNull MotionEvent event) {
        if (document == null || longPressListener == null) {
            return;
        }
        final PointF point = new PointF(event.getX(), event.getY());
        final boolean onPage = pageView != null && pageView.viewToPdf(point);
        longPressListener.onDocumentLongPress(document, pageIndex, event, onPage ? point : null, onPage ? annotationAt(point) : null);
    }

    /** The topmost annotation of the shown page under a PDF point. */
    @Nullable
    private Annotation annotationAt(@NonNull PointF point) {
        final List<Annotation> annotations = document.getAnnotationProvider().getAnnotations(pageIndex);
        for (int i = annotations.size() - 1; i >= 0; i--) {
            final RectF box = annotations.get(i).getBoundingBox();
            if (point.x >= box.left && point.x <= box.right && point.y <= box.top && point.y >= box.bottom) {
                return annotations.get(i);
            }
        }
        return null;
    }
}
