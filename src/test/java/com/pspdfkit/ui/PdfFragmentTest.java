/*
 * Checks that PdfFragment reports a file it can't read as a PDF through its listener's failure
 * callback exactly once, and never through the success callback. The fragment is built with a
 * default configuration, and the listener is attached before the fragment goes into an
 * AppCompatActivity set up by Robolectric. The assertions run straight after commitNow with no
 * looper idling, so they count on both callbacks having run inside that call.
 */
package com.pspdfkit.ui;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.renrilor.binder.android.pdf.annotation.util.OnDocumentLoadedListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PdfFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A file that is not a PDF is reported through onDocumentLoadFailed, not onDocumentLoaded. */
    @Test
    public void nonPdfFileFailsThroughOnDocumentLoadFailed() throws Exception {
        // The name ends in .pdf, so the failure can come only from the bytes, which are plain
        // text.
        final File file = folder.newFile("notes.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("just some text".getBytes("UTF-8"));
        }
        // Both callbacks only record into lists, so the counts are checked after the fragment has
        // been added, not inside the callbacks.
        final List<Throwable> failures = new ArrayList<>();
        final List<PdfDocument> loaded = new ArrayList<>();
        final PdfFragment fragment = PdfFragment.newInstance(Uri.fromFile(file), null, new PdfConfiguration.Builder().build());
        // The listener is registered before the fragment is attached, so a load that starts during
        // the add is not missed.
        fragment.addDocumentListener(new OnDocumentLoadedListener() {
            @Override
            public void onDocumentLoaded(@NonNull PdfDocument document) {
                loaded.add(document);
            }

            @Override
            public void onDocumentLoadFailed(@NonNull Throwable throwable) {
                failures.add(throwable);
            }
        });

        final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // commitNow runs the transaction synchronously instead of queuing it on the main looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Exactly one: a second report for the same load would fail here too.
        assertEquals(1, failures.size());
        assertTrue(loaded.isEmpty());
    }
}
