package com.renrilor.binder.android.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Another app's provider that shares its files by content Uri, as a file manager does: name and
 * size by query, the type from the extension, the bytes by openFile. A Uri of a file it doesn't
 * have can't be read.
 */
public class SharingAppProvider extends ContentProvider {
    static final String AUTHORITY = "com.example.sharing.files";

    public static void register() {
        Robolectric.setupContentProvider(SharingAppProvider.class, AUTHORITY);
    }

    /** Makes a file of the given size (of zeros) in the sharing app and gives its Uri. */
    public static Uri share(File dir, String name, long size) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw")) {
            file.setLength(size);
        }
        return uriOf(dir, name);
    }

    public static Uri uriOf(File dir, String name) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(new File(dir, name).getPath()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        File file = new File(uri.getPath());
        if (!file.exists()) return null;
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        if (path.endsWith(".pdf")) return "application/pdf";
        if (path.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
