/*
 * Pairs a display name with a MIME type string; toString renders the pair as name(mimetype).
 */
package com.renrilor.binder.android.rest.data;

public class SupportedMimeType
{
    private String mimetype;
    private String name;
    
    /**
     * @return the mimetype
     */
    public String getMimeType()
    {
        return mimetype;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        
        // A null field shows up as the text "null", because StringBuilder.append writes that for a
        // null String.
        builder.append(name).append("(").append(mimetype).append(")");
        
        return builder.toString();
    }

}
