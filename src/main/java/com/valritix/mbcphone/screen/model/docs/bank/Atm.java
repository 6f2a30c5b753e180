/*
 * Represents a cash machine as a map point by adding a name to the shared Point fields, and
 * @Convert hands its XML handling to AtmConverter. The cluster item's title is that name and its
 * snippet is the address. CREATOR rebuilds an Atm from a Parcel.
 */
package com.valritix.mbcphone.screen.model.docs.bank;

import android.os.Parcel;
import android.os.Parcelable;

import app.cluster.PositionUtils;

import com.valritix.mbcphone.screen.model.common.converters.AtmConverter;
import com.google.android.gms.maps.model.LatLng;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(strict = false)
@Convert(AtmConverter.class)
public class Atm extends Point
{
    @Attribute(name = "p", required = false)
    public String name;

    public Atm()
    {
        super();
    }

    /**
     * Reads the Point fields first and then name. Parcel reads are positional, so this order is
     * fixed.
     */
    public Atm(Parcel parcel)
    {
        super(parcel);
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

    public static final Parcelable.Creator<Atm> CREATOR = new Creator<Atm>()
    {
        @Override
        public Atm createFromParcel(Parcel source)
        {
            return new Atm(source);
        }

        @Override
        public Atm[] newArray(int size)
        {
            return new Atm[size];
        }
    };
}
