/*
 * Stand-in for the PDF SDK's internal side of a document: the parsed file, the password it was
 * opened with, its outline, the page texts (read once, on first use) and the schedulers its
 * background work runs on.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class InternalPdfDocument {

    private static final Map<Integer, Scheduler> SCHEDULERS = new HashMap<>();

    @NonNull private final PdfFile file;
    @Nullable private final String password;
    private final PageText[] pageTexts;

    public InternalPdfDocument(@NonNull PdfFile file, @Nullable String password) {
        this.file = file;
        this.password = password;
        this.pageTexts = new PageText[file.pages.size()];
    }

    @NonNull
    public PdfFile getFile() {
        return file;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    /** The text of a page, read from its content on first use. */
    @NonNull
    public synchronized PageText getPageText(int pageIndex) {
        if (pageTexts[pageIndex] == null) {
            pageTexts[pageIndex] = PageText.read(file.pageContent(pageIndex));
        }
        return pageTexts[pageIndex];
    }

    /** The titles of the outline's top-level entries (empty when the document has no outline). */
    @NonNull
    public List<String> getOutline() {
        final List<String> titles = new ArrayList<>();
        final Map<String, Object> catalog = PdfFile.dict(file.resolve(file.trailer.get("Root")));
        final Map<String, Object> outlines = catalog == null ? null : PdfFile.dict(file.resolve(catalog.get("Outlines")));
        Map<String, Object> item = outlines == null ? null : PdfFile.dict(file.resolve(outlines.get("First")));
        for (int i = 0; item != null && i < 10000; i++) {
            final String title = PdfFile.textString(file.resolve(item.get("Title")));
            titles.add(title == null ? "" : title);
            item = PdfFile.dict(file.resolve(item.get("Next")));
        }
        return titles;
    }

    /**
     * A scheduler for document work at the given priority (1 lowest, 10 highest, as thread
     * priorities): one background thread per priority.
     */
    @NonNull
    public Scheduler getScheduler(final int priority) {
        synchronized (SCHEDULERS) {
            Scheduler scheduler = SCHEDULERS.get(priority);
            if (scheduler == null) {
                scheduler = Schedulers.from(Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        final Thread t = new Thread(r, "pdf-document-" + priority);
                        t.setDaemon(true);
                        t.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                        return t;
                    }
                }));
                SCHEDULERS.put(priority, scheduler);
            }
            return scheduler;
        }
    }
}
