/*
 * Holds a device's id and name and carries them through an Android Parcel, with CREATOR rebuilding
 * the object on the receiving side.
 */
package com.dalnolor.kidsvideoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One of the user's devices, as KPFirebaseUser carries them in its parcel. */
public class Device implements Parcelable {

    private final String id;
    private final String name;

    public Device(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, id then name; changing one order
     * without the other swaps the two values.
     */
    protected Device(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public String toString() {
        return "Device{id='" + id + "', name='" + name + "'}";
    }
}
