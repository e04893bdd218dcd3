/*
 * A Parcelable snapshot of document info sections, used as the presenter's view state. The list is
 * written as a typed list and read back through DocumentInfoSection.CREATOR.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.DocumentInfoContracts.DocumentInfoViewStateContract;

import java.util.List;

public class DocumentInfoViewState implements Parcelable, DocumentInfoViewStateContract {

    @NonNull
    private List<DocumentInfoSection> items;

    @Override
    @NonNull
    public List<DocumentInfoSection> getItems() {
        return items;
    }

    /**
     * Keeps the given list reference without copying it.
     */
    DocumentInfoViewState(@NonNull List<DocumentInfoSection> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the list, which the Parcel constructor reads back with createTypedArrayList;
        // the two must stay paired.
        dest.writeTypedList(items);
    }

    protected DocumentInfoViewState(Parcel in) {
        this.items = in.createTypedArrayList(DocumentInfoSection.CREATOR);
    }

    public static final Parcelable.Creator<DocumentInfoViewState> CREATOR = new Parcelable.Creator<DocumentInfoViewState>() {
        @Override
        public DocumentInfoViewState createFromParcel(Parcel source) {
            return new DocumentInfoViewState(source);
        }

        @Override
        public DocumentInfoViewState[] newArray(int size) {
            return new DocumentInfoViewState[size];
        }
    };
}
