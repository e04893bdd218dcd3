/*
 * Describes a file picked through an Android URI for import. The constructor injects dependencies,
 * then reads the display name, size and MIME type once and keeps them, so the getters never query
 * the resolver again. Only the name can change afterwards. Fetching is handed to an
 * AndroidFileFetcher built from the stored URI string.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renrilor.binder.android.BinderApplication;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

public class AndroidSourceFile extends SourceFile
{
	private final String sourceName;
	private final String uri;
	private final String extension;
	private final String mimeType;
	private final long sizeInBytes;
	
	@Inject protected transient MimesManager _mimesManager;
	
	private String name;
	
	public AndroidSourceFile(Context androidCtx, Uri androidUri) throws FileNotFoundException
	{
		// Injection must come first because _mimesManager is used at the end of the constructor.
		BinderApplication.get(androidCtx).getObjectGraph().inject(this);
		this.uri = androidUri.toString();
		this.sourceName = getSourceName(androidUri);
		ImportUtils.FileInfo fileInfo = ImportUtils.getFileInfo(androidCtx, androidUri);
		this.name = ImportUtils.getNameWithoutExtension(fileInfo.displayName);
		this.extension = ImportUtils.getExtension(fileInfo.displayName);
		this.sizeInBytes = fileInfo.sizeInBytes;
		//the reported mime type is corrected using the extension
		this.mimeType = _mimesManager.fixMimeType(fileInfo.mimeType, extension);
	}
	
	public static String getSourceName(Uri uri)
	{
		String sourceName = uri.getHost();
		if(TextUtils.isEmpty(sourceName))
		{
			sourceName = uri.getScheme();
		}
		
		return sourceName != null ? sourceName : "";
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public void setName(String newName)
	{
		this.name = newName;
	}
	
	@Override
	public String getExtension()
	{
		return extension;
	}
	
	@Override
	public long getSizeInBytes()
	{
		return sizeInBytes;
	}
	
	@Override
	public String getMimeType()
	{
		return mimeType;
	}

	@Override
	public String getSourceName() {
		return sourceName;
	}
	
	@Override
	public FileFetcher getFetcher(Context ctx, File tempFile, File finalFile, FileProgressCallback callback)
	{
		return new AndroidFileFetcher(ctx, uri, tempFile, finalFile, callback);
	}
	
	@Override
	public String toString()
	{
		return super.toString() + "[" + uri + "]";
	}
}
