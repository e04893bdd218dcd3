/*
 * Immutable holder pairing a content topic with its size in bytes, MIME type and org unit id; the
 * constructor only assigns fields and checks none of them.
 */
package com.renrilor.binder.android.importing;

import com.renrilor.binder.android.rest.data.ContentTopic;

/**
 * The details of a topic.
 */
public class TopicDetails
{
    public final ContentTopic topic;
    public final long sizeInBytes;
    public final String mimeType;
    public final long orgUnitId;

    public TopicDetails( final ContentTopic topic , long sizeInBytes, String mimeType, long orgUnitId)
    {
        this.topic = topic;
        this.sizeInBytes = sizeInBytes;
        this.mimeType = mimeType;
        this.orgUnitId = orgUnitId;
    }
}
