/*
 * Alarm record with an id, a title, time text and one enable flag per weekday, which can be passed
 * between Android components in a Parcel; AlarmReceiver also reads lists of it from JSON through
 * Gson.
 */
package com.briravan.io.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Alarm implements Parcelable {

    /**
     * Must be set before parceling: writeLong unboxes it, so a null id throws
     * NullPointerException.
     */
    public Long id;

    public String title;

    public String time;

    public boolean isMonday;

    public boolean isTuesday;

    public boolean isWednesday;

    public boolean isThursday;

    public boolean isFriday;

    public boolean isSaturday;

    public boolean isSunday;

    public Alarm() {   }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(time);
        // Each flag takes one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isMonday ? 1 : 0));
        dest.writeByte((byte) (isTuesday ? 1 : 0));
        dest.writeByte((byte) (isWednesday ? 1 : 0));
        dest.writeByte((byte) (isThursday ? 1 : 0));
        dest.writeByte((byte) (isFriday ? 1 : 0));
        dest.writeByte((byte) (isSaturday ? 1 : 0));
        dest.writeByte((byte) (isSunday ? 1 : 0));
    }

    /**
     * Android looks up this field by name to rebuild Alarm objects from a Parcel.
     */
    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other misreads every later field.
     */
    public Alarm(Parcel in) {
        id = in.readLong();
        title = in.readString();
        time = in.readString();
        isMonday = in.readByte() != 0;
        isTuesday = in.readByte() != 0;
        isWednesday = in.readByte() != 0;
        isThursday = in.readByte() != 0;
        isFriday = in.readByte() != 0;
        isSaturday = in.readByte() != 0;
        isSunday = in.readByte() != 0;
    }
}
