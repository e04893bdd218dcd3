/*
 * Stand-in for the PDF SDK: one row of the document info view: what it shows (type), its label,
 * its value (edited in place in editing mode) and whether it may be edited.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public final class DocumentInfoItem implements Parcelable {

    public enum Type {
        TITLE,
        AUTHOR,
        SUBJECT,
        KEYWORDS,
        CREATION_DATE,
        MOD_DATE,
        CREATOR,
        PRODUCER,
        PAGES,
        FILE_SIZE
    }

    @NonNull public final Type type;
    @NonNull public final String title;
    @NonNull public String value;
    public final boolean editable;

    public DocumentInfoItem(@NonNull Type type, @NonNull String title, @NonNull String value, boolean editable) {
        this.type = type;
        this.title = title;
        this.value = value;
        this.editable = editable;
    }

    private DocumentInfoItem(Parcel in) {
        type = Type.values()[in.readInt()];
        title = in.readString();
        value = in.readString();
        editable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeString(title);
        dest.writeString(value);
        dest.writeByte((byte) (editable ? 1 : 0));
    }

    public static final Creator<DocumentInfoItem> CREATOR = new Creator<DocumentInfoItem>() {
        @Override
        public DocumentInfoItem createFromParcel(Parcel in) {
            return new DocumentInfoItem(in);
        }

        @Override
        public DocumentInfoItem[] newArray(int size) {
            return new DocumentInfoItem[size];
        }
    };
}
