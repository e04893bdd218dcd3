/*
 * Stand-in for the PDF SDK: an action of a flatbuffer table: its PDF action type (/S: GoTo, URI
 * ...) and its target (a page index or a URI, as text).
 */
package com.pspdfkit.framework;

public final class FlatbufferAction {
    public String type;
    public String target;
}
