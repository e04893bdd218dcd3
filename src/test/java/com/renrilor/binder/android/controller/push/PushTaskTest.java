/*
 * Runs PushTask subclasses against a ContentServer and reads that server's library to see whether
 * each change arrived. Each task gets a Retrofit CloudPublishingService put into mCPS before
 * execute, and its getResult is then compared with Success, PermanentFail or TemporaryFail. A
 * refused token uses the same server with a token the authenticator rejects; an outage points the
 * client at an unreachable local port. One test round-trips a task through a Tape FileObjectQueue
 * using PushTask.Converter, another collects OnDocumentCreationExecuted statuses from a bus.
 */
package com.renrilor.binder.android.controller.push;

import android.app.Application;

import com.renrilor.binder.android.importing.UploadStatus;
import com.renrilor.binder.android.importing.events.OnDocumentCreationExecuted;
import com.renrilor.binder.android.rest.CloudPublishingService;
import com.renrilor.binder.android.rest.data.Collection;
import com.renrilor.binder.android.rest.request.CreateCollectionBody;
import com.renrilor.binder.android.rest.request.DeleteBody;
import com.renrilor.binder.android.rest.request.MoveBody;
import com.renrilor.binder.android.rest.request.UpdateCollectionBody;
import com.renrilor.binder.android.rest.request.UpdatePageStateBody;
import com.renrilor.binder.android.util.TaskResult;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.standin.ContentServer;
import com.squareup.otto.Subscribe;
import com.squareup.tape.FileObjectQueue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTaskTest {
    /**
     * A new folder per test holds the queue file, so queue contents never leak between tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The authenticator maps only token-1 to user-1 and gives null for any other token, which the
     * server treats as refused.
     */
    private final ContentServer server = new ContentServer(token -> "token-1".equals(token) ? "user-1" : null);
    /**
     * All tasks act on user-1's library, the user token-1 resolves to.
     */
    private final ContentServer.Library library = server.library("user-1");

    @After
    public void stop() {
        // Each test instance builds its own server in the field initialisers, so it is stopped
        // here after every test.
        server.stop();
    }

    /**
     * Every request carries the token as the access_token query parameter; host picks the server
     * or the unreachable address used for outages.
     */
    private CloudPublishingService cps(final String token, String host) {
        return new RestAdapter.Builder()
                .setEndpoint(host + "/")
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override public void intercept(RequestFacade request) {
                        request.addQueryParam("access_token", token);
                    }
                })
                .build().create(CloudPublishingService.class);
    }

    private TaskResult run(PushTask task) {
        return run(task, cps("token-1", server.url()));
    }

    /**
     * mCPS must be set before execute since the task sends its change through it; getResult is
     * read right after execute, so the test relies on execute finishing the push before it
     * returns.
     */
    private TaskResult run(PushTask task, CloudPublishingService cps) {
        task.mCPS = cps;
        task.execute(null);
        return task.getResult();
    }

    /** Each kind of local change reaches the server. */
    @Test
    public void changesReachTheServer() {
        library.addDocument("doc-1", null, "Notes", "application/pdf", 100, ContentServer.TRANSCODE_SUCCESS);
        // The local collection is given guid col-1 so the later tasks can name it by that guid.
        Collection maths = new Collection.Builder("Maths", "Term 1").setGuid("col-1").setColour("#2C3E73").build();

        assertEquals(TaskResult.Success, run(new CreateCollectionPushTask(new CreateCollectionBody(maths))));
        // The rename is made on the local object and then a new body is built from it, so the
        // update sends Algebra.
        maths.setName("Algebra");
        assertEquals(TaskResult.Success, run(new UpdateCollectionPushTask("col-1", new UpdateCollectionBody(maths))));
        assertEquals(TaskResult.Success, run(new MovePushTask(new MoveBody(new String[] { "doc-1" }, "col-1"))));
        assertEquals(TaskResult.Success, run(new UpdatePageStatePushTask("doc-1", new UpdatePageStateBody("doc-1", 3, 1000))));

        assertEquals("Algebra", library.items.get("col-1").name);
        assertEquals("col-1", library.items.get("doc-1").parentGuid);
        assertEquals(3, library.items.get("doc-1").pageIndex);

        assertEquals(TaskResult.Success, run(new DeletePushTask(new DeleteBody(new String[] { "col-1" }))));
        // Deleting only col-1 also marks doc-1, which was moved into it, as deleted on the server.
        assertTrue(library.items.get("doc-1").deleted);
    }

    /**
     * A change the server refuses fails for good; with no network or a refused token it stays for
     * a later try.
     */
    @Test
    public void refusalsFailForGoodAndOutagesForNow() {
        library.addCollection("col-1", null, "Maths", null);
        library.addCollection("col-2", "col-1", "Algebra", null);

        // col-2 lies inside col-1, so moving col-1 into col-2 would nest a collection inside its
        // own child; the server refuses and the task fails for good.
        assertEquals(TaskResult.PermanentFail, run(new MovePushTask(new MoveBody(new String[] { "col-1" }, "col-2"))));
        // No collection has guid nope, so the update is refused for good.
        assertEquals(TaskResult.PermanentFail, run(new UpdateCollectionPushTask("nope", new UpdateCollectionBody("X", null, "collection"))));
        // The authenticator gives no user for expired, and this refusal counts as temporary so the
        // change would stay queued.
        assertEquals(TaskResult.TemporaryFail,
                run(new DeletePushTask(new DeleteBody(new String[] { "col-2" })), cps("expired", server.url())));
        // Nothing answers at this address, and the failed connection counts as temporary.
        assertEquals(TaskResult.TemporaryFail,
                run(new DeletePushTask(new DeleteBody(new String[] { "col-2" })), cps("token-1", "http://127.0.0.1:9")));
        // col-2 keeps col-1 as parent, so none of the refused or failed tasks changed it.
        assertEquals("col-1", library.items.get("col-2").parentGuid);
    }

    /** A queued task read back from the queue file still pushes its change. */
    @Test
    public void queuedTaskSurvivesTheQueueFile() throws Exception {
        library.addCollection("col-1", null, "Maths", null);
        File file = new File(folder.getRoot(), "push_queue");
        // One queue instance writes the task and a second opens the same file to read it, so the
        // task must survive being written and read by Converter.
        new FileObjectQueue<>(file, new PushTask.Converter())
                .add(new UpdateCollectionPushTask("col-1", new UpdateCollectionBody("Physics", "Term 2", "collection")));

        PushTask task = new FileObjectQueue<>(file, new PushTask.Converter()).peek();

        assertEquals(TaskResult.Success, run(task));
        // The description coming through shows the body's fields were restored from the file, not
        // only the guid.
        assertEquals("Term 2", library.items.get("col-1").description);
    }

    /** Creating a document posts its outcome for ImportController: refused for good, or to retry. */
    @Test
    public void documentCreationPostsItsOutcome() {
        final List<UploadStatus> statuses = new ArrayList<>();
        ThreadAwareBus bus = new ThreadAwareBus();
        bus.register(new Object() {
            @Subscribe public void on(OnDocumentCreationExecuted event) { statuses.add(event.status); }
        });

        CreateDocumentPushTask task = new CreateDocumentPushTask("doc-9", "a.pdf", "application/pdf", 10, null, new String[0]);
        // The bus is set by hand so the outcome events reach the subscriber above.
        task.mBus = bus;
        // A user past the quota is refused for good.
        library.quota = 0;
        assertEquals(TaskResult.PermanentFail, run(task));
        // The same task is run again against the unreachable address; its outcome this time is
        // temporary.
        assertEquals(TaskResult.TemporaryFail, run(task, cps("token-1", "http://127.0.0.1:9")));

        // One status is posted per run, in run order: no quota first, then the network error.
        assertEquals(2, statuses.size());
        assertEquals(UploadStatus.CreateFailedNoQuota, statuses.get(0));
        assertEquals(UploadStatus.NetworkError, statuses.get(1));
    }
}
