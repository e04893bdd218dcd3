/*
 * Stand-in for the PDF SDK: an annotation as the native engine hands it over, a flatbuffer table.
 * Struct fields are read into the holder passed in, which is returned (null when the field is
 * absent); enums are their ordinals and flags bit sets.
 */
package com.pspdfkit.framework;

import android.support.annotation.Nullable;

public interface AnnotationSource {
    long pageIndex();

    int objectNumber();

    @Nullable String identifier();

    @Nullable byte[] normalAppearanceStream();

    @Nullable String typeString();

    @Nullable String name();

    int inReplyToIndex();

    int flags();

    @Nullable FlatbufferDate creationDate(FlatbufferDate holder);

    @Nullable FlatbufferDate modificationDate(FlatbufferDate holder);

    @Nullable FlatbufferRect boundingBox(FlatbufferRect holder);

    @Nullable FlatbufferRect internalRect(FlatbufferRect holder);

    @Nullable FlatbufferColor color(FlatbufferColor holder);

    @Nullable FlatbufferColor fillColor(FlatbufferColor holder);

    @Nullable FlatbufferFloat alpha(FlatbufferFloat holder);

    @Nullable String contents();

    @Nullable FlatbufferColor borderColor(FlatbufferColor holder);

    int borderStyle();

    int groupIdsLength();

    int groupIds(int index);

    int blendMode();

    int authorState();

    boolean alphaModified();

    boolean selected();

    @Nullable FlatbufferAction action(FlatbufferAction holder);

    int actionsLength();

    @Nullable FlatbufferAction actions(FlatbufferAction holder, int index);

    int type();

    @Nullable String fontName();

    float fontSize();

    @Nullable FlatbufferColor fontColor();

    int freeTextIntent();

    int textJustification();

    @Nullable FlatbufferEdgeInsets textInsets(FlatbufferEdgeInsets holder);

    float lineWidth();

    boolean isSignature();

    @Nullable String iconName();

    boolean isOpen();

    int noteIconId();

    @Nullable byte[] mediaData();

    @Nullable String mediaFileName();

    @Nullable String mediaType();

    int mediaOptions();

    @Nullable String stampTitle();

    @Nullable String stampText();

    int rectsLength();

    @Nullable FlatbufferRect rects(FlatbufferRect holder, int index);

    int lineEndsLength();

    int lineEnds(int index);

    int pointsLength();

    FlatbufferPoint points(FlatbufferPoint holder, int index);

    int linesLength();

    FlatbufferLine lines(FlatbufferLine holder, int index);
}
