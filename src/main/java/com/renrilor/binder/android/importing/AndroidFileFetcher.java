/*
 * Fills a temp file from a content URI through the content resolver, as the fetch step of its
 * FileFetcher base. The copy runs through a cancellable copier registered with a CancelManager, so
 * cancel can stop it. Each progress report is logged and passed on to the callback when one is
 * set.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;
import android.net.Uri;

import com.renrilor.android.common.cancel.CancelManager;
import com.renrilor.android.common.cancel.CancelledException;
import com.renrilor.android.common.log.AppLog;
import com.renrilor.android.common.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidFileFetcher extends FileFetcher implements StreamUtils.ProgressCallback
{
	private static final String TAG = AndroidFileFetcher.class.getName();
	
	private final Context _context;
	private final Uri _contentUri;
	private final CancelManager _cancelManager = new CancelManager();
	
	public AndroidFileFetcher(Context ctx, String contentUri, File tempFile, File finalFile, FileProgressCallback callback)
	{
		super(tempFile, finalFile, callback);
		_context = ctx;
		_contentUri = Uri.parse(contentUri);
	}
	
	protected void fetchToTempFile(File tempFile, FileProgressCallback callback) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = _context.getContentResolver().openInputStream(_contentUri);
			out = new FileOutputStream(tempFile);
			
			// Registering the copier before the copy starts lets a concurrent cancel reach it. A
			// false result from copyStreams means it stopped early and is raised as
			// CancelledException.
			StreamUtils.CancellableStreamCopier copier = new StreamUtils.CancellableStreamCopier(in , out);
			_cancelManager.setCurrentOperation(copier);
			
			if(!copier.copyStreams(1048576, this))
				throw new CancelledException();
		}
		finally
		{
			//try to close both to prevent leaking
			try { in.close(); } catch(Exception e) { }
			// Each close is tried on its own and any failure is swallowed, including a null stream
			// left when opening failed, so an earlier exception still propagates.
			try { out.close(); } catch(Exception e) { }
		}
	}
	
	@Override
	public void cancel()
	{
		_cancelManager.cancel();
	} // end cancel()
	
	@Override
	public void onProgress(int totalBytes, int fileOffset)
	{
		AppLog.i(TAG, "Copied " + fileOffset + " bytes");
		if(_callback != null)
		{
			_callback.onProgress(totalBytes, fileOffset);
		}
	}
}
