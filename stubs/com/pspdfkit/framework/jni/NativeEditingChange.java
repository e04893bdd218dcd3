/*
 * Stand-in for the PDF SDK: one change made by the document editor (a page added, moved or removed). The document editor is a licensed feature the stand-in does not
 * have, so nothing makes or reads these; the editor interface only names the type.
 */
package com.pspdfkit.framework.jni;

public final class NativeEditingChange {
    private NativeEditingChange() {
    }
}
