/*
 * Looks up the byte size and MIME type of each content topic's file by sending one HEAD request
 * per topic on a fixed pool of eight threads. The results are gathered in topic order into a
 * FetchTopicDetailsResult. execute submits one FetchTopicDetailsTask per topic, and each task
 * calls back into fetchTopicDetails, which reads the Content-Length and Content-Type headers. The
 * first failed task, taken in list order, ends the wait and is mapped to a failure status. In
 * every outcome all tasks are cancelled and the pool is shut down before execute returns.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;

import com.renrilor.android.common.cancel.CancelManager;
import com.renrilor.android.network.HttpError;
import com.renrilor.android.network.HttpParams;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.authentication.UserContextStore;
import com.renrilor.binder.android.rest.ValenceApi;
import com.renrilor.binder.android.rest.data.ContentTopic;
import com.renrilor.binder.android.util.AsyncJobManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class FetchTopicDetailsJob implements AsyncJobManager.Job<FetchTopicDetailsResult> {

  private static final String VERB = "HEAD";
  private static final int THREAD_COUNT = 8;

  private final Context _context;
  private final List<ContentTopic> _topics;
  private final long _orgUnitId;

  @Inject
  public transient UserContextStore _userContextStore;

  @Inject
  public transient MimesManager _mimesManager;

  public FetchTopicDetailsJob(Context context, List<ContentTopic> topics, long orgUnitId) {
    _context = context;
    // Copied so that later changes to the caller's list cannot alter the task count or the result
    // order.
    _topics = new ArrayList<ContentTopic>(topics);
    _orgUnitId = orgUnitId;
    // Fills the two @Inject fields. This must happen before execute, since fetchTopicDetails reads
    // both of them.
    BinderApplication.get(_context).getObjectGraph().inject(this);
  }

  @Override
  public FetchTopicDetailsResult execute() {
    // Issue HEAD requests for files to get file size.
    // Use multiple threads to ensure that this runs as quickly as possible.
    ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);

    ArrayList<FetchTopicDetailsTask> tasks = new ArrayList<>(_topics.size());
    // Start tasks
    for (final ContentTopic topic : _topics) {
      FetchTopicDetailsTask task = FetchTopicDetailsTask.create(this, topic);
      tasks.add(task);
      executor.execute(task);
    }

    // Wait for tasks
    try {
      TopicDetails[] topicDetails = new TopicDetails[_topics.size()];
      for (int i = 0 ; i < tasks.size() ; ++i) {
        FetchTopicDetailsTask task = tasks.get(i);
        // Blocks until this task finishes. An ExecutionException here skips the remaining tasks,
        // so on success index i always holds the details for topic i.
        TopicDetails details = task.get();
        topicDetails[i] = details;
      }
      return FetchTopicDetailsResult.success(topicDetails);

    } catch (ExecutionException e) {
      // An exception was thrown while getting the topic details
      return handleFetchException(e);

    } catch (InterruptedException e) {
      throw new RuntimeException("Unexpected interruption while fetching topic details", e);

    } finally {
      // Runs on success, failure and interruption alike, so no task is left running after execute
      // returns.
      shutdownExecutor(executor, tasks);
    }
  }

  private TopicDetails fetchTopicDetails(ContentTopic topic, CancelManager cancelManager)
      throws IOException, HttpError {

    // Make HEAD request
    String requestUrl = ValenceApi.LE_v1_3 + "/" + _orgUnitId + "/content/topics/" + topic.id + "/file";
    HttpParams params = new HttpParams(requestUrl, VERB);
    params.acceptAllSslCertificates = false;
    params.requestProperties = new HashMap<>();
    // Asks for no content coding, so Content-Length gives the file's own byte size rather than a
    // compressed one.
    params.requestProperties.put("Accept-Encoding", "identity");
    ValenceHttpTask task = new ValenceHttpTask(params, _userContextStore.getUserContext());
    // Registers the request so that FetchTopicDetailsTask.cancel(true) can reach it through this
    // task's CancelManager.
    cancelManager.setCurrentOperation(task);
    ValenceHttpTask.ValenceCallResult result = task.execute();

    // Check response code
    if (result.interpretResult != 1) {
      throw new HttpError(result.httpResult);
    }

    // Get content information from headers
    long byteSize = Long.parseLong(getHeader("Content-Length", result));
    String mimeType = getHeader("Content-Type", result);
    // The file extension is taken from the topic URL and passed along with the header value.
    mimeType = _mimesManager.fixMimeType(mimeType, ImportUtils.getExtension(topic.url));
    return new TopicDetails(topic, byteSize, mimeType, _orgUnitId);
  }

  private String getHeader(String headerName, ValenceHttpTask.ValenceCallResult result)
      throws HttpError {

    // Only the first value of a repeated header is used; a null or empty list counts as missing.
    List<String> header = result.httpResult.responseHeaders.get(headerName);
    if (header != null && !header.isEmpty()) {
      return header.get(0);
    } else {
      throw new HttpError(result.httpResult);
    }
  }

  /**
   * Maps the cause of the failed task. IOException is checked first and becomes NetworkError,
   * HttpError becomes ServerError, and any other cause is rethrown unchecked.
   */
  private FetchTopicDetailsResult handleFetchException(ExecutionException e) {
    Throwable cause = e.getCause();
    if (cause instanceof IOException) {
      return FetchTopicDetailsResult.failure(FetchTopicDetailsResult.Status.NetworkError);

    } else if (cause instanceof HttpError) {
      return FetchTopicDetailsResult.failure(FetchTopicDetailsResult.Status.ServerError);

    } else {
      throw new RuntimeException("Unexpected exception fetching topic details", cause);
    }
  }

  private void shutdownExecutor(ExecutorService executor, ArrayList<FetchTopicDetailsTask> tasks) {
    for (FetchTopicDetailsTask task : tasks) {
      task.cancel(true);
    }
    executor.shutdownNow();
    try {
      // With Long.MAX_VALUE days as the limit, this in effect waits without bound for the threads
      // to stop.
      executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
    } catch (InterruptedException e) {
      // If interrupted while waiting for termination, just log, since there is not much more that
      // could be done.
      e.printStackTrace();
    }
  }

  /**
   * A FutureTask whose callable calls fetchTopicDetails. Each task owns its own CancelManager.
   */
  private static class FetchTopicDetailsTask extends FutureTask<TopicDetails> {

    private final CancelManager _cancelManager;

    public static FetchTopicDetailsTask create(
        final FetchTopicDetailsJob job, final ContentTopic topic) {

      CancelManager cancelManager = new CancelManager();
      return new FetchTopicDetailsTask(job, topic, cancelManager);
    }

    private FetchTopicDetailsTask(
        final FetchTopicDetailsJob job, final ContentTopic topic, final CancelManager cancelManager) {

      super(new Callable<TopicDetails>() {
        @Override
        public TopicDetails call() throws Exception {
          return job.fetchTopicDetails(topic, cancelManager);
        }
      });
      _cancelManager = cancelManager;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
      // Only an interrupting cancel also cancels the in-flight request; the FutureTask itself is
      // cancelled in both cases.
      if (mayInterruptIfRunning) {
        _cancelManager.cancel();
      }
      return super.cancel(mayInterruptIfRunning);
    }
  }
}
