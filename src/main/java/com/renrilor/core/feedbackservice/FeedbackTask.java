package com.renrilor.core.feedbackservice;

import com.renrilor.android.common.authprovider.AuthenticationProvider;
import com.renrilor.android.common.authprovider.UrlParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Background task for sending a feedback request
 */
public class FeedbackTask  {

  AuthenticationProvider authProvider;
  FeedbackConfig feedbackConfig;
  String url;

  final String TAG = "FeedbackTask";
  /**
   * Passed with the host URL to UrlParameters to form the request target.
   */
  private static final String ROUTE = "/v1/feedback";
  /**
   * Static, so it is computed once when the class loads and shared by every request in the
   * process.
   */
  private static final String boundary = Long.toHexString(System.currentTimeMillis());

  /**
   *
   * @param authProvider the authentication provider for your application
   * @param feedbackConfig used to set the URL for the feedback service
   */
  public FeedbackTask(AuthenticationProvider authProvider, FeedbackConfig feedbackConfig) {
    this.authProvider = authProvider;
    this.feedbackConfig = feedbackConfig;
    this.url = feedbackConfig.getHostUrl();
  }

  /**
   * This should not be called from the main thread as it does network operations
   *
   * @param feedbackItem a feedback object
   * @return FeedbackResponse holding the service's response status
   * @throws IOException for network or authentication exceptions
   */
  public FeedbackResponse sendFeedback(FeedbackItem feedbackItem) throws IOException {
    HttpURLConnection connection = null;
    OutputStream os = null;

    try {
      boolean statusOk;
      int statusCode;
      String statusMessage;
      UrlParameters params = new UrlParameters(this.url, ROUTE, "POST");
      params.addHeader("Content-Type", "multipart/form-data;boundary=" + boundary);
      connection = this.authProvider.createAuthenticatedUrl(params).createConnection();
      os = connection.getOutputStream();
      FeedbackPostFormatter writer = new FeedbackPostFormatter(boundary);
      // The formatter uses the same boundary as the Content-Type header set above.
      byte[] body = writer.getPostBody(feedbackItem);

      os.write(body);

      // execute the request and parse the response
      os.flush();
      // Reading the response message or code sends the request and waits for the reply.
      statusMessage = connection.getResponseMessage();
      statusCode = connection.getResponseCode();
      // Only 200 counts as OK; any other code, other 2xx codes included, gives false.
      statusOk = statusCode == HttpURLConnection.HTTP_OK ? true : false;

      return new FeedbackResponse(statusOk, statusCode, statusMessage);
    } finally {

      // Disconnect and close failures are swallowed, so they cannot replace the returned response
      // or an exception already in flight.
      if (connection != null) {
        try { connection.disconnect(); } catch (Exception e) {}
      }
      if (os != null) {
        try { os.close(); } catch (Exception e) {}
      }

    }
  }

}
