/*
 * Immutable code-and-title pair that can travel in a Parcel and is compared by value, so equal
 * pairs work as keys in hash-based collections.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class SimpleDictItem implements Parcelable {

    private final String code;
    private final String title;



    public static final Parcelable.Creator<SimpleDictItem> CREATOR = new Parcelable.Creator<SimpleDictItem>() {
        @Override
        public SimpleDictItem createFromParcel(Parcel source) {
            return new SimpleDictItem(source);
        }

        @Override
        public SimpleDictItem[] newArray(int size) {
            return new SimpleDictItem[size];
        }
    };



    protected SimpleDictItem(Parcel source) {
        // Reads in the same order writeToParcel writes: code first, then title.
        code = source.readString();
        title = source.readString();
    }

    public SimpleDictItem(String code, String title) {
        this.code = code;
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj == null || SimpleDictItem.class != obj.getClass()) {
            return false;
        } else {
            SimpleDictItem sdi = (SimpleDictItem)obj;

            return Objects.equals(code, sdi.code) && Objects.equals(title, sdi.title);
        }
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal items hash alike.
        return Objects.hash(code, title);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(title);
    }
}
