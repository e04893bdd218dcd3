package com.renrilor.binder.android.util;

import android.content.ContentResolver;
import android.database.Cursor;

import com.renrilor.binder.android.data.Provider;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Class of utility methods concerning files operations
 */
public class FilesUtils {

    /**
     * Delete the files contained in a given directory.
     * 
     * @param directory: The directory whose files are deleted
     */
    public static void deleteFiles(File directory) {
        // Also throws when the path does not exist.
        if(!directory.isDirectory()) {
            throw new IllegalStateException("The file " + directory.getAbsolutePath()
                    + " is not a directory");
        }
        
        // list() returns null on an I/O error, and then nothing is deleted.
        String[] fileNames = directory.list();
        if(fileNames != null) {
            for(String fileName : fileNames) {
                // Results are ignored. Deleting a non-empty subdirectory fails silently, because
                // this does not recurse.
                new File(directory, fileName).delete();
            }
        }
    }
    
    /**
     * Get a fileName that does not exist in the directory specified in arguments.
     * To remove the risk of name clashes, we append (1), (2), ...
     * until a free fileName is found.
     * 
     * e.g: if 'test.pdf' already exists in the directory, the function will
     * return test(1).pdf, then test(2).pdf, ...
     * 
     * @param downloadDirectory: the directory in which we want to add the file 
     * @param fileName: the base fileName for the content
     * @param extension: the extension of the file
     * @return a non-clashing fileName
     */
    public static String getUniqueFileName(File downloadDirectory, String fileName, String extension) {
        if(!downloadDirectory.isDirectory()) {
            throw new IllegalStateException("The file " + downloadDirectory.getAbsolutePath()
                    + " is not a directory");
        }
        
        // Accepts both "pdf" and ".pdf".
        if(!extension.startsWith(".")) {
            extension = "." + extension;
        }
        
        File file = new File(downloadDirectory, fileName + extension);
        // Only the name is returned, without the directory.
        String newFileName = file.getName();
        
        // If test.pdf and test(1).pdf exist, the loop stops at i = 2 and returns test(2).pdf.
        for(int i = 1; file.exists(); i++) {
            newFileName = fileName + "(" + i + ")" + extension;
            file = new File(downloadDirectory, newFileName);
        }
        
        return newFileName;
    }
    
    /**
     * Get the GUIDs of the documents in the Provider whose PDF file is missing
     * from the downloads-directory.
     * 
     * @param downloadDirectory: the directory in which the files are stored
     * @param contentResolver: the resolver to access the Provider
     * @return a List<String> of the GUIDs of all the documents without a file.
     */
    public static List<String> getUnsunchedFiles(File downloadDirectory, ContentResolver contentResolver) {
        List<String> unsynchedFiles = new LinkedList<>();
        
        String[] projection = { "guid" };
        // A null selection returns every document.
        Cursor c = contentResolver.query(Provider.URI_DOCUMENTS, projection,
                null,
                null, // Selection args
                null); // Sort order
        
        // moveToFirst is false on an empty cursor, so an empty list is returned.
        if (c != null && c.moveToFirst()) {
            
            do {
                String GUID = c.getString(0);
                // Each document's file is expected to be named <guid>.pdf.
                File file = new File(downloadDirectory, GUID + ".pdf"); // The file should exist in the directory
                
                if(!file.exists()) {
                    unsynchedFiles.add(GUID);
                }
            } while (c.moveToNext());
        }
        
        // The cursor is closed whether or not it had rows.
        if (c != null) {
            c.close();
        }
        
        return unsynchedFiles;
        
    }
}
