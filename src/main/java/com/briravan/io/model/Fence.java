/*
 * Carries a geofence point (id, title, latitude, longitude) between components: writeToParcel
 * flattens the fields into a Parcel, and CREATOR rebuilds a Fence through the Parcel constructor,
 * which reads the same four values back.
 */
package com.briravan.io.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Geofence point passed between components as a Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
public class Fence implements Parcelable {

    public Long id;

    public String title;

    public double latitude;

    public double longitude;

    public Fence() {   }

    @Override
    public int describeContents() {
        // None of the fields holds a file descriptor, so no special contents flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boxed id is unboxed here, so it must be set before writing; a null id throws
        // NullPointerException.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<Fence> CREATOR = new Parcelable.Creator<Fence>() {
        @Override
        public Fence createFromParcel(Parcel in) {
            return new Fence(in);
        }

        @Override
        public Fence[] newArray(int size) {
            return new Fence[size];
        }
    };

    public Fence(Parcel in) {
        id = in.readLong();
        title = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }
}
