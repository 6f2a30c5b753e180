/*
 * Attachment record that adds no fields of its own. It binds the type "DocumentAttachment" when
 * created directly, and otherwise passes parcel reading and writing to the base structure.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Данные приложенных к документу файлов.
 */
public class DocumentAttachment extends BaseStructure {

    public static final Parcelable.Creator<DocumentAttachment> CREATOR
            = new Parcelable.Creator<DocumentAttachment>() {
            public DocumentAttachment createFromParcel(Parcel in) {
                return new DocumentAttachment(in);
            }

            public DocumentAttachment[] newArray(int size) {
                return new DocumentAttachment[size];
            }
        };

    public DocumentAttachment() {
        super();
        bindType( "DocumentAttachment" );
    }

    protected DocumentAttachment(Parcel in) {
        // No bindType call is made on this path, so everything comes from the base parcel data.
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTypeName() {
        return "DocumentAttachment";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
