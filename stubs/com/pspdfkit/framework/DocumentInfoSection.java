/*
 * Stand-in for the PDF SDK: a titled group of rows of the document info view, with its icon.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import java.util.List;

public final class DocumentInfoSection implements Parcelable {

    @NonNull public final String title;
    @DrawableRes public final int icon;
    @NonNull public final List<DocumentInfoItem> items;

    public DocumentInfoSection(@NonNull String title, @DrawableRes int icon, @NonNull List<DocumentInfoItem> items) {
        this.title = title;
        this.icon = icon;
        this.items = items;
    }

    private DocumentInfoSection(Parcel in) {
        title = in.readString();
        icon = in.readInt();
        items = in.createTypedArrayList(DocumentInfoItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(icon);
        dest.writeTypedList(items);
    }

    public static final Creator<DocumentInfoSection> CREATOR = new Creator<DocumentInfoSection>() {
        @Override
        public DocumentInfoSection createFromParcel(Parcel in) {
            return new DocumentInfoSection(in);
        }

        @Override
        public DocumentInfoSection[] newArray(int size) {
            return new DocumentInfoSection[size];
        }
    };
}
