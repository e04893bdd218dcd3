/*
 * Opens DocumentActivity on a signed-in user's document, written beforehand as a three-page PDF.
 * The embedded PdfFragment is then driven with touches built at PDF coordinates, to create,
 * recolour, turn into underlines and remove highlights and notes. Results are read in two places:
 * the annotation rows in the content provider, through rows, markup, rgb and counter, and the
 * document's own annotation provider. Changes reach the provider later than the touch that made
 * them, so checks wait with await instead of asserting at once. openDocument runs before each test
 * and leaves pdf holding the loaded fragment.
 */
package com.renrilor.binder.android.ui;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.RectF;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pspdfkit.ui.PdfFragment;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.app.DocumentActivity;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.pdf.annotation.util.ColorActionProvider;
import com.renrilor.binder.android.ui.dialog.NoteDialogFragment;
import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.standin.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.renrilor.binder.android.Screens.await;
import static com.renrilor.binder.android.Screens.idle;
import static com.renrilor.binder.android.Screens.shows;
import static com.renrilor.binder.android.Screens.field;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.addDocument;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.onboarding;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.rows;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.signIn;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.writePdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DocumentViewerFragmentTest {

    /**
     * Text of page one; tests index the word "important" in it and rely on that index matching the
     * page text's character index.
     */
    private static final String TEXT = "Please highlight this important sentence";

    private Application app;
    private DocumentActivity host;
    /**
     * Assigned inside the await in openDocument once the viewer's child PdfFragment has its
     * document.
     */
    private PdfFragment pdf;

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    /** The next test's application sets up the EULA client again. */
    @After
    public void releaseProcessState() {
        EulaClientManager.init((EulaClient) null);
    }

    @Before
    public void openDocument() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // signIn comes first because addDocument needs the user id it returns.
        addDocument(app, signIn(app), "doc-1");
        // Three pages; the "\n" in the third puts its two sentences on separate lines, 14 points
        // apart.
        writePdf(new File(new File(app.getFilesDir(), "documents"), "doc-1.pdf"), TEXT, "Second page",
                "Plants use photosynthesis\nStomata let air in");
        onboarding(app).setHighlightOnboadingCompleted();
        onboarding(app).setNoteOnboadingCompleted();
        host = Robolectric.buildActivity(DocumentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(Provider.URI_DOCUMENTS, "doc-1"))).setup().get();
        // Polls until frame_content holds a DocumentViewerFragment whose pdf_container child has a
        // document. pdf is reassigned on every poll, so it ends up as the loaded fragment.
        await("the document", () -> {
            Fragment viewer = host.getSupportFragmentManager().findFragmentById(R.id.frame_content);
            pdf = viewer instanceof DocumentViewerFragment
                    ? (PdfFragment) viewer.getChildFragmentManager().findFragmentById(R.id.pdf_container) : null;
            return pdf != null && pdf.getDocument() != null;
        });
    }

    /** A touch at a point of the shown page (PDF coordinates). */
    private MotionEvent at(float pdfX, float pdfY) {
        PointF origin = new PointF(0, 0);
        PointF unit = new PointF(100, 100);
        // The conversions change the points in place, so origin and unit then hold the PDF points
        // of view (0, 0) and (100, 100).
        pdf.convertViewPointToPdfPoint(origin, 0);
        pdf.convertViewPointToPdfPoint(unit, 0);
        // Inverts that linear map. If view 0 maps to PDF 0 and view 100 to PDF 50, then pdfX 20
        // gives view x 40. A negative scale, as with an upward PDF y axis, flips the direction as
        // well.
        float x = (pdfX - origin.x) * 100 / (unit.x - origin.x);
        float y = (pdfY - origin.y) * 100 / (unit.y - origin.y);
        // A single ACTION_DOWN at view coordinates, handed to the fragment's gesture methods
        // rather than dispatched.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
    }

    /** A touch on a character of the shown page's text. */
    private MotionEvent atChar(int index) {
        // The character's box on the current page in PDF coordinates; its centre keeps the touch
        // off the edge shared with a neighbour.
        RectF box = pdf.getDocument().getInternal().getPageText(pdf.getPageIndex()).getBox(index);
        return at(box.centerX(), box.centerY());
    }

    private void click(int id) {
        host.getWindow().getDecorView().findViewById(id).performClick();
        // idle(0) follows the click so work the click posted is done before the next step.
        idle(0);
    }

    /** Opens the palette of the annotation bar and picks a colour (or the underline). */
    private void pick(int paletteId) {
        click(R.id.picker);
        // The palette shows in a popup window, so the colour is found in the app's latest popup,
        // not in the activity's views.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(paletteId).performClick();
        idle(0);
    }

    private String markup() {
        return rows(app, "doc-1").toString();
    }

    private int rgb(String guid) {
        Cursor c = app.getContentResolver().query(Provider.URI_ANNOTATIONS, new String[] { "red", "green", "blue" },
                "guid = ?", new String[] { guid }, null);
        c.moveToFirst();
        // Packs the stored channels as 0xRRGGBB without alpha: 255, 213 and 79 give 0xFFD54F. The
        // result is compared with ColorActionProvider's constants.
        int rgb = (c.getInt(0) << 16) | (c.getInt(1) << 8) | c.getInt(2);
        c.close();
        return rgb;
    }

    /** The highest modification counter of the document's annotation rows. */
    private long counter() {
        Cursor c = app.getContentResolver().query(Provider.URI_ANNOTATIONS, new String[] { "modification_counter" },
                "content_guid = ?", new String[] { "doc-1" }, "modification_counter DESC");
        c.moveToFirst();
        long counter = c.getLong(0);
        c.close();
        return counter;
    }

    private NoteDialogFragment noteEditor() throws Exception {
        // The view is checked as well as the tag, since noteText and the buttons are found inside
        // it.
        await("the note editor", () -> host.getSupportFragmentManager().findFragmentByTag("Note") != null
                && host.getSupportFragmentManager().findFragmentByTag("Note").getView() != null);
        return (NoteDialogFragment) host.getSupportFragmentManager().findFragmentByTag("Note");
    }

    private EditText noteText() throws Exception {
        return (EditText) noteEditor().getView().findViewById(R.id.text_note);
    }

    /** Presses and holds a spot without text and picks Note; the note editor opens. */
    private EditText newNote(float pdfX, float pdfY) throws Exception {
        pdf.onLongPress(at(pdfX, pdfY));
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        return noteText();
    }

    private void closeNote(int buttonId) throws Exception {
        noteEditor().getView().findViewById(buttonId).performClick();
        // Done only once the Note fragment is gone, so later taps don't reach a closing editor.
        await("the note editor to close", () -> host.getSupportFragmentManager().findFragmentByTag("Note") == null);
    }

    /** Picks an entry of the note editor's More menu and confirms it. */
    private void noteMenu(int itemId) throws Exception {
        noteEditor().getView().findViewById(R.id.overflow_button).performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the menu item, then presses the
        // confirmation dialog's positive button.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(itemId));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the note editor to close", () -> host.getSupportFragmentManager().findFragmentByTag("Note") == null);
    }

    /** Select a word and highlight it; change its colour; turn it into an underline; clear it. */
    @Test
    public void highlightRecolourUnderlineAndClear() throws Exception {
        // Two past the start lands inside the word rather than on its first character.
        final int word = TEXT.indexOf("important") + 2;
        pdf.onLongPress(atChar(word));
        pick(R.id.palette_yellow);
        await("the highlight", () -> rows(app, "doc-1").size() == 1);
        // The guid is the first field of the row string.
        final String highlight = rows(app, "doc-1").get(0).split(":")[0];
        assertEquals(highlight + ":0:important:0", rows(app, "doc-1").get(0));
        assertEquals(ColorActionProvider.YELLOW, rgb(highlight));

        pdf.onTap(atChar(word));
        pick(R.id.palette_pink);
        await("the new colour", () -> rgb(highlight) == ColorActionProvider.PINK);

        pdf.onTap(atChar(word));
        pick(R.id.palette_underline);
        // Turning a highlight into an underline adds a second row instead of changing the first.
        await("the underline", () -> rows(app, "doc-1").size() == 2);
        final String underline = rows(app, "doc-1").get(1).split(":")[0];
        // The highlight row is kept but marked deleted (1), while the new underline is live (0).
        await("the highlight to go", () -> markup().equals(
                Arrays.asList(highlight + ":1:important:0", underline + ":0:important:0").toString()));

        pdf.onTap(atChar(word));
        // The action button on the tapped underline removes it: both rows stay, marked deleted,
        // and page 0 shows no annotation.
        click(R.id.action);
        await("the underline to go", () -> markup().equals(
                Arrays.asList(highlight + ":1:important:0", underline + ":1:important:0").toString()));
        assertTrue(pdf.getDocument().getAnnotationProvider().getAnnotations(0).isEmpty());
    }

    /** Each recolour of a highlight, and its turn into an underline, leaves one annotation on the page. */
    @Test
    public void aRecolouredHighlightStaysOneAnnotationOnThePage() throws Exception {
        // The viewer's annotation handler, read from a private field, reports the highest counter
        // the page has taken.
        final DocumentViewerFragment.AnnotationHandler handler = field(pdf.getParentFragment(), "mAnnotationHandler");
        final int word = TEXT.indexOf("important") + 2;
        pdf.onLongPress(atChar(word));
        pick(R.id.palette_yellow);
        await("the highlight", () -> rows(app, "doc-1").size() == 1);
        for (int colour : new int[] { R.id.palette_blue, R.id.palette_green, R.id.palette_underline }) {
            // Taken before each change; the wait needs the stored counter to grow and the
            // handler's maximum to equal it.
            final long before = counter();
            pdf.onTap(atChar(word));
            pick(colour);
            // Long.valueOf boxes the stored counter so equals compares it with the handler's boxed
            // value.
            await("the page to take the change", () -> counter() > before
                    && Long.valueOf(counter()).equals(handler.getMaxModificationCounter()));
            assertEquals(1, pdf.getDocument().getAnnotationProvider().getAnnotations(0).size());
        }
    }

    /** A long press selects the one word pressed: the first of a page, and the last of a line. */
    @Test
    public void aLongPressSelectsTheOneWordPressed() throws Exception {
        // Index 2 is the third page, the one with two lines.
        pdf.setPageIndex(2);
        pdf.onLongPress(atChar(0));
        pick(R.id.palette_yellow);
        // The last character of the first line, the "s" of photosynthesis; the "\n" ends the line
        // there.
        pdf.onLongPress(atChar("Plants use photosynthesis".length() - 1));
        pick(R.id.palette_yellow);
        await("the highlights", () -> rows(app, "doc-1").size() == 2);
        // Field 2 of each row is the highlighted text.
        assertEquals(Arrays.asList("Plants", "photosynthesis"), Arrays.asList(
                rows(app, "doc-1").get(0).split(":")[2], rows(app, "doc-1").get(1).split(":")[2]));
    }

    /** Add a note, edit it, delete it; a new note left empty is discarded. Discarded changes aren't kept. */
    @Test
    public void addEditAndDeleteANoteAndDiscardAnEmptyOne() throws Exception {
        // (100, 150) lies below the text, whose lines start at y 250, so the long press finds no
        // word there.
        newNote(100, 150).setText("Ask about this");
        closeNote(R.id.save_button);
        await("the note", () -> rows(app, "doc-1").size() == 1);
        final String note = rows(app, "doc-1").get(0).split(":")[0];
        assertEquals(note + ":0:Ask about this:0", rows(app, "doc-1").get(0));
        // The row is written first; the note reaches the page's annotation provider later, hence a
        // separate wait.
        await("the note on the page", () -> pdf.getDocument().getAnnotationProvider().getAnnotations(0).size() == 1);

        pdf.onTap(at(100, 150));
        await("the note's text", () -> noteText().getText().toString().equals("Ask about this"));
        noteText().setText("Asked: it is on the exam");
        closeNote(R.id.save_button);
        await("the edit", () -> rows(app, "doc-1").get(0).equals(note + ":0:Asked: it is on the exam:0"));

        // (100, 50) has neither text nor the note; that tap comes before the one on the note.
        pdf.onTap(at(100, 50));
        pdf.onTap(at(100, 150));
        await("the note's text", () -> noteText().getText().length() > 0);
        noteText().setText("Never mind");
        // Discarding keeps the saved text: the deletion check below still expects "Asked: it is on
        // the exam".
        noteMenu(R.id.note_menu_discard_changes);

        pdf.onTap(at(100, 50));
        pdf.onTap(at(100, 150));
        noteMenu(R.id.note_menu_delete);
        // A deleted note keeps its row and text, flagged 1.
        await("the deletion", () -> rows(app, "doc-1").get(0).equals(note + ":1:Asked: it is on the exam:0"));
        assertTrue(pdf.getDocument().getAnnotationProvider().getAnnotations(0).isEmpty());

        // Saved without text, the note is not created: a crouton shows, the count stays at the one
        // deleted note, and the page stays empty.
        newNote(100, 100);
        closeNote(R.id.save_button);
        await("the crouton", () -> shows(host.getWindow().getDecorView(), app.getString(R.string.crouton_text_empty_note_not_created)));
        assertEquals(1, rows(app, "doc-1").size());
        assertTrue(pdf.getDocument().getAnnotationProvider().getAnnotations(0).isEmpty());
    }

    /** The list in the drawer shows the annotations by page; a tap on one goes to its page. */
    @Test
    public void theListShowsAnnotationsByPageAndATapGoesToThePage() throws Exception {
        pdf.setPageIndex(1);
        // Highlights "page" on the second page (index 1); the note then goes on the first.
        pdf.onLongPress(atChar("Second page".indexOf("page") + 1));
        pick(R.id.palette_yellow);
        pdf.setPageIndex(0);
        newNote(100, 150).setText("Start here");
        closeNote(R.id.save_button);

        final StickyListHeadersListView list = (StickyListHeadersListView) host.findViewById(R.id.list_annotations);
        // Two entries: the note on page index 0 and the highlight on page index 1.
        await("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        StickyListHeadersAdapter adapter = list.getAdapter();
        // Headers count pages from 1; the highlight's row shows its markup text "page".
        assertEquals(Arrays.asList("Page 1", "Start here", "Page 2", "page"), Arrays.asList(
                header(adapter, 0), row(adapter, 0), header(adapter, 1), row(adapter, 1)));

        // Clicking the row at position 1, the page-2 highlight, moves the viewer to page index 1.
        adapter.getView(1, null, list).performClick();
        assertEquals(1, pdf.getPageIndex());
    }

    /** The annotation drawer opens while the document is still loading. */
    @Test
    public void theDrawerOpensBeforeTheDocumentHasLoaded() throws Exception {
        // A viewer shown anew: its document loads once the main looper runs, which it doesn't here.
        Fragment viewer = DocumentViewerFragment.newInstance("doc-1");
        // commitNow adds the fragment at once, so its view exists for the lines below.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, viewer, "Document:doc-1").commitNow();
        // No PdfFragment yet: the document hasn't loaded when the drawer is opened.
        assertNull(viewer.getChildFragmentManager().findFragmentById(R.id.pdf_container));

        DrawerLayout drawer = (DrawerLayout) viewer.getView().findViewById(R.id.drawer_layout);
        // Laid out as the screen's frame, as a drawer must be before it slides.
        View frame = host.findViewById(R.id.frame_content);
        drawer.layout(0, 0, frame.getWidth(), frame.getHeight());
        // Opened without animation, so isDrawerOpen is true at once, with no looper run needed.
        drawer.openDrawer(Gravity.RIGHT, false);

        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    private static String header(StickyListHeadersAdapter adapter, int position) {
        // A null convertView asks the adapter for a new header view each time.
        return ((TextView) adapter.getHeaderView(position, null, null).findViewById(R.id.text_annotation_header)).getText().toString();
    }

    private static String row(StickyListHeadersAdapter adapter, int position) {
        // Same for rows: a new view, whose text is read from text_annotation_text.
        return ((TextView) adapter.getView(position, null, null).findViewById(R.id.text_annotation_text)).getText().toString();
    }
}
