/*
 * Downloads one LMS content topic file to a temporary file with an authenticated HTTP GET.
 * fetchToTempFile builds a user context from the login URL's host and calls download. download
 * signs the topic file path, runs a stream task, and wraps the response in a DownloadResult whose
 * interpreted code decides between retry, success and failure. cancel acts on whichever task
 * download registered last.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;

import com.d2lvalence.idkeyauth.ID2LAppContext;
import com.d2lvalence.idkeyauth.ID2LUserContext;
import com.renrilor.android.common.cancel.CancelManager;
import com.renrilor.android.network.HttpParams;
import com.renrilor.android.network.HttpStreamCallbacks;
import com.renrilor.android.network.HttpStreamError;
import com.renrilor.android.network.HttpStreamResult;
import com.renrilor.android.network.HttpStreamTaskImpl;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.rest.ValenceApi;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;

import javax.inject.Inject;

public class LMSFileFetcher extends FileFetcher
{
	@Inject
	ID2LAppContext d2LAppContext;

	/**
	 * Holds the running task so that cancel can reach it. Each call to download replaces it.
	 */
	private final CancelManager _cancelManager = new CancelManager();
	private long topicId;
	private long orgUnitId;
	private String loginUrl;

	public LMSFileFetcher(Context context, long topicId, long orgUnitId, String loginUrl, File destinationFile,
		File tempDownloadFile, FileProgressCallback progressCallback)
	{
		super(destinationFile, tempDownloadFile, progressCallback);
		// Injection runs right after the superclass constructor, so d2LAppContext is set before
		// any fetch uses it.
		BinderApplication.get(context).getObjectGraph().inject(this);
		this.topicId = topicId;
		this.orgUnitId = orgUnitId;
		this.loginUrl = loginUrl;
	}

	@Override
	public void fetchToTempFile(File tempDownloadFile, FileProgressCallback progressCallback) throws IOException
	{
		// URI.create throws IllegalArgumentException if loginUrl cannot be parsed. The host part
		// is passed separately, along with port 443.
		URI host = URI.create(loginUrl);
		ID2LUserContext userContext = d2LAppContext.createUserContext(host, host.getHost(), 443, true);
		DownloadResult result = download(tempDownloadFile, progressCallback, userContext);

		// 3: retry the download once
		if (result.interpretResult == 3)
		{
			// The retry reuses the same user context, but download signs a fresh URI. Any code
			// other than 1 after the second attempt, including 3 again, ends in the IOException
			// below.
			result = download(tempDownloadFile, progressCallback, userContext);
		}

		// 1: success
		if (result.interpretResult != 1)
			throw new IOException(new HttpStreamError(result.httpResult));
	}

	private DownloadResult download(File tempDownloadFile, FileProgressCallback progressCallback, ID2LUserContext userContext) throws IOException
	{
		// The path is built from the org unit and topic ids. A null signed URI is reported as a
		// malformed URL.
		URI uri = userContext.createAuthenticatedUri(ValenceApi.LE_v1_3 + "/" + orgUnitId + "/content/topics/" + topicId + "/file", "GET");
		if (uri == null)
			throw new MalformedURLException();
		HttpParams httpParams = new HttpParams(uri.toString(), "GET");
		httpParams.acceptAllSslCertificates = false;
		MyHttpStreamCallbacks callbacks = new MyHttpStreamCallbacks(tempDownloadFile, progressCallback);
		HttpStreamTaskImpl task = new HttpStreamTaskImpl(httpParams);
		_cancelManager.setCurrentOperation(task);
		HttpStreamResult result = task.execute(callbacks);
		// The error body is read after execute returns, so it is empty text when no error stream
		// was requested.
		return new DownloadResult(result, callbacks.getErrorBody(), userContext);
	}

	@Override
	public void cancel()
	{
		_cancelManager.cancel();
	}

	private static class MyHttpStreamCallbacks implements HttpStreamCallbacks
	{
		private final File _tempDownloadFile;
		private final FileProgressCallback _progressCallback;
		private ByteArrayOutputStream _errorStream;

		public MyHttpStreamCallbacks(File tempDownloadFile, FileProgressCallback progressCallback)
		{
			_tempDownloadFile = tempDownloadFile;
			_progressCallback = progressCallback;
		}

		public String getErrorBody() throws UnsupportedEncodingException
		{
			// Gives an empty string when getErrorStream was never called. Otherwise the bytes are
			// decoded as UTF-8.
			return _errorStream != null ? new String(_errorStream.toByteArray(), "UTF-8") : "";
		}

		@Override
		public void onUploadProgress(int bytesSent, int bytesToSend)
		{

		}

		@Override
		public void onDownloadProgress(int bytesReceived, int bytesToReceive)
		{
			_progressCallback.onProgress(bytesReceived, bytesToReceive);
		}

		@Override
		public int getUploadByteCount() throws IOException
		{
			return 0;
		}

		@Override
		public InputStream getUploadStream() throws IOException
		{
			return null;
		}

		@Override
		public OutputStream getDownloadStream() throws IOException
		{
			// FileOutputStream truncates the file, so the retry starts the temp file from empty.
			return new BufferedOutputStream(new FileOutputStream(_tempDownloadFile));
		}

		@Override
		public OutputStream getErrorStream() throws IOException
		{
			_errorStream = new ByteArrayOutputStream();
			return _errorStream;
		}
	}

	public static class DownloadResult
	{
		public final HttpStreamResult httpResult;
		public final String errorBodyString;
		public final int interpretResult;

		public DownloadResult(HttpStreamResult httpResult, String errorBodyString, ID2LUserContext userContext)
			throws UnsupportedEncodingException
		{
			this.httpResult = httpResult;
			this.errorBodyString = errorBodyString;
			// The user context maps the status code and error body to the integer that
			// fetchToTempFile tests.
			this.interpretResult = userContext.interpretResult(httpResult.responseCode, errorBodyString);
		}
	}
}
