/*
 * Stand-in for the PDF SDK: the annotations of one document, kept in memory. Adding, changing and
 * removing one is reported to the registered listeners right away, on the calling thread.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;

public class AnnotationProvider {

    public interface OnAnnotationUpdatedListener {
        void onAnnotationCreated(@NonNull Annotation annotation);

        void onAnnotationUpdated(@NonNull Annotation annotation);

        void onAnnotationRemoved(@NonNull Annotation annotation);
    }

    @NonNull private final PdfDocument document;
    private final List<Annotation> annotations = new ArrayList<>();
    private final List<OnAnnotationUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    private int nextObjectNumber;

    /**
     * @param firstObjectNumber the first PDF object number free for annotations in the document's
     *                          file
     */
    public AnnotationProvider(@NonNull PdfDocument document, int firstObjectNumber) {
        this.document = document;
        this.nextObjectNumber = firstObjectNumber;
    }

    public void addOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** Puts the annotation on its page. It may be on one document only, once. */
    public void addAnnotationToPage(@NonNull Annotation annotation) {
        if (annotation.provider != null) {
            throw new IllegalStateException("The annotation is already on a page");
        }
        if (annotation.getPageIndex() < 0 || annotation.getPageIndex() >= document.getPageCount()) {
            throw new IllegalArgumentException("No page " + annotation.getPageIndex() + " in the document");
        }
        synchronized (annotations) {
            annotations.add(annotation);
        }
        annotation.provider = this;
        annotation.objectNumber = nextObjectNumber++;
        for (OnAnnotationUpdatedListener l : listeners) {
            l.onAnnotationCreated(annotation);
        }
    }

    public void removeAnnotationFromPage(@NonNull Annotation annotation) {
        final boolean removed;
        synchronized (annotations) {
            removed = annotations.remove(annotation);
        }
        if (removed) {
            annotation.provider = null;
            for (OnAnnotationUpdatedListener l : listeners) {
                l.onAnnotationRemoved(annotation);
            }
        }
    }

    /** The annotations of the given types, in the order they were added. */
    @NonNull
    public Observable<Annotation> getAllAnnotationsOfType(@NonNull EnumSet<AnnotationType> types) {
        final List<Annotation> found = new ArrayList<>();
        synchronized (annotations) {
            for (Annotation a : annotations) {
                if (types.contains(a.getType())) {
                    found.add(a);
                }
            }
        }
        return Observable.fromIterable(found);
    }

    /** The annotations of one page, in the order they were added. */
    @NonNull
    public List<Annotation> getAnnotations(int pageIndex) {
        final List<Annotation> found = new ArrayList<>();
        synchronized (annotations) {
            for (Annotation a : annotations) {
                if (a.getPageIndex() == pageIndex) {
                    found.add(a);
                }
            }
        }
        return found;
    }

    void notifyUpdated(@NonNull Annotation annotation) {
        for (OnAnnotationUpdatedListener l : listeners) {
            l.onAnnotationUpdated(annotation);
        }
    }

    @NonNull
    String getTextIn(int pageIndex, @NonNull List<RectF> rects) {
        return document.getInternal().getPageText(pageIndex).textIn(rects);
    }
}
