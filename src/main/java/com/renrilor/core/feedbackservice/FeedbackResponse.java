package com.renrilor.core.feedbackservice;

/**
 * The feedback service's answer to one post: whether it was accepted (200), its status code and
 * its status message.
 */
public class FeedbackResponse {

  public final boolean statusOk;
  public final int statusCode;
  public final String statusMessage;

  public FeedbackResponse(boolean statusOk, int statusCode, String statusMessage) {
    this.statusOk = statusOk;
    this.statusCode = statusCode;
    this.statusMessage = statusMessage;
  }
}
