/*
 * Copies one annotation record from an AnnotationSource into a FlatbufferWriter as a set of
 * properties, each stored under an integer key. write first stores the properties every annotation
 * has, turning dates, rects, colors, enums and flag sets into Java values through
 * FlatbufferConverters. It then stores the action and the additional actions, and finally switches
 * on the annotation type to add the fields that only that type carries. The private read helpers
 * walk the source's indexed accessors, which come as a length plus a getter by index, and build
 * Java lists of rects, line-end types, points and point lists.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.framework.jni.FlatbufferConverters;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializes the current annotation into a flatbuffer stream.
 */
public final class AnnotationSerializer {

    /**
     * The record every property is read from; it is set once, by the factory.
     */
    @NonNull private AnnotationSource source;

    /**
     * Constructs new Serializer for a given Annotation source object.
     */
    public static AnnotationSerializer of(@NonNull AnnotationSource source) {
        // The constructor is private, so this factory is the only way to get a serializer.
        return new AnnotationSerializer(source);
    }

    private AnnotationSerializer(@NonNull AnnotationSource source) {
        this.source = source;
    }

    /**
     * The integer first argument of each put is the property key. Checked case by case, no key is
     * written twice in one call, although several type branches reuse the same keys, such as 101
     * for line width and 100 for lines.
     */
    public final void write(@NonNull FlatbufferWriter writer) {
        // The page index is narrowed to int with a cast before it is stored.
        writer.put(0, (int) source.pageIndex());
        writer.put(1, source.objectNumber());
        writer.put(2, source.identifier());
        writer.put(3, source.normalAppearanceStream());
        writer.put(4, source.typeString());
        writer.put(6, source.name());
        writer.put(18, source.inReplyToIndex());
        // The flags become an AnnotationFlags enum set; unlike mediaOptions further down, no
        // default flag value is passed here.
        writer.put(16, FlatbufferConverters.toEnumSet(
                source.flags(),
                AnnotationFlags.class,
                null));
        // Each accessor is handed a fresh holder object, which it fills. The converter then turns
        // the filled holder into the Java value stored under the key, so no holder is shared
        // between properties.
        writer.put(7, FlatbufferConverters.toDate(source.creationDate(new FlatbufferDate())));
        writer.put(8, FlatbufferConverters.toDate(source.modificationDate(new FlatbufferDate())));
        writer.put(9, FlatbufferConverters.toRect(source.boundingBox(new FlatbufferRect())));
        writer.put(22, FlatbufferConverters.toRect(source.internalRect(new FlatbufferRect())));
        writer.put(10, FlatbufferConverters.toColor(source.color(new FlatbufferColor())));
        writer.put(11, FlatbufferConverters.toColor(source.fillColor(new FlatbufferColor())));
        writer.put(12, FlatbufferConverters.toFloat(source.alpha(new FlatbufferFloat())));
        writer.put(5, source.contents());
        writer.put(13, FlatbufferConverters.toColor(source.borderColor(new FlatbufferColor())));
        writer.put(14, FlatbufferConverters.toEnum(source.borderStyle(), BorderStyle.class));

        // The group list stays null when the source has no group ids, so the writer receives null
        // rather than an empty list. With three ids, the list holds those three ids in index
        // order.
        List<Integer> groupList = null;
        int groupIds = source.groupIdsLength();
        if (groupIds != 0) {
            groupList = new ArrayList<>(groupIds);
            for (int i = 0; i < groupIds; i++) {
                groupList.add(source.groupIds(i));
            }
        }
        writer.put(15, groupList);
        writer.put(23, FlatbufferConverters.toEnum(source.blendMode(), BlendMode.class));
        writer.put(19, FlatbufferConverters.toEnum(source.authorState(), AuthorState.class));
        writer.put(20, source.alphaModified());
        writer.put(21, source.selected());

        // The single action is read from a filled FlatbufferAction holder, while the additional
        // actions are read by passing FlatbufferHelper the whole source.
        writer.put(3000, FlatbufferHelper.readAction(source.action(new FlatbufferAction())));
        writer.put(3001, FlatbufferHelper.readActions(source));

        // Annotation type specific metadata.
        final AnnotationType annotationType = FlatbufferConverters.toEnum(source.type(), AnnotationType.class);
        switch (annotationType) {
            // Free text stores its font, intent, justification and insets, and also the same line
            // width, lines and line ends that the LINE branch writes.
            case FREETEXT:
                writer.put(1001, source.fontName());
                writer.put(1002, source.fontSize());
                writer.put(1004, FlatbufferConverters.toColor(source.fontColor()));
                writer.put(1000, source.freeTextIntent());
                writer.put(1005, source.textJustification());
                writer.put(1007, FlatbufferConverters.toEdgeInset(source.textInsets(new FlatbufferEdgeInsets())));
                writer.put(101, source.lineWidth());
                writer.put(100, readLines(source));
                writer.put(102, readLineEnds(source));
                break;
            case CIRCLE:
                writer.put(101, source.lineWidth());
                break;
            case FILE:
                writer.put(4000, source.iconName());
                break;
            // The four text-markup types share one branch, which stores only their list of rects.
            case HIGHLIGHT:
            case SQUIGGLY:
            case UNDERLINE:
            case STRIKEOUT:
                writer.put(5000, readRects(source));
                break;
            // Ink stores the signature flag together with its lines, but no line ends.
            case INK:
                writer.put(2000, source.isSignature());
                writer.put(101, source.lineWidth());
                writer.put(100, readLines(source));
                break;
            case LINE:
                writer.put(101, source.lineWidth());
                writer.put(100, readLines(source));
                writer.put(102, readLineEnds(source));
                break;
            case NOTE:
                writer.put(4000, source.iconName());
                writer.put(4001, source.isOpen());
                writer.put(17, source.noteIconId());
                break;
            // Polygon stores a flat point list; polyline, below, stores the same list and adds
            // line ends.
            case POLYGON:
                writer.put(101, source.lineWidth());
                writer.put(103, readPoints(source));
                break;
            case POLYLINE:
                writer.put(101, source.lineWidth());
                writer.put(103, readPoints(source));
                writer.put(102, readLineEnds(source));
                break;
            // RICHMEDIA and SCREEN write the same four media fields. Their options fall back to
            // MediaOptions.NO_FLAGS.
            case RICHMEDIA:
                writer.put(7002, source.mediaData());
                writer.put(7003, source.mediaFileName());
                writer.put(7000, source.mediaType());
                writer.put(7001, FlatbufferConverters.toEnumSet(source.mediaOptions(), MediaOptions.class, MediaOptions.NO_FLAGS));
                break;
            case SCREEN:
                writer.put(7002, source.mediaData());
                writer.put(7003, source.mediaFileName());
                writer.put(7000, source.mediaType());
                writer.put(7001, FlatbufferConverters.toEnumSet(source.mediaOptions(), MediaOptions.class, MediaOptions.NO_FLAGS));
                break;
            case SQUARE:
                writer.put(101, source.lineWidth());
                break;
            case STAMP:
                writer.put(6001, source.stampTitle());
                writer.put(6000, source.stampText());
                break;
            // Widgets store only the three font fields that free text also writes.
            case WIDGET:
                writer.put(1001, source.fontName());
                writer.put(1002, source.fontSize());
                writer.put(1004, FlatbufferConverters.toColor(source.fontColor()));
                break;
            // Any other type gets only the common properties written above.
            default:
                break;
        }
    }

