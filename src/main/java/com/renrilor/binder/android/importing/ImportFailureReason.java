/*
 * Supplies a user-facing title and short and long error texts for the two import failure reasons,
 * taking the strings from Android resources. The Oversize texts fill a max_file_size_mb
 * placeholder with 300. The UnsupportedType long description lists the supported file extensions,
 * with one bullet per MimesManager category, using the MimesManager taken from the application's
 * object graph.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;

import com.renrilor.binder.android.BinderApplication;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.rest.data.SupportedMimeType;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public enum ImportFailureReason {
  Oversize,
  UnsupportedType;

  private static final int BYTES_PER_MB = 1024 * 1024;

  public CharSequence getShortDescription(Context context) {
    switch (this) {
      case Oversize: return Phrase.from(context, R.string.error_file_too_large).
          put("max_file_size_mb", 300).
          format();
      case UnsupportedType: return context.getText(R.string.error_unsupported_file_type);
      default:
    }
    // Reached only when a constant has no case above; callers then get null.
    return null;
  }

  public CharSequence getTitle(Context context) {
    switch (this) {
      case Oversize:  return context.getString(R.string.error_file_too_large_title);
      case UnsupportedType: return context.getString(R.string.error_unsupported_file_type_title);
    }
    return null;
  }

  public CharSequence getLongDescription(Context context) {
    switch (this) {
      case Oversize: return Phrase.from(context, R.string.error_file_too_large_long_description).
          put("max_file_size_mb", 300).
          format();

      case UnsupportedType: {
        // Get a list of the supported extensions
        ArrayList<ArrayList<String>> supportedExtensionsByCategory =
            getSupportedExtensionsByCategory(context);

        return getUnsupportedTypeLongDescription(context, supportedExtensionsByCategory);
      }
      default:
    }
    return null;
  }

  private CharSequence getUnsupportedTypeLongDescription(Context context,
      ArrayList<ArrayList<String>> supportedExtensionsByCategory) {

    StringBuilder sb = new StringBuilder(
        context.getString(R.string.error_unsupported_file_type_long_description_header));

    // Walks the categories in declaration order and skips any that have no supported extensions,
    // so empty groups print no bullet.
    for (MimesManager.MimeTypeCategory category : MimesManager.MimeTypeCategory.values()) {
      ArrayList<String> extensionsInCategory = supportedExtensionsByCategory.get(category.ordinal());
      if (!extensionsInCategory.isEmpty()) {

        // Sort by extension
        Collections.sort(extensionsInCategory);

        // Write out category and extensions
        sb.append("\n\u2022 " + context.getString(category.getNameResourceId()) + " (");
        // Puts ", " before every extension except the list's first element. For example, sorted
        // [DOC, PDF] gives "(DOC, PDF)".
        for (String ext : extensionsInCategory) {
          if (ext != extensionsInCategory.get(0)) {
            sb.append(", ");
          }
          sb.append(ext);
        }
        sb.append(")");
      }
    }
    return sb.toString();
  }

  private ArrayList<ArrayList<String>> getSupportedExtensionsByCategory(Context context) {
    // Builds one list per category, indexed by ordinal. All lists are pre-filled, so
    // get(category.ordinal()) never goes out of range.
    ArrayList<ArrayList<String>> categories =
        new ArrayList<>(MimesManager.MimeTypeCategory.values().length);
    for (int i = 0 ; i < MimesManager.MimeTypeCategory.values().length ; ++i) {
      categories.add(new ArrayList<String>());
    }

    MimesManager mimesManager = BinderApplication.get(context).getObjectGraph().get(MimesManager.class);
    for (SupportedMimeType mimeType : mimesManager.getSupportedMimeTypes()) {
      MimesManager.MimeTypeCategory category = MimesManager.getCategory(mimeType.getMimeType());
      // Names are upper-cased in the default locale, so the list shows PDF rather than pdf.
      categories.get(category.ordinal()).add(mimeType.getName().toUpperCase(Locale.getDefault()));
    }

    return categories;
  }
}
