/*
 * Stand-in for the PDF SDK's page rendering: a plain view of one page of a PdfFragment's document.
 * It draws the page as a white sheet fitted to the view, each character of the page text where it
 * stands, the annotations as coloured marks, the text selection and the selected annotation, the
 * page number and, when scrollbars are enabled, a bar for the position in the document. Touches go
 * back to the fragment: taps, long presses and flings that turn the page.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PdfFragment;

import java.util.List;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public final class PageView extends View {

    private static final int MARGIN = 16;

    @NonNull private final PdfFragment fragment;
    @NonNull private final PdfConfiguration configuration;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The page's media box, and its scale and offset in the view, as last drawn. */
    private RectF pageBox;
    private float scale, offsetX, offsetY;

    public PageView(@NonNull Context context, @NonNull PdfFragment fragment, @NonNull PdfConfiguration configuration) {
        super(context);
        this.fragment = fragment;
        this.configuration = configuration;
        setBackgroundColor(Color.LTGRAY);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                PageView.this.fragment.onTap(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                PageView.this.fragment.onLongPress(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                final float v = PageView.this.configuration.getScrollDirection() == PageScrollDirection.VERTICAL ? velocityY : velocityX;
                PageView.this.fragment.setPageIndex(PageView.this.fragment.getPageIndex() + (v < 0 ? 1 : -1));
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    /** Lays the shown page out in the view: fitted, centred, below a margin. */
    private boolean layoutPage() {
        final PdfDocument document = fragment.getDocument();
        if (document == null || getWidth() <= 2 * MARGIN || getHeight() <= 2 * MARGIN) {
            return false;
        }
        pageBox = document.getPageBox(fragment.getPageIndex(), PdfBox.MEDIA_BOX);
        final float w = pageBox.right - pageBox.left;
        final float h = pageBox.top - pageBox.bottom;
        scale = Math.min((getWidth() - 2 * MARGIN) / w, (getHeight() - 2 * MARGIN) / h);
        offsetX = (getWidth() - w * scale) / 2;
        offsetY = MARGIN;
        return true;
    }

    /** Turns a view point into PDF coordinates of the shown page, in place; false when off the page. */
    public boolean viewToPdf(@NonNull PointF point) {
        if (!layoutPage()) {
            return false;
        }
        point.set(pageBox.left + (point.x - offsetX) / scale, pageBox.top - (point.y - offsetY) / scale);
        return point.x >= pageBox.left && point.x <= pageBox.right && point.y >= pageBox.bottom && point.y <= pageBox.top;
    }

    private RectF toView(RectF r) {
        return new RectF(offsetX + (r.left - pageBox.left) * scale, offsetY + (pageBox.top - r.top) * scale,
                offsetX + (r.right - pageBox.left) * scale, offsetY + (pageBox.top - r.bottom) * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final PdfDocument document = fragment.getDocument();
        paint.setStyle(Paint.Style.FILL);
        if (document == null) {
            if (fragment.getLoadError() != null) {
                paint.setColor(Color.BLACK);
                paint.setTextSize(16 * getResources().getDisplayMetrics().density);
                canvas.drawText("This document can't be opened: " + fragment.getLoadError().getMessage(), MARGIN, 3 * MARGIN, paint);
            }
            return;
        }
        if (!layoutPage()) {
            return;
        }
        final int page = fragment.getPageIndex();
        paint.setColor(Color.WHITE);
        canvas.drawRect(toView(pageBox), paint);

        // Marks under the text: highlights and the selection.
        for (Annotation a : document.getAnnotationProvider().getAnnotations(page)) {
            if (a instanceof TextMarkupAnnotation) {
                paint.setColor(a.getColor() | 0xFF000000);
                paint.setAlpha(a.getType() == com.pspdfkit.annotations.AnnotationType.HIGHLIGHT ? 0x80 : 0xFF);
                for (RectF r : ((TextMarkupAnnotation) a).getRects()) {
                    final RectF v = toView(r);
                    switch (a.getType()) {
                        case HIGHLIGHT: canvas.drawRect(v, paint); break;
                        case UNDERLINE: canvas.drawRect(v.left, v.bottom - 2, v.right, v.bottom, paint); break;
                        default: canvas.drawRect(v.left, v.centerY() - 1, v.right, v.centerY() + 1, paint); break;
                    }
                }
            }
        }
        final TextSelection selection = fragment.getTextSelection();
        if (selection != null && selection.pageIndex == page) {
            paint.setColor(0x603F51B5);
            for (RectF r : selection.textBlocks) {
                canvas.drawRect(toView(r), paint);
            }
        }

        // The text, each character in its box.
        final PageText text = document.getInternal().getPageText(page);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < text.text.length(); i++) {
            final RectF box = text.getBox(i);
            if (box != null) {
                final RectF v = toView(box);
                paint.setTextSize(Math.max(1, v.height()));
                canvas.drawText(text.text, i, i + 1, v.left, v.top + 0.8f * v.height(), paint);
            }
        }

        // Notes and ink over the text.
        for (Annotation a : document.getAnnotationProvider().getAnnotations(page)) {
            paint.setColor(a.getColor() | 0xFF000000);
            paint.setAlpha((int) (255 * a.getAlpha()));
            if (a instanceof InkAnnotation) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Math.max(1, ((InkAnnotation) a).getLineWidth() * scale));
                for (List<PointF> line : ((InkAnnotation) a).getLines()) {
                    for (int i = 1; i < line.size(); i++) {
                        final RectF from = toView(new RectF(line.get(i - 1).x, line.get(i - 1).y, line.get(i - 1).x, line.get(i - 1).y));
                        final RectF to = toView(new RectF(line.get(i).x, line.get(i).y, line.get(i).x, line.get(i).y));
                        canvas.drawLine(from.left, from.top, to.left, to.top, paint);
                    }
                }
                paint.setStyle(Paint.Style.FILL);
            } else if (!(a instanceof TextMarkupAnnotation)) {
                canvas.drawRect(toView(a.getBoundingBox()), paint);
            }
        }
        final Annotation selected = fragment.getSelectedAnnotation();
        if (selected != null && selected.getPageIndex() == page) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(0xFF3F51B5);
            canvas.drawRect(toView(selected.getBoundingBox()), paint);
            paint.setStyle(Paint.Style.FILL);
        }

        // The page number, and the position bar.
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        final String label = String.format(Locale.getDefault(), "%d / %d", page + 1, document.getPageCount());
        canvas.drawText(label, (getWidth() - paint.measureText(label)) / 2, getHeight() - MARGIN / 2f, paint);
        if (configuration.isScrollbarsEnabled()) {
            final float part = 1f / document.getPageCount();
            if (configuration.getScrollDirection() == PageScrollDirection.VERTICAL) {
                canvas.drawRect(getWidth() - 6, getHeight() * part * page, getWidth() - 2, getHeight() * part * (page + 1), paint);
            } else {
                canvas.drawRect(getWidth() * part * page, getHeight() - 6, getWidth() * part * (page + 1), getHeight() - 2, paint);
            }
        }
    }
}
