/*
 * Stand-in for the PDF SDK: an annotation on a page. It lives in memory; once added to a
 * document's AnnotationProvider every change to it is reported to that provider's listeners.
 * Colours are ARGB ints; rects are in PDF coordinates (top above bottom).
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

public abstract class Annotation {

    @NonNull private final AnnotationType type;
    private final int pageIndex;
    @Nullable private String name;
    @Nullable private String contents;
    @Nullable private String subject;
    @Nullable private String creator;
    @ColorInt private int color;
    private float alpha = 1f;
    @NonNull private BorderStyle borderStyle = BorderStyle.SOLID;
    @NonNull private final Date createdDate = new Date();
    @NonNull private Date modifiedDate = createdDate;

    /** Set while the annotation is on a document's page. */
    @Nullable AnnotationProvider provider;
    /** The PDF object number the annotation is written under; given when it is added to a page. */
    int objectNumber = -1;

    Annotation(@NonNull AnnotationType type, int pageIndex, @ColorInt int color) {
        this.type = type;
        this.pageIndex = pageIndex;
        // A PDF annotation's colour has no alpha (opacity is a property of its own): kept opaque.
        this.color = color | 0xFF000000;
    }

    /** Records a change and reports it, once the annotation is on a page. */
    void changed() {
        modifiedDate = new Date();
        if (provider != null) {
            provider.notifyUpdated(this);
        }
    }

    @NonNull
    public AnnotationType getType() {
        return type;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getObjectNumber() {
        return objectNumber;
    }

    /** The bounding box, in PDF coordinates. */
    @NonNull
    public abstract RectF getBoundingBox();

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
        changed();
    }

    @Nullable
    public String getContents() {
        return contents;
    }

    public void setContents(@Nullable String contents) {
        this.contents = contents;
        changed();
    }

    @Nullable
    public String getSubject() {
        return subject;
    }

    @Nullable
    public String getCreator() {
        return creator;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        // A PDF annotation's colour has no alpha (opacity is a property of its own): kept opaque.
        this.color = color | 0xFF000000;
        changed();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        changed();
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(@NonNull BorderStyle borderStyle) {
        this.borderStyle = borderStyle;
        changed();
    }

    @NonNull
    public Date getCreatedDate() {
        return createdDate;
    }

    @NonNull
    public Date getModifiedDate() {
        return modifiedDate;
    }

    /** Unions PDF rects (top above bottom). */
    @NonNull
    static RectF union(@NonNull Iterable<RectF> rects) {
        RectF u = null;
        for (RectF r : rects) {
            if (u == null) {
                u = new RectF(r);
            } else {
                u.left = Math.min(u.left, r.left);
                u.right = Math.max(u.right, r.right);
                u.top = Math.max(u.top, r.top);
                u.bottom = Math.min(u.bottom, r.bottom);
            }
        }
        return u == null ? new RectF() : u;
    }
}
