/*
 * Stand-in for the PDF SDK: reads actions out of flatbuffer tables.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class FlatbufferHelper {
    private FlatbufferHelper() {
    }

    /** The action as "type:target", or null when there is none. */
    @Nullable
    public static String readAction(@Nullable FlatbufferAction action) {
        return action == null || action.type == null ? null : action.type + ":" + (action.target == null ? "" : action.target);
    }

    /** The annotation's list of actions, or null when it has none. */
    @Nullable
    public static List<String> readActions(@NonNull AnnotationSource source) {
        final int count = source.actionsLength();
        if (count == 0) {
            return null;
        }
        final List<String> actions = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            final String action = readAction(source.actions(new FlatbufferAction(), i));
            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }
}
