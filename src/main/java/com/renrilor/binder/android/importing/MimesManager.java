/*
 * Keeps the list of MIME types the server accepts for import, with a lookup from file extension to
 * MIME type, and maps MIME types to display categories. The list comes from shared preferences, or
 * from a built-in JSON list when nothing is stored. checkRefreshSupportedMimeTypes asks the
 * service for a fresh list no more often than the configured period. The asynchronous reply lands
 * in success or failure, which clear the in-flight flag; success swaps in a new MimesSet and
 * persists it with the refresh time. Category lookup is static and uses its own table, independent
 * of the supported list.
 */
package com.renrilor.binder.android.importing;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renrilor.android.common.log.AppLog;
import com.renrilor.binder.android.Config;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.module.ForApplication;
import com.renrilor.binder.android.rest.UnauthenticatedCloudPublishingService;
import com.renrilor.binder.android.rest.data.SupportedMimeType;
import com.renrilor.binder.android.rest.response.MimesResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Singleton
public class MimesManager implements Callback<MimesResponse> {

    /**
     * Each category carries a display-name string resource plus a large and a small drawable;
     * Other reuses the Document icons, and Book is reached only through the ebook format in
     * getCategory, never through the MIME table.
     */
    public enum MimeTypeCategory {
        Book(R.string.mime_category_book, R.drawable.ic_mime_book, R.drawable.ic_book),
        Document(R.string.mime_category_document, R.drawable.ic_mime_document, R.drawable.ic_doc),
        Presentation(R.string.mime_category_presentation, R.drawable.ic_mime_presentation, R.drawable.ic_presentation),
        Spreadsheet(R.string.mime_category_spreadsheet, R.drawable.ic_mime_spreadsheet, R.drawable.ic_spreadsheet),
        Text(R.string.mime_category_text, R.drawable.ic_mime_text, R.drawable.ic_text),
        Image(R.string.mime_category_image, R.drawable.ic_mime_image, R.drawable.ic_photo),
        HTML(R.string.mime_category_html, R.drawable.ic_mime_html, R.drawable.ic_html),
        Other(R.string.mime_category_other, R.drawable.ic_mime_document, R.drawable.ic_doc);

        private final int nameResId;
        private final int largeIconId;
        private final int smallIconId;

        MimeTypeCategory(int nameResId, int largeIconId, int smallIconId) {
            this.nameResId = nameResId;
            this.largeIconId = largeIconId;
            this.smallIconId = smallIconId;
        }

        public int getNameResourceId() {
            return nameResId;
        }

        public int getLargeIconId() {
            return largeIconId;
        }

        public int getSmallIconId() {
            return smallIconId;
        }
    }

    /**
     * Format value that getCategory and isPurchasedContent treat as a bought book, whatever the
     * MIME type.
     */
    public static final String FORMAT_EBOOK = "ebook";

    private static final String TAG = MimesManager.class.getName();

