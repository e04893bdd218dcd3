package com.renrilor.binder.android.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.renrilor.android.common.authprovider.AuthenticationProvider;
import com.renrilor.android.common.authprovider.UrlParameters;
import com.renrilor.binder.android.authentication.AccessTokenAuthenticationProvider;
import com.renrilor.binder.android.data.Provider;
import com.renrilor.binder.android.gcm.GcmController;
import com.renrilor.binder.android.gcm.GcmRegistrationException;
import com.renrilor.binder.android.gcm.GooglePlayServicesException;
import com.renrilor.binder.android.importing.MimesManager;
import com.renrilor.binder.android.module.ForApplication;
import com.renrilor.binder.android.module.ForConfig;

import java.io.File;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

// Creates an appropriate ContentRequest by looking up information
// about the document (version, type etc.) in the local database.
//
@Singleton
public class ContentRequestFactory {
    /**
     * Filled with the guid; for example, guid abc gives /api/content/abc.
     */
    private static final String DOWNLOAD_CONTENT_PATH = "/api/content/%s";

    private final File mDocDirectory;
    private final ContentResolver mResolver;
    private final GcmController mGcmController;
    private final AuthenticationProvider mProvider;

    @Inject
    ContentRequestFactory(@ForApplication Context context, @ForConfig("DocumentDirectory") File docDir, GcmController controller, AccessTokenAuthenticationProvider provider) {
        mResolver = context.getContentResolver();
        mDocDirectory = docDir;
        mGcmController = controller;
        mProvider = provider;
    }

    /*
     * Looks up the Version and Format of the file to download using ContentProvider.
     * This assumes the document record already exists in the database;
     */
    @Nullable
    public ContentRequest newRequest(String guid) throws UnknownDocumentException {
        // Query for some media attributes. Version and Mime type.
        Cursor cursor = mResolver.query(Provider.URI_DOCUMENTS,
                new String[] { "version", "format" },
                "guid=?",
                new String[]{ guid }, null);

        // A null cursor is treated as an unknown document, the same as no matching row.
        if (cursor == null)
            throw new UnknownDocumentException("Cannot find document " + guid);

        // The cursor is closed in finally on every path, including the throw for a missing row.
        try {
            // Move through the values.
            if (cursor.moveToFirst()) {
                // The download target is guid.tmp. The service renames it to guid.pdf only after a
                // successful response.
                File tempDoc = getTemporaryFile(guid);

                final String version  = cursor.getString(0);
                final String format   = cursor.getString(1);
                // The format decides between a plain document request and a secure one.
                final boolean purchased = MimesManager.isPurchasedContent(format);

                // Make the request... The server will respond in one of three ways:
                // 1. HTTP 200 - Success
                // 2. HTTP 204 - Try again later.
                // 3. HTTP 404 - Not found.
                if (!purchased) {
                    // Locale.US keeps the path independent of the device locale.
                    String path = String.format(Locale.US, DOWNLOAD_CONTENT_PATH, guid);
                    UrlParameters po = mProvider.createAuthenticatedUrl(path, "GET");

                    return new DocumentRequest(guid, po, tempDoc);
                } else {
                    try {
                        // A secure request needs the GCM registration id. If it cannot be
                        // obtained, the exception is printed and the method returns null.
                        return new SecureContentRequest(guid, version, mGcmController.getGcmRegId(), tempDoc, mProvider);
                    } catch (GcmRegistrationException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Unknown document
                throw new UnknownDocumentException("Cannot find document " + guid);
            }
        } finally {
            cursor.close();
        }

        // Reached only when the secure request could not be built. The caller then reports the
        // default RETRY status.
        return null;
    }

    private File getTemporaryFile(String guid) {
        return new File(mDocDirectory, guid + ".tmp");
    }
}
