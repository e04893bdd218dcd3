/*
 * Reports file progress as two ints, downloaded and total.
 */
package com.renrilor.binder.android.importing;

public interface FileProgressCallback {
  void onProgress(int downloaded, int total);
}