    private static final String SHARED_PREFS_NAME = TAG+".SHARED_PREFS";
    private static final String MIMES_KEY = TAG+".MIMES";
    private static final String LAST_REFRESH_TIME_KEY = TAG+".LAST_REFRESH_TIME";
    /**
     * Fallback list used by the constructor when preferences hold no cached list; each entry pairs
     * an extension name with its MIME type, in the same shape that success stores.
     */
    private static final String DEFAULT_MIMES_JSON = "[{\"name\":\"pdf\",\"mimetype\":\"application/pdf\"},{\"name\":\"doc\",\"mimetype\":\"application/msword\"},{\"name\":\"docx\",\"mimetype\":\"application/vnd.openxmlformats-officedocument.wordprocessingml.document\"},{\"name\":\"ppt\",\"mimetype\":\"application/vnd.ms-powerpoint\"},{\"name\":\"pptx\",\"mimetype\":\"application/vnd.openxmlformats-officedocument.presentationml.presentation\"},{\"name\":\"pot\",\"mimetype\":\"application/vnd.ms-powerpoint\"},{\"name\":\"potx\",\"mimetype\":\"application/vnd.openxmlformats-officedocument.presentationml.template\"},{\"name\":\"pps\",\"mimetype\":\"application/vnd.ms-powerpoint\"},{\"name\":\"ppsx\",\"mimetype\":\"application/vnd.openxmlformats-officedocument.presentationml.slideshow\"},{\"name\":\"xls\",\"mimetype\":\"application/vnd.ms-excel\"},{\"name\":\"xlsx\",\"mimetype\":\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet\"},{\"name\":\"xlsm\",\"mimetype\":\"application/vnd.ms-excel.sheet.macroEnabled.12\"},{\"name\":\"xltx\",\"mimetype\":\"application/vnd.openxmlformats-officedocument.spreadsheetml.template\"},{\"name\":\"xltm\",\"mimetype\":\"application/vnd.ms-excel.template.macroEnabled.12\"},{\"name\":\"vsd\",\"mimetype\":\"application/vnd.visio\"},{\"name\":\"bmp\",\"mimetype\":\"image/bmp\"},{\"name\":\"gif\",\"mimetype\":\"image/gif\"},{\"name\":\"jpg\",\"mimetype\":\"image/jpeg\"},{\"name\":\"jpe\",\"mimetype\":\"image/jpeg\"},{\"name\":\"jpeg\",\"mimetype\":\"image/jpeg\"},{\"name\":\"tiff\",\"mimetype\":\"image/tiff\"},{\"name\":\"tif\",\"mimetype\":\"image/tiff\"},{\"name\":\"png\",\"mimetype\":\"image/png\"},{\"name\":\"txt\",\"mimetype\":\"text/plain\"},{\"name\":\"rtf\",\"mimetype\":\"application/rtf\"},{\"name\":\"pif\",\"mimetype\":\"application/ims-cp-html\"}]";

    public static final Gson _gson = new Gson();
    /**
     * Category table read by getCategory; it holds only exact MIME strings, and it includes the
     * OpenDocument text type even though the fallback list does not offer it.
     */
    private static final HashMap<String,MimeTypeCategory> _mimeTypeToCategoryMap = new HashMap<String,MimeTypeCategory>();
    static {
        _mimeTypeToCategoryMap.put("application/pdf", MimeTypeCategory.Document);
        _mimeTypeToCategoryMap.put("application/msword", MimeTypeCategory.Document);
        _mimeTypeToCategoryMap.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", MimeTypeCategory.Document);
        _mimeTypeToCategoryMap.put("application/vnd.ms-powerpoint", MimeTypeCategory.Presentation);
        _mimeTypeToCategoryMap.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", MimeTypeCategory.Presentation);
        _mimeTypeToCategoryMap.put("application/vnd.openxmlformats-officedocument.presentationml.template", MimeTypeCategory.Presentation);
        _mimeTypeToCategoryMap.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", MimeTypeCategory.Presentation);
        _mimeTypeToCategoryMap.put("application/vnd.ms-excel", MimeTypeCategory.Spreadsheet);
        _mimeTypeToCategoryMap.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", MimeTypeCategory.Spreadsheet);
        _mimeTypeToCategoryMap.put("application/vnd.ms-excel.sheet.macroEnabled.12", MimeTypeCategory.Spreadsheet);
        _mimeTypeToCategoryMap.put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", MimeTypeCategory.Spreadsheet);
        _mimeTypeToCategoryMap.put("application/vnd.ms-excel.template.macroEnabled.12", MimeTypeCategory.Spreadsheet);
        _mimeTypeToCategoryMap.put("application/vnd.visio", MimeTypeCategory.Document);
        _mimeTypeToCategoryMap.put("image/bmp", MimeTypeCategory.Image);
        _mimeTypeToCategoryMap.put("image/gif", MimeTypeCategory.Image);
        _mimeTypeToCategoryMap.put("image/jpeg", MimeTypeCategory.Image);
        _mimeTypeToCategoryMap.put("image/tiff", MimeTypeCategory.Image);
        _mimeTypeToCategoryMap.put("image/png", MimeTypeCategory.Image);
        _mimeTypeToCategoryMap.put("text/plain", MimeTypeCategory.Text);
        _mimeTypeToCategoryMap.put("application/rtf", MimeTypeCategory.Text);
        _mimeTypeToCategoryMap.put("application/ims-cp-html", MimeTypeCategory.HTML);
        _mimeTypeToCategoryMap.put("application/vnd.oasis.opendocument.text", MimeTypeCategory.Document); // odt
    }

