/*
 * Uploads a local file as new content for an existing document. It POSTs a body built with a
 * random boundary to the upload endpoint, with the access token from the injected provider in the
 * query. upload registers the HTTP task with a CancelManager so cancel can abort it, runs the
 * task, then parses the collected response text as an UploadResponse. The inner callbacks give the
 * task the body stream and its length, pass upload progress on, and gather both normal and error
 * responses into one buffer.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;

import com.renrilor.android.authprovider.edudentity.EdudentityAuthenticationProvider;
import com.renrilor.android.common.cancel.CancelManager;
import com.renrilor.android.common.cancel.Cancellable;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.android.network.HttpStreamCallbacks;
import com.renrilor.android.network.HttpStreamParams;
import com.renrilor.android.network.HttpStreamTaskImpl;
import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.rest.response.UploadResponse;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

import javax.inject.Inject;

public class DocumentUpdater implements Cancellable
{
	private static final String TAG = DocumentUpdater.class.getName();
	
	public static interface ProgressCallback
	{
		void onProgress(int totalBytes, int uploadedBytes);
	}
	
	private final static Gson _gson = new Gson();
	
	private final File _file;
	private final String _documentGuid;
	private final String _name;
	private final String _mimeType;
	private final ProgressCallback _callback;
	private final CancelManager _cancelManager = new CancelManager();
	
	@Inject protected EdudentityAuthenticationProvider _edudentity;
	
	public DocumentUpdater(Context androidCtx, File file, String documentGuid, String name, String mimeType, ProgressCallback callback)
	{
		_file = file;
		_documentGuid = documentGuid;
		_name = name;
		_mimeType = mimeType;
		_callback = callback;
		// Injection comes last, so _edudentity stays unset until the constructor finishes, and
		// upload relies on it.
		BinderApplication.get(androidCtx).getObjectGraph().inject(this);
	}
	
	public UploadResponse upload() throws IOException
	{
		// A new random suffix for each upload makes it unlikely that the boundary appears in the
		// file bytes.
		String boundaryGuid = "0xKhTmLbOuNdArY-" + UUID.randomUUID().toString();
		UpdateDocumentBody body = new UpdateDocumentBody(_file, boundaryGuid, _mimeType, _name, _name);
		
		// The token is URL-encoded as UTF-8 because it travels in the query string.
		HttpStreamParams params = new HttpStreamParams(com.renrilor.binder.android.Config.Cps.HOST + "api/upload/" + _documentGuid + "?access_token=" + URLEncoder.encode(_edudentity.getToken(), "UTF-8"), "POST");
		
		params.requestProperties = new HashMap<String, String>();
		params.requestProperties.put("Content-Type", body.getContentType());
		
		HttpStreamTaskImpl task = new HttpStreamTaskImpl(params);
		
		_cancelManager.setCurrentOperation(task);
		
		ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
		task.execute(new Callbacks(body, responseStream));
		// The error stream is the same buffer, so an error body is parsed as well; toString
		// decodes it with the platform default charset.
		String strResponse = responseStream.toString();
		AppLog.i(TAG, "Response: " + strResponse);
		
		return _gson.fromJson(strResponse, UploadResponse.class);
	}
	
	public void cancel()
	{
		_cancelManager.cancel();
	} // end cancel()
	
	private class Callbacks implements HttpStreamCallbacks
	{
		private final UpdateDocumentBody body;
		private final ByteArrayOutputStream responseStream;
		
		public Callbacks(UpdateDocumentBody body, ByteArrayOutputStream responseStream)
		{
			this.body = body;
			this.responseStream = responseStream;
		}
		
		@Override
		public InputStream getUploadStream() throws IOException
		{
			return body.getStream();
		}
		
		@Override
		public int getUploadByteCount() throws IOException
		{
			return body.getSizeInBytes();
		}
		
		public void onUploadProgress(int totalBytes, int uploadedBytes)
		{
			AppLog.i(TAG, "Uploaded " + uploadedBytes + " of " + _file.length() + " bytes");
			// _callback is called without a null check, so a callback must be given whenever
			// upload progress is reported.
			_callback.onProgress(totalBytes, uploadedBytes);
		}
		
		@Override
		public OutputStream getDownloadStream() throws IOException
		{
			return responseStream;
		}

		@Override
		public OutputStream getErrorStream() throws IOException
		{
			return responseStream;
		}

		@Override
		public void onDownloadProgress(int totalBytes, int downloadedBytes)
		{
			//do nothing
		}
	}
}
