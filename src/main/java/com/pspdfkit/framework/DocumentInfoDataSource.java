/*
 * Turns a PdfDocument's metadata into the sections shown by the document info view, and writes
 * user edits back into that metadata. getSections builds three sections in a fixed order: content
 * (title, author, subject, keywords), changes (dates, creator, producer) and size (page count,
 * plus file size when the document has a file URI). applyChange copies one edited item into the
 * document's PdfMetadata according to the item's type. saveChanges is the step that writes the
 * document, through saveIfModified; it runs off the main thread and tells documentInfoSaveListener
 * when a save took place.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.Formatter;

import com.pspdfkit.R;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.metadata.DocumentPdfMetadata;
import com.pspdfkit.framework.DocumentInfoContracts.DocumentInfoModel;
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * This class uses the metadata found in the given PDF file as the data source for DocumentInfoView.
 */
public final class DocumentInfoDataSource implements DocumentInfoModel {

    /**
     * Used to load the label strings, to format the file size and to pick the locale used for
     * dates.
     */
    @NonNull
    private final Context context;
    @NonNull
    final PdfDocument document;
    /**
     * This listener is called on the main thread, and only when saveIfModified returns true.
     */
    @Nullable
    public OnDocumentInfoViewSaveListener documentInfoSaveListener;

    /**
     * No metadata is read here. getSections reads it on every call, so each call reflects the
     * metadata's current values, including earlier applyChange edits.
     */
    public DocumentInfoDataSource(@NonNull final Context context, @NonNull final PdfDocument document) {
        this.context = context;
        this.document = document;

    }

    /**
     * Each call builds new item and section lists. The last DocumentInfoItem argument is true for
     * exactly the four types that applyChange writes back, and false for every other row.
     */
    @NonNull
    @Override
    public List<DocumentInfoSection> getSections() {
        final List<DocumentInfoItem> contentItems = new ArrayList<>();
        // Objects.toString with "" turns missing metadata into an empty string, so an item value
        // is never null.
        contentItems.add(new DocumentInfoItem(DocumentInfoItem.Type.TITLE, context.getString(R.string.pspdf__document_info_title), Objects.toString(document.getPdfMetadata().getTitle(), ""), true));
        contentItems.add(new DocumentInfoItem(DocumentInfoItem.Type.AUTHOR, context.getString(R.string.pspdf__document_info_author), Objects.toString(document.getPdfMetadata().getAuthor(), ""), true));
        contentItems.add(new DocumentInfoItem(DocumentInfoItem.Type.SUBJECT, context.getString(R.string.pspdf__document_info_subject), Objects.toString(document.getPdfMetadata().getSubject(), ""), true));

        // Joins the keywords with ", ". For example, ["pdf", "forms", "tax"] becomes "pdf, forms,
        // tax", and a null or empty list becomes "". applyChange splits on the same separator.
        final StringBuilder keywords = new StringBuilder();
        final List<String> keywordList = document.getPdfMetadata().getKeywords();
        if (keywordList != null) {
            for (int i = 0; i < keywordList.size(); i++) {
                keywords.append(keywordList.get(i));
                if (i < keywordList.size() - 1) {
                    keywords.append(", ");
                }
            }
        }
        contentItems.add(new DocumentInfoItem(DocumentInfoItem.Type.KEYWORDS, context.getString(R.string.pspdf__document_info_keywords), keywords.toString(), true));

        final DocumentInfoSection content = new DocumentInfoSection(context.getString(R.string.pspdf__document_info_content), R.drawable.pspdf__ic_outline, contentItems);

        final List<DocumentInfoItem> changeItems = new ArrayList<>();
        // The date rows go through formatDate, so a missing date shows as "".
        changeItems.add(new DocumentInfoItem(DocumentInfoItem.Type.CREATION_DATE, context.getString(R.string.pspdf__document_info_creation_date), formatDate(document.getPdfMetadata().getCreationDate()), false));
        changeItems.add(new DocumentInfoItem(DocumentInfoItem.Type.MOD_DATE, context.getString(R.string.pspdf__document_info_mod_date), formatDate(document.getPdfMetadata().getModificationDate()), false));
        changeItems.add(new DocumentInfoItem(DocumentInfoItem.Type.CREATOR, context.getString(R.string.pspdf__document_info_content_creator), Objects.toString(document.getPdfMetadata().getCreator(), ""), false));
        changeItems.add(new DocumentInfoItem(DocumentInfoItem.Type.PRODUCER, context.getString(R.string.pspdf__document_info_producer), Objects.toString(document.getPdfMetadata().getProducer(), ""), false));

        final DocumentInfoSection changes = new DocumentInfoSection(context.getString(R.string.pspdf__document_info_changes), R.drawable.pspdf__ic_info, changeItems);

        final List<DocumentInfoItem> sizeItems = new ArrayList<>();
        sizeItems.add(new DocumentInfoItem(DocumentInfoItem.Type.PAGES, context.getString(R.string.pspdf__document_info_number_pf_pages), Objects.toString(document.getPageCount()), false));

        // The file size is only shown if the document has a file URI.
        final Uri fileUri = document.getDocumentSource().getFileUri();
        if (fileUri != null) {
            try {
                final URI uri = new URI(fileUri.toString());

                // File.length returns 0 when the file does not exist, so the size row is still
                // added in that case.
                final long fileSize = new File(uri).length();
                sizeItems.add(new DocumentInfoItem(DocumentInfoItem.Type.FILE_SIZE, context.getString(R.string.pspdf__document_info_file_size), Objects.toString(Formatter.formatFileSize(context, fileSize), ""), false));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        final DocumentInfoSection size = new DocumentInfoSection(context.getString(R.string.pspdf__size), R.drawable.pspdf__ic_size, sizeItems);

        // The sections are returned in a fixed order: content, then changes, then size.
        final List<DocumentInfoSection> items = new ArrayList<>();
        items.add(content);
        items.add(changes);
        items.add(size);
        return items;
    }

    @Override
    public void applyChange(@NonNull DocumentInfoItem item) {
        final DocumentPdfMetadata metadata = document.getPdfMetadata();
        switch (item.type) {
            case TITLE:
                metadata.setTitle(item.value);
                break;
            case AUTHOR:
                metadata.setAuthor(item.value);
                break;
            case SUBJECT:
                metadata.setSubject(item.value);
                break;
            case KEYWORDS:
                metadata.setKeywords(Arrays.asList(item.value.split(",\\s")));
                break;
            default:
                break;
        }
    }

    @Override
    public void saveChanges() {
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return document.saveIfModified();
            }
        }).subscribeOn(document.getInternal().getScheduler(5))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (documentInfoSaveListener != null && aBoolean) {
                    documentInfoSaveListener.onDocumentInfoChangesSaved(document);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    @NonNull
    private String formatDate(@Nullable final Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, context.getResources().getConfiguration().locale).format(date);
    }
}