    private final Context _context;
    private final UnauthenticatedCloudPublishingService _cps;
    private MimesSet _mimesSet;
    /**
     * True while a getMimes request is outstanding; set in checkRefreshSupportedMimeTypes and
     * cleared by either callback, so at most one request runs at a time.
     */
    private boolean _refreshing;
    private long _lastRefreshTime;


    @Inject
    public MimesManager(@ForApplication Context context, UnauthenticatedCloudPublishingService cps) {
        _context = context;
        _cps = cps;
        // A stored list wins over the fallback; once success has run, later app starts read the
        // cached JSON here.
        String cachedMimes = prefs().getString(MIMES_KEY, DEFAULT_MIMES_JSON);
        // The TypeToken keeps the generic element type so Gson builds SupportedMimeType objects
        // rather than untyped maps.
        ArrayList<SupportedMimeType> mimes = _gson.fromJson(cachedMimes, new TypeToken<ArrayList<SupportedMimeType>>(){}.getType());
        _mimesSet = new MimesSet(mimes);
        // A missing time reads as 0, which makes the elapsed time in isTimeToRefresh the whole
        // current clock value, so a first check refreshes unless the period is longer than that.
        _lastRefreshTime = prefs().getLong(LAST_REFRESH_TIME_KEY, 0);
    }

    /**
     * Returns a copy, so callers may sort or edit it without touching the shared set.
     */
    public synchronized ArrayList<SupportedMimeType> getSupportedMimeTypes() {
        return _mimesSet.getSupportedMimeTypes();
    }

    public synchronized boolean isMimeTypeSupported(String mimeType) {
        return _mimesSet.isMimeTypeSupported(mimeType);
    }

    /*
    Quick check to see if the mimetype is valid, if not returns one based on the file extension.
     */
    public synchronized String fixMimeType(String mimeType, String fileExtension) {
        // Example with the fallback list: ("application/octet-stream", "pdf") is not in the set,
        // the extension lookup gives "application/pdf", and that is returned; an unknown extension
        // such as "zip" returns the caller's original type.
        if(isMimeTypeSupported(mimeType)) return mimeType;
        String validMimeTypeByExtension = getMimeTypeForExtension(fileExtension);
        if(validMimeTypeByExtension != null) return validMimeTypeByExtension;
        return mimeType;
    }

    /**
     * Returns null when no entry's name equals the extension exactly; the match is case-sensitive,
     * so "PDF" finds nothing in the fallback list.
     */
    @Nullable
    public String getMimeTypeForExtension(String extension) {
        return _mimesSet.getMimeTypeForExtension(extension);
    }

    public synchronized void checkRefreshSupportedMimeTypes() {
        // Skips when a request is already in flight or the period has not passed; a failed or
        // unsuccessful reply leaves the time unchanged, so the next call retries at once.
        if(_refreshing || !isTimeToRefresh()) return;

        _refreshing = true;
        // The call returns before the reply arrives; this object is the callback, so success or
        // failure clears the flag later.
        _cps.getMimes(this);
    }

    /**
     * Only the exact string "ebook" counts; null, empty or any other format gives false.
     */
    public static boolean isPurchasedContent(String format) {
        if(TextUtils.isEmpty(format)) return false;
        if(FORMAT_EBOOK.equals(format)) {
            return true;
        } else {
            return false;
        }
    }

