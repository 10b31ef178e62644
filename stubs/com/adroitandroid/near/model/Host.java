// Stand-in for the Near LAN library (com.adroitandroid.near): a device found by NearDiscovery,
// known by its name and the address/port its NearConnect listens on. Written from the app's callers.
package com.adroitandroid.near.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Host implements Parcelable {
    private final String name;
    private final String address;
    private final int port;

    public Host(String name, String address, int port) {
        this.name = name;
        this.address = address;
        this.port = port;
    }

    protected Host(Parcel in) {
        name = in.readString();
        address = in.readString();
        port = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Host)) {
            return false;
        }
        Host h = (Host) o;
        return port == h.port && address.equals(h.address);
    }

    @Override
    public int hashCode() {
        return address.hashCode() * 31 + port;
    }

    @Override
    public String toString() {
        return name + "@" + address + ":" + port;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(port);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Host> CREATOR = new Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            return new Host(in);
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };
}
