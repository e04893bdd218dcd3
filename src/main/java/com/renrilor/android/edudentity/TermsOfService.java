/*
 * Holds one terms-of-service document as an HTML body plus a published timestamp string, parsing
 * that string into a Date on each request.
 */
package com.renrilor.android.edudentity;

import com.renrilor.android.common.log.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TermsOfService {

    private static final String TAG = TermsOfService.class.getName();

    /**
     * One formatter is shared by all instances; the quoted 'Z' is matched as a literal, so the UTC
     * zone set below decides the instant.
     */
    private static final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    static {
        _dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String Text;
    private String DatePublished;

    public String getBody() {
        return Text;
    }

    public Date getDatePublished() {
        return parseDateString(DatePublished);
    }

    /**
     * Synchronized because the static SimpleDateFormat is not thread-safe; null or unparseable
     * text returns null.
     */
    private static synchronized Date parseDateString(String dateString) {
        try {
            return dateString != null ? _dateFormat.parse(dateString) : null;
        }
        catch(ParseException e) {
            AppLog.exception(TAG, "Caught exception parsing data for news item", e);
            return null;
        }
    }

}
