package com.renrilor.binder.android.importing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.renrilor.android.common.log.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Static helpers that turn picker results and share intents into Uris, and read a file's name,
 * size and type from a Uri.
 */
public class ImportUtils
{
	private static final String TAG = ImportUtils.class.getName();

	public static class FileInfo
	{
		public FileInfo(String uri, String displayName, long sizeInBytes, String mimeType)
		{
			this.uri = uri;
			this.displayName = displayName;
			this.sizeInBytes = sizeInBytes;
			this.mimeType = mimeType;
		}

		public final String uri;
		public final String displayName;
		public final long sizeInBytes;
		public final String mimeType;

		@Override
		public String toString()
		{
			return displayName + "(" + mimeType + ", " + sizeInBytes + ")[" + uri + "]";
		}
	}

	/**
	 * Only the file and content schemes are handled. Any other scheme, including a null scheme,
	 * becomes FileNotFoundException, so callers deal with one failure type.
	 */
	public static FileInfo getFileInfo(Context context, Uri uri) throws FileNotFoundException
	{
		String scheme = uri.getScheme();
		if ("file".equals(scheme))
			return getFileInfoFromFileUri(uri);
		else if ("content".equals(scheme))
			return getFileInfoFromContentUri(context, uri);
		else
			throw new FileNotFoundException();
	}

	private static FileInfo getFileInfoFromFileUri(Uri uri)
	{
		// File.length() gives 0 for a missing file rather than throwing. MimeTypeMap gives null
		// for an unknown or empty extension.
		File f = new File(uri.getPath());
		String extension = getExtension(f.getPath());
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String mimeType = mime.getMimeTypeFromExtension(extension);
		return new FileInfo(uri.toString(), f.getName(), f.length(), mimeType);
	}

	private static FileInfo getFileInfoFromContentUri(Context context, Uri uri) throws FileNotFoundException
	{
		// This method gets some details about the file referenced by the uri
		// (not by accessing the actual file itself but by querying the content provider for it).
		Cursor cursor = null;
		try
		{
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(uri, new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null);

			int displayNameColumnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			int sizeColumnIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

			// Any failure inside the try ends in the FileNotFoundException below rather than
			// escaping. This includes a null cursor or a missing column.
			if (displayNameColumnIndex >= 0 && sizeColumnIndex >= 0)
			{
				cursor.moveToFirst();

				// The type comes from the resolver, not from the display name's extension, so it
				// can be null.
				return new FileInfo(uri.toString(),
					cursor.getString(displayNameColumnIndex),
					cursor.getLong(sizeColumnIndex),
					cr.getType(uri));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (cursor != null)
					cursor.close();
			}
			catch (Exception e)
			{
				// this exception can be ignored
			}
		}

		// the provider did not expose the needed columns
		throw new FileNotFoundException();
	}

	@TargetApi(18)
	public static void launchFileSelection(Activity activity, int fileSelectRequestCode) throws ActivityNotFoundException
	{
		// This brings up the device's file picker.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		// EXTRA_ALLOW_MULTIPLE exists only from API 18. On older versions the picker returns one
		// result in getData().
		if (Build.VERSION.SDK_INT >= 18)
		{
			// This allows the user to choose more than one document.
			i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		// This causes the underlying file picker to return any kind of file.
		i.setType("*/*");
		// This restricts the file picker to files that can be opened as a stream.
		i.addCategory(Intent.CATEGORY_OPENABLE);
		// The result arrives in onActivityResult under this request code. Pass its Intent to
		// extractUrisFromActivityResult.
		activity.startActivityForResult(i, fileSelectRequestCode);
	}

	public static Uri[] extractUrisFromActivityResult(Intent result)
	{
		// This method handles the result returned from intent.ACTION_GET_CONTENT (see ImportUtils.launchFileSelection)
		// The result may contain a single uri in result.getData() or it may contain multiple uris in
		// result.getClipData() (if the user chose to select multiple files and it's JB Plus).  This method
		// handles both cases as well as returns an array of uris so that it can be used in both single and multiple
		// cases.

		Uri uri = result.getData();

		// A Uri in getData() wins, and clip data is then ignored. Clip data is read only when
		// getData() is null.
		if (uri != null)
			return new Uri[] { uri };

		return getUriListFromIntentClipDataOnJellyBeanPlus(result);
	}

	public static ArrayList<Uri> extractUrisFromShareIntent(Intent i)
	{
		// This method handles the intent sent by apps sharing files.
		// These apps can share multiple files, so this method returns a list of uris.
		String action = i.getAction();
		String type = i.getType();
		ArrayList<Uri> uris = new ArrayList<>();
		AppLog.d(TAG, "Intent: {Action:" + action + ", type:" + type + "}");

		// A share with a null type yields an empty list, as does any other action. This method
		// never returns null.
		if (Intent.ACTION_SEND.equals(action) && type != null)
		{
			Uri uri = i.getParcelableExtra(Intent.EXTRA_STREAM);
			if (uri != null)
				uris.add(uri);
		}
		else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null)
		{
			ArrayList<Uri> receivedUris = i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (receivedUris != null)
				uris.addAll(receivedUris);
		}

		return uris;
	}

	@TargetApi(16)
	private static Uri[] getUriListFromIntentClipDataOnJellyBeanPlus(Intent intent)
	{
		// In JB Plus, Intent.ACTION_GET_CONTENT can return a clip array of 1-N uris.
		// If there is no clip data, an empty array is returned.

		ArrayList<Uri> uriList = new ArrayList<>();
		// getClipData() exists only from API 16. Earlier versions always get an empty array.
		if (Build.VERSION.SDK_INT >= 16)
		{
			ClipData cd = intent.getClipData();

			if (cd != null)
			{
				for (int i = 0; i < cd.getItemCount(); ++i)
				{
					Uri uri = cd.getItemAt(i).getUri();
					// Clip items can hold text or an intent instead of a Uri. Those items are
					// skipped.
					if (uri != null)
						uriList.add(uri);
				}
			}
		}

		return uriList.toArray(new Uri[uriList.size()]);
	}

	/**
	 * Returns the text after the last dot, without the dot. "notes.tar.gz" gives "gz", "a." gives
	 * "", and no dot gives "".
	 */
	public static String getExtension(String fileName)
	{
		final int idx = fileName.lastIndexOf('.');
		if (idx >= 0)
			return fileName.substring(idx + 1);
		else
			return "";
	}

	public static String getNameWithoutExtension(String fileName)
	{
		// The directory is stripped first, so a dot in a folder name is not taken as the
		// extension. "dir.v2/readme" gives "readme", and "report.final.pdf" gives "report.final".
		final String name = new File(fileName).getName();

		final int idx = name.lastIndexOf('.');
		if (idx >= 0)
			return name.substring(0, idx);
		else
			return name;
	}
}