    @NonNull
    private static List<RectF> readRects(@NonNull AnnotationSource source) {
        final int count = source.rectsLength();
        final List<RectF> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            final RectF r = FlatbufferConverters.toRect(source.rects(new FlatbufferRect(), i));
            if (r != null) {
                list.add(r);
            }
        }
        return list;
    }

    @NonNull
    private static List<LineEndType> readLineEnds(@NonNull AnnotationSource source) {
        final int count = source.lineEndsLength();
        final List<LineEndType> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(FlatbufferConverters.toEnum(source.lineEnds(i), LineEndType.class));
        }
        return list;
    }

    @NonNull
    private static List<PointF> readPoints(@NonNull AnnotationSource source) {
        final int count = source.pointsLength();
        final List<PointF> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            final FlatbufferPoint point = source.points(new FlatbufferPoint(), i);
            list.add(new PointF(point.x(), point.y()));
        }
        return list;
    }

    @NonNull
    private static List<List<PointF>> readLines(@NonNull AnnotationSource source) {
        final int count = source.linesLength();
        final List<List<PointF>> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            final FlatbufferLine ic = source.lines(new FlatbufferLine(), i);
            final int polygonCount = ic.pointsLength();
            if (polygonCount > 0) {
                final List<PointF> polyList = new ArrayList<>(polygonCount);
                for (int j = 0; j < polygonCount; j++) {
                    final FlatbufferDrawingPoint p = ic.points(new FlatbufferDrawingPoint(), j);
                    if (p != null) {
                        polyList.add(new PointF(p.x(), p.y()));
                    }
                }
                list.add(polyList);
            }
        }
        return list;
    }

}
