/*
 * Presents an LMS topic as an importable source file. Most properties are read from TopicDetails.
 * The name is a local copy that setName can change. getFetcher hands the topic id, org unit id and
 * login URL to an LMSFileFetcher.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;

import com.google.common.io.Files;
import com.google.gson.Gson;

import java.io.File;
import java.net.URI;

public class LMSSourceFile extends SourceFile
{
	private static final String TAG = LMSSourceFile.class.getName();

	private TopicDetails topicDetails;
	private String mutableTitle;
	private String loginUrl;
	private static final Gson _gson = new Gson();

	public LMSSourceFile(TopicDetails topicDetails, String loginUrl)
	{
		this.topicDetails = topicDetails;
		mutableTitle = topicDetails.topic.title;
		this.loginUrl = loginUrl;
	}

	@Override
	public String getName()
	{
		return mutableTitle;
	}

	@Override
	public void setName(String name)
	{
		mutableTitle = name;
	}

	@Override
	public String getExtension()
	{
		// Guava returns the text after the last dot of the URL's final segment, so "notes.pdf"
		// gives "pdf". It returns empty text when there is no dot.
		return Files.getFileExtension(topicDetails.topic.url);
	}

	@Override
	public long getSizeInBytes()
	{
		return topicDetails.sizeInBytes;
	}

	@Override
	public String getMimeType()
	{
		return topicDetails.mimeType;
	}

	@Override
	public String getSourceName()
	{
		URI uri = URI.create(loginUrl);
		// Null when the login URL has no host part.
		return uri.getHost();
	}

	@Override
	public FileFetcher getFetcher(Context context, File destinationFile, File tempDownloadFile, FileProgressCallback progressCallback)
	{
		return new LMSFileFetcher(context, topicDetails.topic.id, topicDetails.orgUnitId, loginUrl, destinationFile, tempDownloadFile, progressCallback);
	}
}
