/*
 * Helpers for the annotation tests that work against the running app rather than a copy of its
 * parts. The app's bus and LoginController are read from private fields through field. signIn
 * registers a fresh user with StandIns and logs in through the app's own login, then returns the
 * user's id. addDocument needs that id, so it is called after signIn. It stores the document both
 * in that user's StandIns library and in the device's content provider. rows renders annotation
 * rows as the strings the tests compare, and writePdf builds a small PDF from plain text.
 */
package com.renrilor.binder.android.pdf.annotation.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.authentication.LoginController;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.pdf.annotation.controller.AnnotationSyncController;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.standin.StandIns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.renrilor.binder.android.Screens.await;
import static com.renrilor.binder.android.Screens.field;

/** What the annotation tests share: a signed-in user, a document on the server and the device, waiting. */
public final class Annotating {

    private Annotating() {
    }

    /** The app's event bus. */
    public static ThreadAwareBus bus(Context context) throws Exception {
        // Takes the _bus field of the AnnotationSyncController from the app's object graph, so
        // tests post on the same bus the app's controllers use.
        return field(BinderApplication.get(context).getObjectGraph().get(AnnotationSyncController.class), "_bus");
    }

    /** What the tutorials record, in the file the app keeps it in. */
    public static OnboardingSaveUtil onboarding(Context context) {
        return new OnboardingSaveUtil(context);
    }

    /** Signs a new user in through the app's login; gives the user's id on the content server. */
    public static String signIn(Context context) throws Exception {
        // The first 8 characters of a random UUID give each call a new address, so users made by
        // separate tests don't collide.
        String email = "reader-" + UUID.randomUUID().toString().substring(0, 8) + "@school.test";
        // addUser's result is the user's id on the content server; signIn returns it for
        // addDocument.
        String user = StandIns.identity().addUser(email, "correct horse", "Ada", "Reader");
        // Signing in through the app's own LoginController leaves the app in the state a real
        // login would.
        LoginController login = field(BinderApplication.get(context), "_loginController");
        login.login(email, "correct horse");
        final EdudentityAuthenticationProvider provider = field(login, "mProvider");
        // login() finishes later, so this waits until the provider reports an authenticated user.
        await("sign-in", () -> provider.isAuthenticated());
        return user;
    }

    /** A document of the user, version 1, known to the server and stored on the device. */
    public static void addDocument(Context context, String user, String guid) {
        // The server-side copy of the document, in the library of the user signIn returned.
        StandIns.content().library(user).addDocument(guid, null, "Notes " + guid, "application/pdf", 1000, 0);
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("name", "Notes " + guid);
        values.put("mime", "application/pdf");
        // Version "1" matches the version string the tests pass to the annotation calls for this
        // document.
        values.put("version", "1");
        values.put("transcode_state", 0);
        // The device-side row; both this row and the server entry exist before a test opens the
        // document.
        context.getContentResolver().insert(Provider.URI_DOCUMENTS, values);
    }

    /** The device's annotation rows of a document, as "guid:deleted:contents|text_markup:page". */
    public static List<String> rows(Context context, String document) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(Provider.URI_ANNOTATIONS, new String[] { "guid", "deleted", "contents", "text_markup", "page" },
                "content_guid = ?", new String[] { document }, "_id");
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            // contents is null for text markup, so the markup text is used instead; a highlight of
            // "important" on page 0, not deleted, reads "<guid>:0:important:0".
            rows.add(c.getString(0) + ":" + c.getInt(1) + ":" + (c.isNull(2) ? c.getString(3) : c.getString(2)) + ":" + c.getInt(4));
        }
        c.close();
        return rows;
    }

    /**
     * Writes a PDF of 200 x 300 points with the text of each page (Helvetica 12 at 20, 250), a "\n"
     * in it starting a line 14 points lower.
     */
    public static File writePdf(File file, String... pageTexts) throws IOException {
        // Objects are numbered from 1 by their place in this list. 1 is the catalog and 2 the page
        // tree. Page i takes 3 + 2i and its content stream 4 + 2i.
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageTexts.length; i++) {
            // With three pages the kids read "3 0 R 5 0 R 7 0 R ".
            kids.append(3 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pageTexts.length + " /MediaBox [0 0 200 300] >>");
        for (int i = 0; i < pageTexts.length; i++) {
            // Each newline closes the current string and T* moves down by the 14-point leading set
            // by TL, so "a\nb" becomes "(a) Tj T* (b) Tj".
            String content = "BT /F1 12 Tf 14 TL 20 250 Td (" + pageTexts[i].replace("\n", ") Tj T* (") + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /Contents " + (4 + 2 * i) + " 0 R "
                    + "/Resources << /Font << /F1 << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >> >>");
            // /Length is the char count, which equals the byte count because the file is written
            // in ISO-8859-1, one byte per char.
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            // Each object's offset is taken before it is appended; the xref table needs these byte
            // positions.
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The count is objects + 1 for the required free entry 0, written right after.
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is exactly 20 bytes: a 10-digit offset, a 5-digit generation, "n" and a
            // space-newline ending.
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        // startxref holds the position where the xref table began.
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        // Creates the parent directory, such as files/documents, if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }
}
