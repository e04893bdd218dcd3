/*
 * Stand-in for the PDF SDK: turns flatbuffer structs, ordinals and bit sets into Java values.
 */
package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.FlatbufferColor;
import com.pspdfkit.framework.FlatbufferDate;
import com.pspdfkit.framework.FlatbufferEdgeInsets;
import com.pspdfkit.framework.FlatbufferFloat;
import com.pspdfkit.framework.FlatbufferRect;

import java.util.Date;
import java.util.EnumSet;

public final class FlatbufferConverters {
    private FlatbufferConverters() {
    }

    /**
     * The constants whose bits are set; bit i is the i-th constant, not counting the one that
     * stands for no flags. An empty set is that constant alone, when one is given.
     */
    @NonNull
    public static <E extends Enum<E>> EnumSet<E> toEnumSet(int bits, @NonNull Class<E> type, @Nullable E none) {
        final EnumSet<E> set = EnumSet.noneOf(type);
        int bit = 0;
        for (E e : type.getEnumConstants()) {
            if (e == none) continue;
            if ((bits & (1 << bit++)) != 0) set.add(e);
        }
        if (set.isEmpty() && none != null) set.add(none);
        return set;
    }

    /** The constant with the ordinal, or null when there is none. */
    @Nullable
    public static <E extends Enum<E>> E toEnum(int ordinal, @NonNull Class<E> type) {
        final E[] values = type.getEnumConstants();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }

    @Nullable
    public static Date toDate(@Nullable FlatbufferDate date) {
        return date == null ? null : new Date(date.millis);
    }

    @Nullable
    public static RectF toRect(@Nullable FlatbufferRect rect) {
        return rect == null ? null : new RectF(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Nullable
    public static Integer toColor(@Nullable FlatbufferColor color) {
        return color == null ? null : color.argb;
    }

    @Nullable
    public static Float toFloat(@Nullable FlatbufferFloat value) {
        return value == null ? null : value.value;
    }

    /** Edge insets as a rect of the four insets. */
    @Nullable
    public static RectF toEdgeInset(@Nullable FlatbufferEdgeInsets insets) {
        return insets == null ? null : new RectF(insets.left, insets.top, insets.right, insets.bottom);
    }
}
