/*
 * Stand-in for the PDF SDK: options for writing a document. The document editor is a licensed feature the stand-in does not
 * have, so nothing makes or reads these; the editor interface only names the type.
 */
package com.pspdfkit.framework.jni;

public final class NativeDocumentSaveOptions {
    private NativeDocumentSaveOptions() {
    }
}
