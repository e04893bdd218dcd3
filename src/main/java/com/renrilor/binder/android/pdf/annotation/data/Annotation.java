/*
 * Holds one annotation record and turns it into and back from database rows. The annotation's own
 * fields sit beside a JSON payload, which is parsed into a Data object on first read and cached,
 * with one shared Gson doing both directions. toContentValues flattens the parsed payload (type,
 * page, color, smallest x and y) into columns. fromContentValues reads back only the identity,
 * JSON, date and flag columns and leaves the payload to be parsed later.
 */
package com.renrilor.binder.android.pdf.annotation.data;

import android.content.ContentValues;
import android.graphics.RectF;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.data.Contract;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Annotation {


  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getContentId() {
    return contentid;
  }

  public void setContentId(String contentid) {
    this.contentid = contentid;
  }

  public String getContentVersion() {
    return contentversion;
  }

  public void setContentVersion(String contentversion) {
    this.contentversion = contentversion;
  }

  /**
   * Parses the JSON string only on the first call and returns the same cached object afterwards,
   * so edits to that object show up on later reads but not in the stored string.
   */
  public Data getAnnotationData() {
    if (mAnnotationDataObj == null) {
      mAnnotationDataObj = sGson.fromJson(annotationdata, Data.class);
    }
    return mAnnotationDataObj;
  }

  /**
   * Sets both forms together so the cached object and the JSON string always match.
   */
  public void setAnnotationData(Data d) {
    mAnnotationDataObj = d;
    this.annotationdata = sGson.toJson(d);
  }

  public String getAnnotationDataString() {
    return annotationdata;
  }

  /**
   * Clearing the cache makes the next getAnnotationData parse this new string instead of returning
   * a stale object.
   */
  public void setAnnotationDataString(String annotationdata) {
    this.annotationdata = annotationdata;
    this.mAnnotationDataObj = null;
  }

  public long getDateLastUpdated() {
    return datelastupdated;
  }

  public void setDateLastUpdated(long datelastupdated) {
    this.datelastupdated = datelastupdated;
  }

  public long getDateAdded() {
    return dateadded;
  }

  public void setDateAdded(long dateAdded) {
    this.dateadded = dateAdded;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public boolean hasAttachment() {
    return hasattachment;
  }

  /**
   * Needs a parsed payload with a non-null annotationType, because the static overload calls
   * equals on it.
   */
  public Contract.Annotation.Type getType() {
    Data data = getAnnotationData();
    return getType(data.annotationType, data.textType);
  }

  public ContentValues toContentValues() {
    return toContentValues(this);
  }


  /**
   * The two freeform types are checked first; any other annotationType is treated as text markup.
   * For example, ("freeformText", "underline") gives NOTE, ("bookmark", "underline") gives
   * MARKUP_UNDERSCORE, and ("bookmark", null) falls through to MARKUP_HIGHLIGHT.
   */
  public static Contract.Annotation.Type getType(String annotationType, String textType) {
    if (annotationType.equals("freeformDrawing"))
      return Contract.Annotation.Type.FREEDRAW;
    if (annotationType.equals("freeformText"))
      return Contract.Annotation.Type.NOTE;

    if (textType != null) {
      if (textType.equals("underline")) {
        return Contract.Annotation.Type.MARKUP_UNDERSCORE;
      } else if (textType.equals("strikethrough")) {
        return Contract.Annotation.Type.MARKUP_STRIKETHROUGH;
      }
      else {
        return Contract.Annotation.Type.MARKUP_HIGHLIGHT;
      }
    }
    else {
      return Contract.Annotation.Type.MARKUP_HIGHLIGHT;
    }
  }

  /**
   * Any type without an icon here throws instead of returning a placeholder.
   */
  public static int getAnnotationTypeDrawable (Contract.Annotation.Type type) {
    switch (type) {
      case FREEDRAW:
        return R.drawable.ic_freedraw;
      case NOTE:
        return R.drawable.ic_note;
      case MARKUP_HIGHLIGHT:
        return R.drawable.ic_highlight;
      case MARKUP_STRIKETHROUGH:
        return R.drawable.ic_strikethrough;
      case MARKUP_UNDERSCORE:
        return R.drawable.ic_underline;
      default:
        throw new IllegalArgumentException("Unknown annotation type " + type);
    }
  }

  /**
   * Needs a parsed payload with a non-null color.
   */
  public static ContentValues toContentValues(Annotation a) {
    ContentValues cv = new ContentValues();
    Data d = a.getAnnotationData();

    cv.put("guid", a.getId());
    cv.put("content_guid", a.getContentId());
    cv.put("content_version", a.getContentVersion());
    cv.put("type", d.annotationType);
    cv.put("text_type", d.textType);
    cv.put("page", d.page);
    cv.put("contents", d.contents);
    cv.put("text_markup", d.textMarkup);
    cv.put("annotation_data", a.getAnnotationDataString());
    cv.put("date_added", a.getDateAdded());
    cv.put("deleted", a.isDeleted());
    cv.put("date_updated", a.getDateLastUpdated());
    cv.put("has_attachment", a.hasAttachment());
    // Channels are stored as fractions and written scaled but unrounded, so alpha 0.5 is stored as
    // 127.5, unlike ColorData.asInt, which rounds to 128.
    cv.put("alpha", d.color.alpha * 255d);
    cv.put("red", d.color.red * 255d);
    cv.put("green", d.color.green * 255d);
    cv.put("blue", d.color.blue * 255d);

    // If the payload has no rect, paths or areas, both columns get Double.MAX_VALUE.
    MinXY mxy = getMinXY(d);
    cv.put("min_x", mxy.minX);
    cv.put("min_y", mxy.minY);

    return cv;
  }

  /**
   * The type, page, color and min columns are not read, since they can all be recomputed from
   * annotation_data. Unlike deleted, the two dates and has_attachment are unboxed directly, so a
   * missing value there throws.
   */
  public static Annotation fromContentValues(ContentValues cv) {
    Annotation a = new Annotation();

    a.id = cv.getAsString("guid");
    a.contentid = cv.getAsString("content_guid");
    a.contentversion = cv.getAsString("content_version");
    a.annotationdata = cv.getAsString("annotation_data");
    a.dateadded = cv.getAsLong("date_added");

    //The deleted column may be absent, so check for the key first.
    a.deleted = cv.containsKey("deleted") && cv.getAsInteger("deleted") == 1;
    a.datelastupdated = cv.getAsLong("date_updated");
    a.hasattachment = cv.getAsInteger("has_attachment") == 1;

    return a;
  }

  /**
   * Gson fills these fields from the JSON keys of the same names. Any key absent from the JSON
   * leaves its field null or zero.
   */
  public static class Data {
    public String annotationType;
    public String platform;
    public String name;
    public String title;
    public double appVersion;
    public double annotationVersion;
    public String contents;
    public int page;
    public String textType;
    public String textMarkup;
    public double penWidth;
    public RectData rect;
    public ArrayList<Path> paths;
    public ArrayList<RectData> areas;
    public ColorData color;

    /**
     * Requires areas to be non-null; the order of the areas is kept.
     */
    public List<RectF> areasAsRectF(float xScale, float yScale) {
      List<RectF> rects = new ArrayList<>(areas.size());

      for (RectData rd : areas) {
        rects.add(rd.toRectF(xScale, yScale));
      }

      return rects;
    }
  }

  private String id; //Annotation identifier GUID.
  private String contentid; //Identifier of the content the annotation belongs to.
  private String contentversion; //Version of the content.
  private String annotationdata; //JSON
  private long dateadded; //Timestamp that the annotation was created/added
  private boolean deleted; //Soft delete flag.
  private long datelastupdated;
  private boolean hasattachment;


  /**
   * A single instance is shared by all annotations for parsing and serializing.
   */
  private static final Gson sGson = new Gson();

  /**
   * Stays null until the first parse or setAnnotationData.
   */
  private Data mAnnotationDataObj;

  /**
   * Both values start at Double.MAX_VALUE, so the first point processed always becomes the
   * minimum.
   */
  public static final class MinXY {
    public double minX = Double.MAX_VALUE;
    public double minY = Double.MAX_VALUE;

    public void processXY(double x, double y) {
      minX = Math.min(minX, x);
      minY = Math.min(minY, y);
    }
  }

  /**
   * Considers the rect origin, every point of every path and every area's origin. For example, a
   * rect at (10, 40) plus one area at (5, 60) gives minX 5 and minY 40.
   */
  public static MinXY getMinXY(Data data) {
    MinXY mxy = new MinXY();

    if (data.rect != null) {
      mxy.processXY(data.rect.x, data.rect.y);
    }

    if (data.paths != null) {
      for (Path p : data.paths) {
        for (PointData pd : p.points) {
          mxy.processXY(pd.x, pd.y);
        }
      }
    }

    if (data.areas != null) {
      for (RectData rd : data.areas) {
        mxy.processXY(rd.x, rd.y);
      }
    }

    return mxy;
  }
}
