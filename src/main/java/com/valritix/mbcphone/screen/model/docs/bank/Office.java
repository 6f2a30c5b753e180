/*
 * Represents a bank office as a map point by adding a name, a phone and two more optional string
 * attributes to the shared Point fields, and @Convert hands its XML handling to OfficeConverter.
 * The title is the name and the snippet is the address. CREATOR rebuilds an Office from a Parcel.
 */
package com.valritix.mbcphone.screen.model.docs.bank;

import android.os.Parcel;
import android.os.Parcelable;

import app.cluster.PositionUtils;

import com.valritix.mbcphone.screen.model.common.converters.OfficeConverter;
import com.google.android.gms.maps.model.LatLng;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(strict = false)
@Convert(OfficeConverter.class)
public class Office extends Point
{
    @Attribute(name = "n", required = false)
    public String name;
    @Attribute(name = "p", required = false)
    public String phone;
    @Attribute(name = "l", required = false)
    public String legal;
    @Attribute(name = "f", required = false)
    public String fiz;

    public Office()
    {
        super();
    }

    /**
     * Reads the Point fields, then phone, then name; Parcel reads are positional, so this order is
     * fixed. legal and fiz stay null on this path.
     */
    public Office(Parcel parcel)
    {
        super(parcel);
        phone = parcel.readString();
        name = parcel.readString();
    }

    @Override
    public String getTitle()
    {
        return name;
    }

    @Override
    public String getSnippet()
    {
        return address;
    }

    @Override
    public LatLng getPosition()
    {
        return PositionUtils.toLatLng(this);
    }

    public static final Parcelable.Creator<Office> CREATOR = new Creator<Office>()
    {
        @Override
        public Office createFromParcel(Parcel source)
        {
            return new Office(source);
        }

        @Override
        public Office[] newArray(int size)
        {
            return new Office[size];
        }
    };
}
