/*
 * Immutable pair of a type string and display text, both set once in the constructor and read
 * through getters.
 */
package com.renrilor.binder.android.pdf.annotation.util;

class MenuEntry {

    private String mText;
    private String mType;

    public MenuEntry(String type, String text)
    {
        super();
        mType = type;
        mText = text;
    }

    public String getType()
    {
        return mType;
    }

    public String getText()
    {
        return mText;
    }

}
