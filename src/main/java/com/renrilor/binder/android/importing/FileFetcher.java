package com.renrilor.binder.android.importing;

import com.renrilor.android.common.cancel.Cancellable;

import java.io.File;
import java.io.IOException;

/**
 * Fetches a file into a temporary file, then moves it to the destination.
 */
public abstract class FileFetcher implements Cancellable {

  private final File _tempDir;
  private final File _dest;
  protected final FileProgressCallback _callback;

  public FileFetcher(File tempDir, File dest, FileProgressCallback callback) {
    _tempDir = tempDir;
    _dest = dest;
    _callback = callback;
  }

  public void fetch() throws IOException {
    // File.renameTo can fail across file systems, so _tempDir should be on the same volume as
    // _dest.
    File tempFile = File.createTempFile("temp_content_download", null, _tempDir);
    try {
      fetchToTempFile(tempFile, _callback);
      // _dest only appears once the whole fetch has completed successfully.
      if (!tempFile.renameTo(_dest)) {
        throw new IOException("Failed to rename temp file " + tempFile + " to " + _dest.toString());
      }

    } catch (IOException e) {
      // Something went wrong, so we need to remove the temp file.
      tempFile.delete();
      // The temp file is deleted before rethrowing, so a failed fetch does not leave a partial
      // file in _tempDir.
      throw e;
    }
  }

  protected abstract void fetchToTempFile(File tempFile, FileProgressCallback callback)
      throws IOException;
}
