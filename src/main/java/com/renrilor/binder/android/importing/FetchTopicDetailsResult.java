/*
 * Holds the outcome of a topic details fetch: a Status with a user message string resource, plus
 * per-topic details that exist only on success, since failure stores null.
 */
package com.renrilor.binder.android.importing;

import com.renrilor.binder.android.R;

import java.util.Arrays;

public class FetchTopicDetailsResult {

  public final Status status;

  private final TopicDetails[] topicDetails;

  public static FetchTopicDetailsResult success(TopicDetails[] topicDetails) {
    return new FetchTopicDetailsResult(Status.Success, topicDetails);
  }

  public static FetchTopicDetailsResult failure(Status status) {
    return new FetchTopicDetailsResult(status, null);
  }

  public TopicDetails[] getTopicDetails() {
    // Returns a copy, as the constructor also stores one, so callers can never change the stored
    // array.
    return Arrays.copyOf(topicDetails, topicDetails.length);
  }

  private FetchTopicDetailsResult(Status status, TopicDetails[] topicDetails) {
    this.status = status;
    this.topicDetails = topicDetails != null ?
        Arrays.copyOf(topicDetails, topicDetails.length) : null;
  }

  public enum Status {
    Success(R.string.fetch_topic_details_success_message),
    NetworkError(R.string.fetch_topic_details_network_error_message),
    ServerError(R.string.fetch_topic_details_server_error_message);

    public final int messageResId; // The message to display for the user to apprise them of status

    private Status(int messageResId) {
      this.messageResId = messageResId;
    }
  }
}
