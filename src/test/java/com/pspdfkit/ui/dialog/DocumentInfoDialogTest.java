/*
 * Drives DocumentInfoDialog under Robolectric against PDFs that writePdf builds from raw object
 * strings. One test checks that the dialog lists the information dictionary's fields, the page
 * count and the file size, then edits the title and checks that the file on disk was rewritten.
 * The other puts a directory where the file was, so the save must fail, and checks that no error
 * escapes to RxJava's global handler. Both use retitleAndTapDone, which relies on views to walk
 * the dialog's view tree. The main looper is idled after each step so posted UI work runs before
 * the views are read.
 */
package com.pspdfkit.ui.dialog;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DocumentInfoDialogTest {

    /**
     * Each test gets a fresh directory, removed afterwards, so the two tests' info.pdf files never
     * collide.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The dialog shows the document's information, and an edited title is saved into the file. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void showsDocumentInfoAndSavesEditedTitle() throws Exception {
        final File file = folder.newFile("info.pdf");
        // Five objects: the catalog, a page tree with two kids and a 200 by 300 media box, two
        // pages under it, and last the information dictionary, which writePdf names as /Info. The
        // page count of 2 asserted below comes from /Count and the two Kids.
        writePdf(file, "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 200 300] >>",
                "<< /Type /Page /Parent 2 0 R >>",
                "<< /Type /Page /Parent 2 0 R >>",
                "<< /Title (Old title) /Author (Ada) /Subject (Tests) /Keywords (pdf, stand-in) >>");
        final AppCompatActivity shown = Robolectric.setupActivity(AppCompatActivity.class);
        // The document is opened before the dialog shows, so the later reopen can see only what
        // the save wrote.
        final PdfDocument document = PdfDocument.openDocument(shown, Uri.fromFile(file), null);
        final List<PdfDocument> saved = new ArrayList<>();

        // The listener records each document the dialog reports as saved; the third argument is
        // passed as null.
        DocumentInfoDialog.show(shown.getSupportFragmentManager(), document, null, new OnDocumentInfoViewSaveListener() {
            @Override
            public void onDocumentInfoChangesSaved(PdfDocument doc) {
                saved.add(doc);
            }
        });
        // Idling lets the dialog's fragment transaction commit, so the tag lookup on the next line
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        final DocumentInfoDialog dialog = (DocumentInfoDialog) shown.getSupportFragmentManager().findFragmentByTag("PSPDFKit.DocumentInfoDialog");
        final View list = dialog.getView().findViewById(R.id.pspdf__document_info_list_view);

        // Every TextView under the list is collected, EditTexts included since they extend
        // TextView. The expected size is formatted with Formatter from the file's current length,
        // so it matches whatever the dialog shows for that length.
        final List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Old title", "Ada", "Tests", "pdf, stand-in", "2",
                Formatter.formatFileSize(shown, file.length()))));

        retitleAndTapDone(dialog.getView());
        // The save completes off the main thread, so this loop polls up to 100 times at 20 ms,
        // about two seconds, idling the looper each round so the callback can be delivered. It
        // stops early once a save is recorded.
        for (int i = 0; i < 100 && saved.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // One Done tap must produce exactly one save callback.
        assertEquals(1, saved.size());
        // A fresh open reads the file from disk, so the new title must be in the file, with the
        // author and page count left as they were.
        final PdfDocument reopened = PdfDocument.openDocument(shown, Uri.fromFile(file), null);
        assertEquals("New title", reopened.getPdfMetadata().getTitle());
        assertEquals("Ada", reopened.getPdfMetadata().getAuthor());
        assertEquals(2, reopened.getPageCount());
    }

    /** A title that can't be saved, a folder standing where the file was, is handled: no error reaches RxJava's global handler. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void aFailedSaveIsHandled() throws Exception {
        // A one-page document whose information dictionary holds only a title.
        final File file = folder.newFile("info.pdf");
        writePdf(file, "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 /MediaBox [0 0 200 300] >>",
                "<< /Type /Page /Parent 2 0 R >>", "<< /Title (Old title) >>");
        final AppCompatActivity shown = Robolectric.setupActivity(AppCompatActivity.class);
        final PdfDocument document = PdfDocument.openDocument(shown, Uri.fromFile(file), null);
        // The file becomes a directory of the same name after the document is open, so the later
        // write to that path fails. assertTrue guards that both the delete and the mkdir
        // succeeded.
        assertTrue(file.delete() && file.mkdir());
        final List<Throwable> errors = new ArrayList<>();
        // RxJava passes errors that no subscriber handles to this handler, so an unhandled save
        // failure would end up in the list.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                errors.add(error);
            }
        });
        try {
            DocumentInfoDialog.show(shown.getSupportFragmentManager(), document, null, null);
            shadowOf(Looper.getMainLooper()).idle();
            retitleAndTapDone(shown.getSupportFragmentManager().findFragmentByTag("PSPDFKit.DocumentInfoDialog").getView());
            // The save runs first on the document's scheduler; its result then comes back on the main thread.
            Single.just(true).subscribeOn(document.getInternal().getScheduler(5)).blockingGet();
            // This idle runs what the save posted back to the main thread, so any error it raises
            // reaches the handler before the assertion.
            shadowOf(Looper.getMainLooper()).idle();

            // It compares against an empty list, so a failure message prints the errors that were
            // caught.
            assertEquals(new ArrayList<Throwable>(), errors);
        } finally {
            // The handler is reset even when an assertion fails, so it doesn't leak into later
            // tests.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /** Enters editing mode, changes the title "Old title" to "New title" and taps Done. */
    private static void retitleAndTapDone(View dialogView) {
        // Edit and Done are items in the dialog toolbar's menu, fired by id instead of by clicking
        // views.
        final Menu menu = ((Toolbar) dialogView.findViewById(R.id.pspdf__document_info_dialog_toolbar)).getMenu();
        menu.performIdentifierAction(R.id.pspdf__document_info_edit, 0);
        // Idling lets the switch to editing mode take effect before the fields are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Only an EditText whose text is exactly Old title is changed, so every other field keeps
        // its value.
        for (View v : views(dialogView)) {
            if (v instanceof EditText && ((EditText) v).getText().toString().equals("Old title")) {
                ((EditText) v).setText("New title");
            }
        }
        // Done starts the save; each caller waits for the result in its own way.
        menu.performIdentifierAction(R.id.pspdf__document_info_done, 0);
    }

    /**
     * Depth-first walk with each parent before its children, root included.
     */
    private static List<View> views(View root) {
        final List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    private static List<String> texts(View root) {
        final List<String> texts = new ArrayList<>();
        for (View v : views(root)) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** Writes a PDF of the objects, numbered from 1; the last one is the information dictionary. */
    static void writePdf(File file, String... objects) throws Exception {
        // Offsets below are character counts; they equal byte offsets because the content is ASCII
        // and is written as ISO-8859-1.
        final StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The cross-reference table has one entry per object plus entry 0, the head of the free
        // list; for three objects the subsection reads 0 4.
        final StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each entry records where its object starts, taken before the object is appended: a
            // ten-digit offset, generation 0, in use.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // The table starts right after the last object, and startxref points here.
        final int start = pdf.length();
        // Root is always object 1 and Info is always the last object, so callers must pass the
        // catalog first and the information dictionary last.
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info ")
                .append(objects.length).append(" 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
