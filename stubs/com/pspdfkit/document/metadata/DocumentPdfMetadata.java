/*
 * Stand-in for the PDF SDK: the document information dictionary of a PDF (/Info). Keywords are
 * one string in the file; here they are the parts between commas. Setters mark the metadata as
 * changed until the document is saved.
 */
package com.pspdfkit.document.metadata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.PdfFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DocumentPdfMetadata {

    private static final Pattern DATE = Pattern.compile(
            "D?:?(\\d{4})(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?([Zz+-])?(\\d{2})?'?(\\d{2})?'?");

    @Nullable private String title;
    @Nullable private String author;
    @Nullable private String subject;
    @Nullable private String keywords;
    @Nullable private final String creator;
    @Nullable private final String producer;
    @Nullable private final Date creationDate;
    @Nullable private final Date modificationDate;
    private boolean modified;

    public DocumentPdfMetadata(@Nullable Map<String, Object> info, @NonNull PdfFile file) {
        title = text(info, "Title", file);
        author = text(info, "Author", file);
        subject = text(info, "Subject", file);
        keywords = text(info, "Keywords", file);
        creator = text(info, "Creator", file);
        producer = text(info, "Producer", file);
        creationDate = date(text(info, "CreationDate", file));
        modificationDate = date(text(info, "ModDate", file));
    }

    @Nullable
    private static String text(@Nullable Map<String, Object> info, String key, PdfFile file) {
        return info == null ? null : PdfFile.textString(file.resolve(info.get(key)));
    }

    /** Reads a PDF date, "D:YYYYMMDDHHmmSSOHH'mm'", of which all but the year may be left out. */
    @Nullable
    private static Date date(@Nullable String s) {
        if (s == null) return null;
        final Matcher m = DATE.matcher(s.trim());
        if (!m.lookingAt()) return null;
        final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Integer.parseInt(m.group(1)), part(m, 2, 1) - 1, part(m, 3, 1), part(m, 4, 0), part(m, 5, 0), part(m, 6, 0));
        if (m.group(7) != null && !m.group(7).equalsIgnoreCase("Z")) {
            final int offset = (part(m, 8, 0) * 60 + part(m, 9, 0)) * 60000;
            c.add(Calendar.MILLISECOND, m.group(7).equals("+") ? -offset : offset);
        }
        return c.getTime();
    }

    private static int part(Matcher m, int group, int absent) {
        return m.group(group) == null ? absent : Integer.parseInt(m.group(group));
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        modified = true;
    }

    @Nullable
    public String getAuthor() {
        return author;
    }

    public void setAuthor(@Nullable String author) {
        this.author = author;
        modified = true;
    }

    @Nullable
    public String getSubject() {
        return subject;
    }

    public void setSubject(@Nullable String subject) {
        this.subject = subject;
        modified = true;
    }

    /** The keywords, or null when the document has none. */
    @Nullable
    public List<String> getKeywords() {
        if (keywords == null) return null;
        final List<String> list = new ArrayList<>();
        for (String k : keywords.split(",")) {
            if (!k.trim().isEmpty()) list.add(k.trim());
        }
        return list;
    }

    public void setKeywords(@Nullable List<String> keywords) {
        this.keywords = keywords == null ? null : android.text.TextUtils.join(", ", keywords);
        modified = true;
    }

    @Nullable
    public String getCreator() {
        return creator;
    }

    @Nullable
    public String getProducer() {
        return producer;
    }

    @Nullable
    public Date getCreationDate() {
        return creationDate;
    }

    @Nullable
    public Date getModificationDate() {
        return modificationDate;
    }

    /** Whether a setter ran since the document was opened or last saved to its file. */
    public boolean isModified() {
        return modified;
    }

    /** Marks the values as written to the document's file. */
    public void markSaved() {
        modified = false;
    }

    /** The keywords as the one string the file holds. */
    @Nullable
    public String getKeywordsString() {
        return keywords;
    }
}
