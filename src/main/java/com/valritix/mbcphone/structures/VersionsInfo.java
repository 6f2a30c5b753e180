/*
 * Wraps a dotted version string and orders versions by their numeric parts, treating missing
 * trailing parts as 0. equals and hashCode follow that order, and only the string is written to a
 * Parcel.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionsInfo implements Comparable<VersionsInfo>, Parcelable {
    private String version;

    public VersionsInfo(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int compareTo(VersionsInfo other) {
        if (other == null) return 1;

        String[] thisParts = this.version.split("\\.");
        String[] otherParts = other.getVersion().split("\\.");
        int length = Math.max(thisParts.length, otherParts.length);

        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;

            if (thisPart < otherPart) return -1;
            if (thisPart > otherPart) return 1;
        }
        return 0;
    }

    protected VersionsInfo(Parcel in) {
        this.version = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only exact VersionsInfo classes compare equal, and only when compareTo returns 0.
        if (o == null || getClass() != o.getClass()) return false;
        VersionsInfo that = (VersionsInfo) o;
        return compareTo(that) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zero parts are ignored so the hash agrees with equals.
        String[] parts = version.split("\\.");
        // For example, "1.2.0" and "1.2" both drop to the parts 1 and 2, giving 31*(31*1+1)+2 =
        // 994.
        int end = parts.length;
        while (end > 0 && Integer.parseInt(parts[end - 1]) == 0) end--;
        int result = 1;
        for (int i = 0; i < end; i++) result = 31 * result + Integer.parseInt(parts[i]);
        return result;
    }

    public static final Creator<VersionsInfo> CREATOR = new Creator<VersionsInfo>() {
        @Override
        public VersionsInfo createFromParcel(Parcel in) {
            return new VersionsInfo(in);
        }

        @Override
        public VersionsInfo[] newArray(int size) {
            return new VersionsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the version string is written; createFromParcel reads it back through the protected
        // constructor.
        dest.writeString(this.version);
    }
}
