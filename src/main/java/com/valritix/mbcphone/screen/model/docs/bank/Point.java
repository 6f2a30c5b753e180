/*
 * Holds the fields shared by map points read from XML: address, hours, coordinates, an id, an
 * international name and a list of services. It feeds map clustering through ClusterItem,
 * reporting 0 in place of a missing coordinate. Once calcDistance is called, it keeps a
 * straight-line distance to a given location. Subclasses supply the title, the snippet and a
 * Parcel constructor that calls this one first.
 */
package com.valritix.mbcphone.screen.model.docs.bank;

import android.os.Parcel;
import android.os.Parcelable;

import app.cluster.ClusterItem;
import app.cluster.PositionUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public abstract class Point implements ClusterItem, Parcelable
{
    @Attribute(name = "a", required = false)
    public String address;
    @Attribute(name = "w", required = false)
    public String workingTime;
    @Attribute(name = "t", required = false)
    public Double lat;
    @Attribute(name = "g", required = false)
    public Double lon;
    @ElementList(entry = "s", inline = true, required = false)
    public List<Service> services = new ArrayList<>();
    @Attribute(name = "o", required = false)
    public String internationalName;
    @Attribute(name = "b", required = false)
    public String id;

    /**
     * Distance in meters from the last successful calcDistance call; -1 means it has not been
     * computed yet.
     */
    public double distance = -1;

    public Point()
    {
    }

    /**
     * Reads in a fixed order: address, working time, latitude, longitude, international name, id,
     * and then a typed list of services. Subclasses read their own fields after these.
     */
    public Point(Parcel parcel)
    {
        address = parcel.readString();
        workingTime = parcel.readString();
        // readDouble returns a primitive, so lat and lon are never null after this constructor.
        lat = parcel.readDouble();
        lon = parcel.readDouble();
        internationalName = parcel.readString();
        id = parcel.readString();
        services = new ArrayList<>();
        parcel.readTypedList(services, Service.CREATOR);
    }

    /**
     * Leaves distance unchanged when either coordinate is missing. Otherwise
     * Location.distanceBetween puts the distance in meters into the first slot of the one-element
     * array. For example, two points 0.01 degrees of latitude apart give about 1112 m.
     */
    public void calcDistance(double latitude, double longitude)
    {
        if (lat == null || lon == null)
            return;
        float f[] = new float[1];
        android.location.Location.distanceBetween(lat, lon, latitude, longitude, f);
        distance = f[0];
    }

    @Override
    public void setLatitude(double latitude)
    {
        lat = latitude;
    }

    @Override
    public void setLongitude(double longitude)
    {
        lon = longitude;
    }

    @Override
    public double getLatitude()
    {
        // A missing latitude reads as 0, so clustering always gets a number. A point with neither
        // coordinate sits at 0, 0.
        return lat == null ? 0 : lat;
    }

    @Override
    public double getLongitude()
    {
        return lon == null ? 0 : lon;
    }

    @Override
    public abstract String getTitle();

    @Override
    public abstract String getSnippet();

    @Override
    public LatLng getPosition()
    {
        return PositionUtils.toLatLng(this);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    /**
     * One service offered at a point, read from s entries placed inline under the point. Every
     * attribute is optional.
     */
    @Root(strict = false)
    public static class Service implements Parcelable
    {
        @Attribute(name = "i", required = false)
        public String id;
        @Attribute(name = "j", required = false)
        public String name;
        @Attribute(name = "k", required = false)
        public String internationalName;

        /**
         * Reads id, name and internationalName in the same order that writeToParcel writes them.
         */
        protected Service(Parcel in)
        {
            id = in.readString();
            name = in.readString();
            internationalName = in.readString();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(internationalName);
        }

        public Service()
        {
        }

        /**
         * readTypedList in the Point Parcel constructor uses this to rebuild each service entry.
         */
        public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>()
        {
            public Service createFromParcel(Parcel in)
            {
                return new Service(in);
            }

            @Override
            public Service[] newArray(int size)
            {
                return new Service[size];
            }
        };
    }
}
