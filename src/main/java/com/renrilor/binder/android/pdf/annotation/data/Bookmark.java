/*
 * Builds a bookmark's database row from an annotation, taking name and page from the parsed
 * payload and the rest from the record. It also decides which annotations count as bookmarks:
 * those not soft-deleted whose payload type is "bookmark".
 */
package com.renrilor.binder.android.pdf.annotation.data;

import android.content.ContentValues;

public class Bookmark {

  public static ContentValues toContentValues(Annotation annotation) {
    Annotation.Data data = annotation.getAnnotationData();
    ContentValues cv = new ContentValues();

    cv.put("guid", annotation.getId());
    cv.put("content_guid", annotation.getContentId());
    cv.put("content_version", annotation.getContentVersion());
    cv.put("date_added", annotation.getDateAdded());
    cv.put("date_updated", annotation.getDateLastUpdated());
    cv.put("name", data.name);
    cv.put("page", data.page);

    return cv;
  }

  public static boolean isBookmark(Annotation annotation) {
    if (annotation.isDeleted()) return false;
    // Calling equals on the constant means a null annotationType simply gives false.
    return "bookmark".equals(annotation.getAnnotationData().annotationType);
  }
}
