package com.renrilor.binder.android.pdf.annotation.controller;

import android.app.Application;

import com.renrilor.binder.android.event.OnAnnotationsLoadingResult;
import com.renrilor.binder.android.event.OnDocumentRead;
import com.renrilor.binder.android.event.RequestLogout;
import com.renrilor.binder.android.pdf.annotation.data.Annotation;
import com.renrilor.binder.android.pdf.annotation.data.RectData;
import com.renrilor.binder.android.pdf.annotation.event.OnCreateAnnotation;
import com.renrilor.binder.android.pdf.annotation.event.OnDeleteAnnotation;
import com.renrilor.binder.android.pdf.annotation.util.AnnotationUtil;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.rest.request.PutAnnotationsBody;
import com.renrilor.binder.android.rest.response.AnnotationResponse;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.core.eulaclient.EulaClient;
import com.renrilor.core.eulaclient.EulaClientManager;
import com.renrilor.standin.StandIns;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.renrilor.binder.android.Screens.await;
import static com.renrilor.binder.android.Screens.idle;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.addDocument;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.bus;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.rows;
import static com.renrilor.binder.android.pdf.annotation.util.Annotating.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnotationSyncControllerTest {

    private Application app;
    private ThreadAwareBus bus;
    private CloudPublishingService cps;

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
    public void signInWithADocument() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bus = bus(app);
        // The same client the sync service uses: the signed-in user's.
        ServiceController<AnnotationSyncController.AnnotationSyncService> service =
                Robolectric.buildService(AnnotationSyncController.AnnotationSyncService.class).create();
        cps = service.get()._cps;
        service.destroy();
        addDocument(app, signIn(app), "doc-1");
    }

    /** Posts an event on the app's bus, as the viewer and the app do. */
    private void post(Object event) {
        shadowOf(app).clearStartedServices();
        bus.post(event);
    }

    /**
     * Waits for the controller to ask for a sync (once it has handled what was posted), then runs
     * the sync service as Android would, until it stops itself.
     */
    private void sync() throws Exception {
        await("a sync request", () -> shadowOf(app).getNextStartedService() != null);
        final ServiceController<AnnotationSyncController.AnnotationSyncService> service =
                Robolectric.buildService(AnnotationSyncController.AnnotationSyncService.class).create().startCommand(0, 1);
        await("the sync", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private static Annotation note(String guid, String text) {
        return AnnotationUtil.createNote(guid, text, "doc-1", "1", 0, new RectData(0.1, 0.2, 0.05, 0.05), 0xFFFFD54F);
    }

    /** What another device of the same user does: its own pushes and fetches, through the same calls. */
    private static PutAnnotationsBody body(PutAnnotationsBody.Item... items) {
        PutAnnotationsBody body = new PutAnnotationsBody();
        body.items = new ArrayList<>(Arrays.asList(items));
        return body;
    }

    /**
     * A note made here reaches the user's other device; one made there, and its deletion, come here
     * when the document is open; a deletion made here reaches the other device.
     */
    @Test
    public void annotationsAndDeletionsTravelBetweenTheUsersDevices() throws Exception {
        post(new OnCreateAnnotation(note("n-here", "Made here")));
        sync();
        AnnotationResponse there = cps.getAnnotations("doc-1", "1", 0);
        assertEquals(1, there.getDataList().size());
        assertEquals("Made here", there.getDataList().get(0).getAnnotationData().contents);

        Annotation other = note("n-there", "Made there");
        cps.putAnnotations("doc-1", "1", body(PutAnnotationsBody.Item.createOrUpdate(1, "n-there", other.getAnnotationDataString())));
        post(new OnDocumentRead("doc-1", true));
        sync();
        assertEquals(Arrays.asList("n-here:0:Made here:0", "n-there:0:Made there:0"), rows(app, "doc-1"));
        long seen = cps.getAnnotations("doc-1", "1", 0).getSyncKey();
        post(new OnDocumentRead("doc-1", true));
        sync();
        // What was fetched is not sent back.
        assertEquals(Collections.emptyList(), cps.getAnnotations("doc-1", "1", seen).getDataList());

        cps.putAnnotations("doc-1", "1", body(PutAnnotationsBody.Item.delete(1, "n-there")));
        post(new OnDeleteAnnotation("n-here"));
        await("the deletion", () -> rows(app, "doc-1").get(0).startsWith("n-here:1"));
        post(new OnDocumentRead("doc-1", true));
        sync();
        assertEquals(Arrays.asList("n-here:1:Made here:0", "n-there:1:Made there:0"), rows(app, "doc-1"));
        AnnotationResponse later = cps.getAnnotations("doc-1", "1", there.getSyncKey());
        assertEquals(2, later.getDataList().size());
        assertEquals(Collections.emptyList(), cps.getAnnotations("doc-1", "1", 0).getDataList());
    }

    /** Signing out takes every annotation off the device. */
    @Test
    public void signingOutRemovesTheAnnotations() throws Exception {
        bus.post(new OnCreateAnnotation(note("n-1", "Mine")));
        await("the annotation", () -> rows(app, "doc-1").size() == 1);

        bus.post(new RequestLogout());

        await("the annotations to go", () -> rows(app, "doc-1").isEmpty());
    }

    /** Opening a document that isn't stored here reports it has no annotations, once, and the sync ends. */
    @Test
    public void openingADocumentNotStoredHereEndsTheSync() throws Exception {
        final List<String> results = new ArrayList<>();
        bus.register(new Object() {
            @Subscribe public void on(OnAnnotationsLoadingResult event) { results.add(event.getDocumentGuid() + ":" + event.hasAnnotations()); }
        });
        try {
            post(new OnDocumentRead("doc-missing", true));
            sync();
            idle(100);
            assertEquals(Collections.singletonList("doc-missing:false"), results);
        } finally {
            bus.post(new OnDocumentRead("doc-missing", false));
        }
    }
}
