package com.renrilor.binder.android.event;

import android.net.Uri;

/**
 * This class marks the event where we have clicked on a hyperlink in some sort of viewable object.
 */
public class OnHyperlinkClick {

    private String mUrl;

    public OnHyperlinkClick (String sUri) {
        mUrl = sUri;
    }

    public String getUrlString() {return mUrl;}
    /**
     * The string is parsed on every call; the stored value itself is never changed.
     */
    public Uri getUri() {return Uri.parse(mUrl);}

}
