/*
 * Stand-in for the PDF SDK: an open PDF document. It reads the file itself (framework.PdfFile):
 * pages and their boxes, the document information, page text; annotations are kept in memory by
 * its AnnotationProvider. Saving writes the bytes it was opened from plus an incremental update
 * with the changed information and the annotations.
 */
package com.pspdfkit.document;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.metadata.DocumentPdfMetadata;
import com.pspdfkit.framework.InternalPdfDocument;
import com.pspdfkit.framework.PdfFile;
import com.pspdfkit.framework.PdfUpdateWriter;
import com.pspdfkit.utils.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PdfDocument {

    @NonNull private final DocumentSource documentSource;
    @NonNull private final PdfFile file;
    @NonNull private final InternalPdfDocument internal;
    @NonNull private final DocumentPdfMetadata metadata;
    @NonNull private final AnnotationProvider annotationProvider;
    /** The object number the information dictionary is written under. */
    private final int infoObjectNumber;

    /** The file's bytes as last written to the document's own file. */
    @NonNull private byte[] bytes;
    private long lastXref;
    private boolean annotationsModified;
    /** Whether an information dictionary was written to the document's own file. */
    private boolean infoWritten;
    /** Pages whose annotation list was written to the document's own file. */
    private final Set<Integer> pagesWithWrittenAnnotations = new HashSet<>();

    private PdfDocument(@NonNull Uri uri, @Nullable String password, @NonNull byte[] bytes) throws IOException {
        this.documentSource = new DocumentSource(uri);
        this.bytes = bytes;
        this.file = PdfFile.parse(bytes);
        this.internal = new InternalPdfDocument(file, password);
        this.lastXref = file.startXref;
        final Object info = file.trailer.get("Info");
        this.infoObjectNumber = info instanceof PdfFile.Ref ? ((PdfFile.Ref) info).num : file.size;
        this.metadata = new DocumentPdfMetadata(PdfFile.dict(file.resolve(info)), file);
        this.annotationProvider = new AnnotationProvider(this, Math.max(file.size, infoObjectNumber + 1));
        annotationProvider.addOnAnnotationUpdatedListener(new AnnotationProvider.OnAnnotationUpdatedListener() {
            @Override
            public void onAnnotationCreated(@NonNull Annotation annotation) {
                annotationsModified = true;
            }

            @Override
            public void onAnnotationUpdated(@NonNull Annotation annotation) {
                annotationsModified = true;
            }

            @Override
            public void onAnnotationRemoved(@NonNull Annotation annotation) {
                annotationsModified = true;
            }
        });
    }

    /**
     * Opens the PDF at a file or content URI.
     *
     * @throws IOException when it can't be read, is not a PDF or is encrypted
     */
    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull Uri uri, @Nullable String password) throws IOException {
        final InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Can't open " + uri);
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new PdfDocument(uri, password, out.toByteArray());
        } finally {
            in.close();
        }
    }

    @NonNull
    public InternalPdfDocument getInternal() {
        return internal;
    }

    @NonNull
    public DocumentSource getDocumentSource() {
        return documentSource;
    }

    @NonNull
    public DocumentPdfMetadata getPdfMetadata() {
        return metadata;
    }

    @NonNull
    public AnnotationProvider getAnnotationProvider() {
        return annotationProvider;
    }

    @NonNull
    public PdfVersion getPDFVersion() {
        return new PdfVersion(file.majorVersion, file.minorVersion);
    }

    /** The stand-in opens no encrypted files, so every permission is granted. */
    @NonNull
    public EnumSet<DocumentPermissions> getPermissions() {
        return EnumSet.allOf(DocumentPermissions.class);
    }

    public boolean hasPermission(@NonNull DocumentPermissions permission) {
        return getPermissions().contains(permission);
    }

    public int getPageCount() {
        return file.pages.size();
    }

    /** The page's size in PDF points, from its media box. */
    @NonNull
    public Size getPageSize(int pageIndex) {
        final RectF box = getPageBox(pageIndex, PdfBox.MEDIA_BOX);
        return new Size(box.right - box.left, box.top - box.bottom);
    }

    /**
     * A page box in PDF coordinates (top above bottom). A missing crop box is the media box, a
     * missing bleed, trim or art box the crop box; a missing media box is US Letter.
     */
    @NonNull
    public RectF getPageBox(int pageIndex, @NonNull PdfBox box) {
        final Object value = file.resolve(file.pages.get(pageIndex).get(box.key));
        if (value instanceof List && ((List<?>) value).size() == 4) {
            final float[] v = new float[4];
            for (int i = 0; i < 4; i++) {
                final Object n = file.resolve(((List<?>) value).get(i));
                v[i] = n instanceof Number ? ((Number) n).floatValue() : 0;
            }
            return new RectF(Math.min(v[0], v[2]), Math.max(v[1], v[3]), Math.max(v[0], v[2]), Math.min(v[1], v[3]));
        }
        switch (box) {
            case MEDIA_BOX:
                return new RectF(0, 792, 612, 0);
            case CROP_BOX:
                return getPageBox(pageIndex, PdfBox.MEDIA_BOX);
            default:
                return getPageBox(pageIndex, PdfBox.CROP_BOX);
        }
    }

    @NonNull
    public String getPageText(int pageIndex) {
        return internal.getPageText(pageIndex).text;
    }

    /** The text of the given character range of a page (cut to the page's text). */
    @NonNull
    public String getPageText(int pageIndex, int startIndex, int length) {
        final String text = getPageText(pageIndex);
        final int start = Math.max(0, Math.min(startIndex, text.length()));
        return text.substring(start, Math.max(start, Math.min(text.length(), startIndex + length)));
    }

    /** The index in the page text of the character at a point (PDF coordinates), or -1. */
    public int getCharIndexAt(int pageIndex, float x, float y) {
        return internal.getPageText(pageIndex).charIndexAt(x, y);
    }

    /**
     * Saves to the document's own file when its information or annotations changed since it was
     * opened or last saved there.
     *
     * @return whether it saved
     */
    public synchronized boolean saveIfModified() throws IOException {
        final Uri fileUri = documentSource.getFileUri();
        if (fileUri == null || !(metadata.isModified() || annotationsModified)) {
            return false;
        }
        save(fileUri.getPath());
        return true;
    }

    /** Writes the document with its changes to a file. */
    public synchronized void save(@NonNull String path) throws IOException {
        final TreeMap<Integer, Object> objects = new TreeMap<>();
        PdfFile.Ref info = null;
        if (metadata.isModified()) {
            final Map<String, Object> dict = new LinkedHashMap<>();
            final Map<String, Object> old = PdfFile.dict(file.resolve(file.trailer.get("Info")));
            if (old != null) {
                dict.putAll(old);
            }
            putText(dict, "Title", metadata.getTitle());
            putText(dict, "Author", metadata.getAuthor());
            putText(dict, "Subject", metadata.getSubject());
            putText(dict, "Keywords", metadata.getKeywordsString());
            dict.put("ModDate", PdfUpdateWriter.now());
            objects.put(infoObjectNumber, dict);
            info = new PdfFile.Ref(infoObjectNumber, 0);
        } else if (infoWritten) {
            info = new PdfFile.Ref(infoObjectNumber, 0);
        }
        final Set<Integer> pagesWithAnnotations = new HashSet<>();
        for (int page = 0; page < getPageCount(); page++) {
            final List<Annotation> annotations = annotationProvider.getAnnotations(page);
            final PdfFile.Ref pageRef = file.pageRefs.get(page);
            if (pageRef == null || (annotations.isEmpty() && !pagesWithWrittenAnnotations.contains(page))) {
                continue;
            }
            pagesWithAnnotations.add(page);
            final Map<String, Object> pageDict = new LinkedHashMap<>(file.pages.get(page));
            final List<Object> annots = new ArrayList<>();
            final Object existing = file.resolve(pageDict.get("Annots"));
            if (existing instanceof List) {
                annots.addAll((List<?>) existing);
            }
            for (Annotation a : annotations) {
                objects.put(a.getObjectNumber(), PdfUpdateWriter.annotationDictionary(a, pageRef));
                annots.add(new PdfFile.Ref(a.getObjectNumber(), 0));
            }
            pageDict.put("Annots", annots);
            objects.put(pageRef.num, pageDict);
        }
        final PdfUpdateWriter.Result result = PdfUpdateWriter.append(bytes, lastXref, file.size, file.trailer, objects, info);
        final OutputStream out = new FileOutputStream(path);
        try {
            out.write(result.bytes);
        } finally {
            out.close();
        }
        final Uri fileUri = documentSource.getFileUri();
        if (fileUri != null && new File(fileUri.getPath()).getCanonicalPath().equals(new File(path).getCanonicalPath())) {
            bytes = result.bytes;
            lastXref = result.xref;
            infoWritten = info != null;
            metadata.markSaved();
            annotationsModified = false;
            pagesWithWrittenAnnotations.addAll(pagesWithAnnotations);
        }
    }

    private static void putText(Map<String, Object> dict, String key, @Nullable String value) {
        if (value == null) {
            dict.remove(key);
        } else {
            dict.put(key, PdfUpdateWriter.textString(value));
        }
    }
}
