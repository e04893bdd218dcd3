/*
 * Stand-in for the PDF SDK: how a PdfFragment shows and edits its document.
 */
package com.pspdfkit.configuration;

import android.support.annotation.NonNull;

import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stub keeps only five settings (annotation editing, allowed tools, scroll direction,
 * scrollbars and autosave); the SDK's PdfConfiguration and its Builder carry many more, such as
 * zoom, page fitting and layout options. Code that needs any other setting can't express it
 * against this stub.
 */
public final class PdfConfiguration implements Serializable {

    private final boolean annotationEditingEnabled;
    @NonNull private final ArrayList<AnnotationTool> enabledAnnotationTools;
    @NonNull private final PageScrollDirection scrollDirection;
    private final boolean scrollbarsEnabled;
    private final boolean autosaveEnabled;

    private PdfConfiguration(Builder b) {
        annotationEditingEnabled = b.annotationEditingEnabled;
        enabledAnnotationTools = new ArrayList<>(b.enabledAnnotationTools);
        scrollDirection = b.scrollDirection;
        scrollbarsEnabled = b.scrollbarsEnabled;
        autosaveEnabled = b.autosaveEnabled;
    }

    public boolean isAnnotationEditingEnabled() {
        return annotationEditingEnabled;
    }

    /** The tools that may edit annotations; all of them when the list is empty. */
    @NonNull
    public List<AnnotationTool> getEnabledAnnotationTools() {
        return enabledAnnotationTools;
    }

    @NonNull
    public PageScrollDirection getScrollDirection() {
        return scrollDirection;
    }

    public boolean isScrollbarsEnabled() {
        return scrollbarsEnabled;
    }

    public boolean isAutosaveEnabled() {
        return autosaveEnabled;
    }

    public static final class Builder {
        private boolean annotationEditingEnabled;
        private List<AnnotationTool> enabledAnnotationTools = new ArrayList<>();
        private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
        private boolean scrollbarsEnabled;
        private boolean autosaveEnabled = true;

        @NonNull
        public Builder enableAnnotationEditing() {
            annotationEditingEnabled = true;
            return this;
        }

        @NonNull
        public Builder enabledAnnotationTools(@NonNull List<AnnotationTool> tools) {
            enabledAnnotationTools = new ArrayList<>(tools);
            return this;
        }

        @NonNull
        public Builder scrollDirection(@NonNull PageScrollDirection direction) {
            scrollDirection = direction;
            return this;
        }

        @NonNull
        public Builder scrollbarsEnabled(boolean enabled) {
            scrollbarsEnabled = enabled;
            return this;
        }

        @NonNull
        public Builder autosaveEnabled(boolean enabled) {
            autosaveEnabled = enabled;
            return this;
        }

        @NonNull
        public PdfConfiguration build() {
            return new PdfConfiguration(this);
        }
    }
}
