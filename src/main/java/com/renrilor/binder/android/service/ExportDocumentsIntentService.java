/*
 * Copies stored documents into an export directory and announces them for sharing. onHandleIntent
 * runs on the service's worker thread. It first empties the export directory, then loads each
 * document's key, version, name and mime type from the documents provider. It chooses the
 * extension of the stored file, reserves a unique export name, and either copies the file or
 * writes a PDF with the stored annotations applied. Every file produced becomes a FileProvider
 * Uri, and the full list, empty or not, is posted on the bus as OnShareDocuments.
 */
package com.renrilor.binder.android.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.renrilor.android.common.util.StreamUtils;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.event.OnShareDocuments;
import com.renrilor.binder.android.module.ForConfig;
import com.renrilor.binder.android.pdf.annotation.convert.AnnotationConverter;
import com.renrilor.binder.android.pdf.annotation.data.Annotation;
import com.renrilor.binder.android.ui.DocumentViewerFragment;
import com.renrilor.binder.android.util.FilesUtils;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.pspdfkit.document.PdfDocument;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ExportDocumentsIntentService extends BaseIntentService
{

	public static final String ARG_GUIDS = "ARG_GUIDS";
	public static final String ARG_INCLUDE_ANNOTATIONS = "ARG_INCLUDE_ANNOTATIONS";

	private static final String[] PROJECTION_DOCUMENTS = {
			"key",
			"version",
			"name",
			"mime"
	};

	public static final String[] PROJECTION_ANNOTATION = DocumentViewerFragment.PROJECTION_ANNOTATION;
	private static final String EXT_PDF = ".pdf";

	@ForConfig("DocumentDirectory")
	@Inject File mDirectory;

	@ForConfig("DocumentExportDirectory")
	@Inject File mExportDirectory;

	@Inject ThreadAwareBus mBus;

	/**
	 * Builds an explicit intent carrying the guid list and the annotation flag that onHandleIntent
	 * reads back.
	 */
	public static Intent newInstance(Context context,
	                                 ArrayList<String> guids,
	                                 boolean includeAnnotations)
	{
		Intent intent = new Intent(context, ExportDocumentsIntentService.class);
		intent.putExtra(ARG_GUIDS, guids);
		intent.putExtra(ARG_INCLUDE_ANNOTATIONS, includeAnnotations);
		return intent;
	}

	public ExportDocumentsIntentService()
	{
		super("ExportDocumentsIntentService");
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		// ARG_GUIDS must be present, because the loop below walks the list without a null check.
		ArrayList<String> guids = intent.getStringArrayListExtra(ARG_GUIDS);
		boolean includeAnnotations = intent.getBooleanExtra(ARG_INCLUDE_ANNOTATIONS, false);


		// Removes files left by earlier exports, so only this run's output remains to be named and
		// shared.
		FilesUtils.deleteFiles(mExportDirectory);

		final ArrayList<Uri> result = new ArrayList<>();
		ContentResolver contentResolver = getContentResolver();

		for (String guid : guids)
		{
			// Each guid is queried on its own and only the first matching row is used; guids with
			// no row yield nothing.
			Cursor cursor = contentResolver.query(Provider.URI_DOCUMENTS,
					PROJECTION_DOCUMENTS,
					"guid = ?",
					new String[]{guid}, null);
			if (cursor != null)
			{
				int indexKey = cursor.getColumnIndex("key");
				int indexVersion = cursor.getColumnIndex("version");
				int indexName = cursor.getColumnIndex("name");
				int indexMime = cursor.getColumnIndex("mime");
				if (cursor.moveToFirst())
				{
					String key = cursor.getString(indexKey);
					String version = cursor.getString(indexVersion);
					String name = cursor.getString(indexName);
					String mime = cursor.getString(indexMime);

					String ext;
					// For guid "abc", abc.pdf wins; otherwise a mime of image/png looks for
					// abc.png; if neither exists the extension is empty and the bare guid file is
					// tried.
					if(new File(mDirectory, guid + EXT_PDF).exists())
					{
						ext = EXT_PDF;
					}
					else
					{
						final MimeTypeMap mime2ext = MimeTypeMap.getSingleton();
						final String rawExt = mime2ext.getExtensionFromMimeType(mime);
						if(new File(mDirectory, guid + "." + rawExt).exists())
						{
							ext = "." + rawExt;
						}
						else
						{
							ext = "" ;
						}
					}

					name = FilesUtils.getUniqueFileName(mExportDirectory, name, ext);

					// Annotations are merged only when they were requested and the stored file is
					// a PDF; every other case is a byte copy.
					File file = (includeAnnotations && EXT_PDF.equals(ext)) ? mergeAnnotations(guid, name, version, key): copyFile(guid, ext, name);

					// A null file means the export file could not be created or written, and that
					// document is skipped without notice.
					if(file != null)
					{
						result.add(getUriForFile(file));
					}
				}
				cursor.close();
			}
		}

		mBus.post(new OnShareDocuments(result));
	}

	private Uri getUriForFile( File file )
	{
		// The authority must match a declared FileProvider that covers the export directory, or
		// getUriForFile throws IllegalArgumentException.
		return FileProvider.getUriForFile(this, "com.d2l.binder.android.file.provider", file );
	}

	private Cursor loadAnnotations( String guid, String vesion )
	{
		Cursor cursor;
		final ContentResolver contentResolver = getContentResolver();
		// A null version matches annotations of every version of the document.
		if (vesion != null)
		{
			cursor = contentResolver.query(Provider.URI_ANNOTATIONS,
					PROJECTION_ANNOTATION,
					"content_guid = ? AND content_version = ?",
					new String[]{guid, vesion}, null);
		}
		else
		{
			cursor = contentResolver.query(Provider.URI_ANNOTATIONS,
					PROJECTION_ANNOTATION,
					"content_guid = ?",
					new String[]{guid}, null);
		}
		return cursor;
	}


	/**
	 * Falls back to a plain copy when there is no cursor or no annotation rows, returns null if
	 * the file could not be created or saving failed, and otherwise returns the newly saved PDF.
	 */
	private File mergeAnnotations( String guid, String name, String version, String key )
	{
		Cursor cursor = loadAnnotations(guid, version);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				File file = new File(mDirectory, guid + EXT_PDF);
				File exportFile = new File(mExportDirectory, name);
				try
				{
					// createNewFile returns false if the name already exists, which leads to the
					// null result below.
					if (exportFile.createNewFile())
					{
						final Uri uri = Uri.fromFile(file);
						PdfDocument document = PdfDocument.openDocument(getApplicationContext(), uri, key);

						// do-while, because moveToFirst has already placed the cursor on the first
						// row.
						do
						{
							ContentValues contentValues = new ContentValues();
							DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
							Annotation annotation = Annotation.fromContentValues(contentValues);
							applyAnnotation(document, annotation);

						}
						while (cursor.moveToNext());

						// Saves to the export path, leaving the stored source PDF untouched.
						document.save(exportFile.getAbsolutePath());
						cursor.close();
						return exportFile;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				cursor.close();
			}
			else
			{
				cursor.close();
				return copyFile(guid, EXT_PDF, name);
			}
		}
		else
		{
			return copyFile(guid, EXT_PDF, name);
		}

		return null;
	}

	private void applyAnnotation( PdfDocument document, Annotation annotation )
	{
		// Deleted annotations are left out, and a failed conversion is only logged, so the
		// remaining annotations are still applied.
		if (!annotation.isDeleted())
		{
			try
			{
				com.pspdfkit.annotations.Annotation a = AnnotationConverter.convert(document, annotation);
				document.getAnnotationProvider().addAnnotationToPage(a);
			}
			catch (Exception e)
			{
				Log.e("Export","Failed to convert annotation " + annotation.getId(),e );
			}
		}
	}

	private File copyFile( String guid, String ext, String name )
	{
		File from = new File(mDirectory, guid + ext);
		File to = new File(mExportDirectory, name);
		try
		{
			// Copies only into a newly created file; if the name is taken, nothing is copied and
			// null is returned.
			if (to.createNewFile())
			{
				InputStream in = null;
				OutputStream os = null;
				try
				{
					in = new BufferedInputStream(new FileInputStream( from ));
					os = new BufferedOutputStream(new FileOutputStream( to ));
					StreamUtils.copyStreams( in, os );

				}
				finally
				{
					// close the output stream even if closing the input stream fails
					try
					{
						if( in != null )
						{
							in.close();
						}
					}
					finally
					{
						if( os != null )
						{
							os.close();
						}
					}
				}
				return to;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
