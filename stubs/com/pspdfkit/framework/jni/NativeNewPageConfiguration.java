/*
 * Stand-in for the PDF SDK: how the document editor is to make a new page. The document editor is a licensed feature the stand-in does not
 * have, so nothing makes or reads these; the editor interface only names the type.
 */
package com.pspdfkit.framework.jni;

public final class NativeNewPageConfiguration {
    private NativeNewPageConfiguration() {
    }
}
