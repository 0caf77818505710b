/*
 * Holds one control-group entry parsed from a colon-separated text line and passes it between
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same int,
 * string, string order so that CREATOR rebuilds an equal object.
 */
package com.nd.sdp.module.improc;

import android.os.Parcel;
import android.os.Parcelable;

public class ControlGroup implements Parcelable {
    public final int id;
    public final String subsystems;
    public final String group;

    /**
     * Example: "4:memory:/app" gives id 4, subsystems "memory" and group "/app". Fewer than three
     * fields throws IndexOutOfBoundsException, and a non-numeric first field throws
     * NumberFormatException.
     */
    protected ControlGroup(String resourceStr) throws NumberFormatException, IndexOutOfBoundsException {
        String[] resourceData = resourceStr.split(":");
        id = Integer.parseInt(resourceData[0]);
        subsystems = resourceData[1];
        group = resourceData[2];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(subsystems);
        dest.writeString(group);

    }

    protected ControlGroup(Parcel in){
        id = in.readInt();
        subsystems =in.readString();
        group = in.readString();
    }

    public static final Parcelable.Creator<ControlGroup> CREATOR = new Parcelable.Creator<ControlGroup>(){

        @Override
        public ControlGroup createFromParcel(Parcel source) {
            return new ControlGroup(source);
        }

        @Override
        public ControlGroup[] newArray(int size) {
            return new ControlGroup[size];
        }
    };

}
