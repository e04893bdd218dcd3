package com.renrilor.core.feedbackservice;

/**
 * Configuration interface for {@link FeedbackFragment}.
 * @hide
 */
public interface FeedbackConfig {
    /**
     * Return the host URL to post to
     */
    public String getHostUrl();
}