    // Format is additional detail
    public static MimeTypeCategory getCategory(String mimeType, String format) {
        // Resolution order is ebook format first, then the exact table entry, then the image/ or
        // text/ prefix, then Other. For example, ("image/webp", null) misses the table and becomes
        // Image, ("application/zip", null) becomes Other, and ("application/pdf", "ebook") becomes
        // Book.
        MimeTypeCategory category = _mimeTypeToCategoryMap.get(mimeType);
        if(!TextUtils.isEmpty(format) && FORMAT_EBOOK.equals(format)) {
            category = MimeTypeCategory.Book;
        } else if(category == null) {
            // mimeType is dereferenced here, so it must be non-null whenever the format is not
            // ebook and the table has no entry.
            if(mimeType.startsWith("image/")) {
                category = MimeTypeCategory.Image;
            } else if(mimeType.startsWith("text/")) {
                category = MimeTypeCategory.Text;
            } else {
                category = MimeTypeCategory.Other;
            }
        }
        return category;
    }

    public static MimeTypeCategory getCategory(String mimeType) {
        return getCategory(mimeType, null);
    }

    private boolean isTimeToRefresh() {
        // The comparison is strict: an elapsed time exactly equal to the period is not yet due.
        return System.currentTimeMillis() - _lastRefreshTime > Config.Mimes.REFRESH_PERIOD_MS;
    }

    private SharedPreferences prefs() {
        return _context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void success(MimesResponse mimesResponse, Response response) {
        // Cleared before checking the result, so a response marked unsuccessful still allows a
        // later request.
        _refreshing = false;
        if(mimesResponse.isSuccessful()) {
            for(SupportedMimeType mt : mimesResponse.getSupportedMimeTypes()) {
                AppLog.v(TAG, "Supported mime type: "+mt);
            }
            ArrayList<SupportedMimeType> supportedMimeTypes = mimesResponse.getSupportedMimeTypes();
            // The new set keeps a reference to the response's list; getSupportedMimeTypes hands
            // out copies of it.
            _mimesSet = new MimesSet(supportedMimeTypes);
            _lastRefreshTime = System.currentTimeMillis();
            String json = _gson.toJson(supportedMimeTypes).toString();
            prefs().edit()
                    .putString(MIMES_KEY, json)
                    .putLong(LAST_REFRESH_TIME_KEY, _lastRefreshTime)
                    .commit();
        }
    }

    @Override
    public synchronized void failure(RetrofitError error) {
        // Only the flag is reset; the current set and refresh time stay, so the next check may
        // retry immediately.
        _refreshing = false;
        AppLog.e(TAG, "Failed to refresh supported mime types: "+error);
    }

    /**
     * Snapshot of one supported list with two indexes built once in the constructor: the set of
     * MIME types and the extension-to-type map.
     */
    private static class MimesSet {
        private final ArrayList<SupportedMimeType> _supportedMimeTypes;
        private final HashSet<String> _mimeTypeSet;
        private final HashMap<String,String> _mapExtensionToMimeType;

        public MimesSet(ArrayList<SupportedMimeType> supportedMimeTypes) {
            _supportedMimeTypes = supportedMimeTypes;
            _mimeTypeSet = new HashSet<String>(supportedMimeTypes.size());
            _mapExtensionToMimeType = new HashMap<String,String>(supportedMimeTypes.size());
            // Several extensions can share one MIME type (jpg, jpe, jpeg), which the set stores
            // once; if two entries share a name, the later one wins in the map.
            for(SupportedMimeType mt : supportedMimeTypes) {
                _mimeTypeSet.add(mt.getMimeType());
                _mapExtensionToMimeType.put(mt.getName(), mt.getMimeType());
            }
        }

        public boolean isMimeTypeSupported(String mimeType) {
            return _mimeTypeSet.contains(mimeType);
        }

        @Nullable
        public String getMimeTypeForExtension(String extension) {
            return _mapExtensionToMimeType.get(extension);
        }

        public ArrayList<SupportedMimeType> getSupportedMimeTypes() {
            return new ArrayList<SupportedMimeType>(_supportedMimeTypes);
        }

    }
}
