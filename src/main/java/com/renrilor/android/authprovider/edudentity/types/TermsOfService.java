/*
 * Holds the terms text and publication date parsed by Gson; the date is kept as the raw JSON
 * string and is not parsed.
 */
package com.renrilor.android.authprovider.edudentity.types;

import com.google.gson.annotations.SerializedName;

/**
 * Terms of service data.
 */
public class TermsOfService {

    @SerializedName("Text")
    private String text;
    @SerializedName("DatePublished")
    private String publicationDate;

    public String getText() {
        return text;
    }

    public String getPublicationDate() {
        return publicationDate;
    }

}
