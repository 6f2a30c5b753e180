/*
 * Holds a source field name, a target field name and a Bundle of extras, and carries them through
 * a Parcel.
 */
package com.valritix.mbcphone.structures;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BaseFilterMapping implements Parcelable {

    private String sourceField;
    private String targetField;

    private Bundle extras;

    /**
     * A new mapping starts with empty names and an empty Bundle, so getExtras gives a usable
     * Bundle on a fresh instance.
     */
    public BaseFilterMapping() {

        sourceField = "";
        targetField = "";
        extras = new Bundle();
    }

    /**
     * Reads source, target and extras in the order writeToParcel writes them; changing one side
     * without the other shifts every later value.
     */
    protected BaseFilterMapping(Parcel in) {
        sourceField = in.readString();
        targetField = in.readString();
        extras = in.readBundle();
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sourceField);
        dest.writeString(this.targetField);
        dest.writeBundle(this.extras);
    }

    public void setTargetField(String targetField) {
        this.targetField = targetField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    public static final Creator<BaseFilterMapping> CREATOR = new Creator<BaseFilterMapping>() {
        @Override
        public BaseFilterMapping createFromParcel(Parcel in) {
            return new BaseFilterMapping(in);
        }

        @Override
        public BaseFilterMapping[] newArray(int size) {
            return new BaseFilterMapping[size];
        }
    };
}
