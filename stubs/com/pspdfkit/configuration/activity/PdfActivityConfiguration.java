/*
 * Stand-in for the PDF SDK: which parts of a PDF activity's menu are on, with the configuration
 * of its fragment.
 */
package com.pspdfkit.configuration.activity;

import android.support.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;

/**
 * The stub takes every setting in one ten-argument constructor and keeps only these menu switches
 * with the fragment configuration; the SDK's PdfActivityConfiguration carries many more options,
 * such as thumbnail bar and user interface settings.
 */
public final class PdfActivityConfiguration {

    @NonNull private final PdfConfiguration configuration;
    private final boolean documentInfoViewEnabled;
    private final boolean outlineEnabled;
    private final boolean annotationListEnabled;
    private final boolean bookmarkListEnabled;
    private final boolean searchEnabled;
    private final int searchType;
    private final boolean settingsItemEnabled;
    private final boolean shareEnabled;
    private final boolean thumbnailGridEnabled;

    public PdfActivityConfiguration(@NonNull PdfConfiguration configuration, boolean documentInfoViewEnabled,
                                    boolean outlineEnabled, boolean annotationListEnabled, boolean bookmarkListEnabled,
                                    boolean searchEnabled, int searchType, boolean settingsItemEnabled,
                                    boolean shareEnabled, boolean thumbnailGridEnabled) {
        this.configuration = configuration;
        this.documentInfoViewEnabled = documentInfoViewEnabled;
        this.outlineEnabled = outlineEnabled;
        this.annotationListEnabled = annotationListEnabled;
        this.bookmarkListEnabled = bookmarkListEnabled;
        this.searchEnabled = searchEnabled;
        this.searchType = searchType;
        this.settingsItemEnabled = settingsItemEnabled;
        this.shareEnabled = shareEnabled;
        this.thumbnailGridEnabled = thumbnailGridEnabled;
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isDocumentInfoViewEnabled() {
        return documentInfoViewEnabled;
    }

    public boolean isOutlineEnabled() {
        return outlineEnabled;
    }

    public boolean isAnnotationListEnabled() {
        return annotationListEnabled;
    }

    public boolean isBookmarkListEnabled() {
        return bookmarkListEnabled;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    /** How search is shown: 0 in a panel, 1 inline in the toolbar. */
    public int getSearchType() {
        return searchType;
    }

    public boolean isSettingsItemEnabled() {
        return settingsItemEnabled;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public boolean isThumbnailGridEnabled() {
        return thumbnailGridEnabled;
    }
}
