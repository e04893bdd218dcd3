package com.renrilor.core.feedbackservice;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Formats a feedback object as a multipart post body, including the log and screenshot when present.
 */
public class FeedbackPostFormatter {

  private static final String USER_NAME_KEY = "UserName";
  private static final String USER_EMAIL_KEY = "UserEmail";
  private static final String FEEDBACK_TYPE_KEY = "FeedbackType";
  private static final String APP_VERSION_KEY = "AppVersion";
  private static final String META_DATA_KEY = "ExtraMetadata";
  private static final String DESCRIPTION_KEY ="Description";

  private String boundary;

  /**
   * Must match the boundary in the request's Content-Type header, because the receiver splits the
   * parts on it.
   */
  public FeedbackPostFormatter(String boundary)
  {
    this.boundary = boundary;
  }

  /**
   * Gets the post body from the passed in Feedback Item
   * @param feedbackItem FeedbackItem
   * @return Byte array from the  FeedbackItem
   * @throws IOException
   */
  public byte[] getPostBody(FeedbackItem feedbackItem) throws IOException
  {
    // The whole body, screenshot included, is built in memory before it is returned.
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    appendFeedbackParameters(os, feedbackItem);
    appendFeedbackLog(os, feedbackItem);
    appendFeedbackScreenshot(os, feedbackItem);
    PrintWriter writer = new PrintWriter(new OutputStreamWriter(os));
    writer.println("--" + boundary + "--");
    writer.flush();
    byte[] bytes = os.toByteArray();
    return bytes;
  }

  /**
   * Appends the key value pair data from the feedbackItem to the output stream
   * @param os OutputStream to append to
   * @param feedbackItem Feedback Item to get data from
   */
  private void appendFeedbackParameters(OutputStream os, FeedbackItem feedbackItem)
  {
    appendKeyValuePairs(os, USER_NAME_KEY, feedbackItem.getUserName());
    appendKeyValuePairs(os, USER_EMAIL_KEY, feedbackItem.getEmail());
    appendKeyValuePairs(os, FEEDBACK_TYPE_KEY, feedbackItem.getFeedbackType());
    appendKeyValuePairs(os, APP_VERSION_KEY, feedbackItem.getAppVersion());
    appendKeyValuePairs(os, META_DATA_KEY, feedbackItem.getMetaData());
    appendKeyValuePairs(os, DESCRIPTION_KEY, feedbackItem.getDescription());
  }

  /**
   * Appends a key and value pair to the OutputStream.
   * @param os OutputStream to append to
   * @param key
   * @param value
   */
  private void appendKeyValuePairs(OutputStream os, String key, String value){
    // Each call makes a new writer over the same stream, using the platform default charset.
    // Flushing rather than closing pushes its text into os, so parts stay in call order.
    PrintWriter writer = new PrintWriter(new OutputStreamWriter(os));
    writer.println("--"+boundary);
    writer.println("Content-Disposition: form-data; name=\"" + key + "\"");
    writer.println();
    writer.println(value);
    writer.flush();
  }

  /**
   * Appends the log property, if available, to the OutputStream
   * @param os OutputStream to write to
   * @param feedbackItem Object with log property used to generate the log file
   */
  private void appendFeedbackLog(OutputStream os, FeedbackItem feedbackItem){
    // add the log if it was included
    if (feedbackItem.getLog() != null) {
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(os));
      writer.println("--" + boundary);
      writer.println("Content-Disposition: form-data; name=\"Logs\"; filename=\"testlog1.txt\"");
      writer.println("Content-Type: text/plain");
      writer.println();
      writer.println(feedbackItem.getLog());
      writer.flush();
    }
  }

  /**
   * Appends the screenshot image associate with this feedbackItem if available
   * @param os OutputStream to write the image
   * @param feedbackItem FeedbackItem with Screenshot
   * @throws IOException
   */
  private void appendFeedbackScreenshot(OutputStream os, FeedbackItem feedbackItem) throws IOException{
    // The path is opened as given, not resolved against the files directory.
    if (feedbackItem.getScreenshotPath() != null) {
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(os));
      writer.println("--" + boundary);
      writer.println("Content-Disposition: form-data; name=\"Screenshots\"; filename=\"testscreenshot1.png\"");
      writer.println("Content-Type: image/png");
      writer.println("Content-Transfer-Encoding: binary");
      writer.println();
      writer.flush();
      InputStream is = null;
      try {
        is = new FileInputStream(feedbackItem.getScreenshotPath());

        // do the writing in chunks
        byte[] buf = new byte[128 * 1024];
        int bytesRead = 0;
        // read returns -1 only at end of file, which ends the loop. Each read fills up to 131,072
        // bytes (128 * 1024).
        while ((bytesRead = is.read(buf)) >= 0) {
          os.write(buf, 0, bytesRead);
        }
        os.flush();
      } finally {
        try { is.close(); } catch (Exception e) {}
      }
      // A line break ends the binary section before any following part.
      writer.println();
      writer.flush();
    }
  }

}
