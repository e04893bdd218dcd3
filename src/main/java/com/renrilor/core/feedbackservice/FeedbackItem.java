package com.renrilor.core.feedbackservice;

import java.util.UUID;

/**
 * One piece of feedback or one crash report, as it is posted to the feedback service. It is kept
 * in the local store as JSON (Gson) until it can be sent, so its state is plain fields.
 */
public class FeedbackItem {

  /**
   * Key of the item in the local store; given once when the item is made, and kept through the
   * JSON round trip.
   */
  private String id;
  private String userName;
  private String email;
  private String feedbackType;
  private String appVersion;
  private String metaData;
  private String description;
  private String log;
  /**
   * File name relative to the app's files directory, or null when there is no screenshot.
   */
  private String screenshotPath;

  public FeedbackItem(String userName, String email, String feedbackType, String appVersion,
                      String metaData, String description, String log, String screenshotPath) {
    this.id = UUID.randomUUID().toString();
    this.userName = userName;
    this.email = email;
    this.feedbackType = feedbackType;
    this.appVersion = appVersion;
    this.metaData = metaData;
    this.description = description;
    this.log = log;
    this.screenshotPath = screenshotPath;
  }

  public String getId() {
    return id;
  }

  public String getUserName() {
    return userName;
  }

  public String getEmail() {
    return email;
  }

  public String getFeedbackType() {
    return feedbackType;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public String getMetaData() {
    return metaData;
  }

  public String getDescription() {
    return description;
  }

  public String getLog() {
    return log;
  }

  public String getScreenshotPath() {
    return screenshotPath;
  }
}
