/*
 * Plain conversation record that Android can pass between components as a Parcelable.
 * writeToParcel writes the nine fields in a fixed order, and the Parcel constructor reads them
 * back in exactly that order. Any field that is added or moved must change in both places
 * together. CREATOR is the entry point Android uses to rebuild instances and arrays.
 */
package com.ixnedex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Conversation implements Parcelable {
    public String recentId;
    public String userId;
    public String groupId;
    public ArrayList<String> members;
    public String description;
    public String lastUser;
    public String lastMessage;
    public int counter;
    public String date;

    public Conversation() {
    }

    /**
     * Reads in the same order writeToParcel writes; a mismatch would shift every later value into
     * the wrong field or type.
     */
    protected Conversation(Parcel in) {
        recentId = in.readString();
        userId = in.readString();
        groupId = in.readString();
        members = in.createStringArrayList();
        description = in.readString();
        lastUser = in.readString();
        lastMessage = in.readString();
        counter = in.readInt();
        date = in.readString();
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(recentId);
        parcel.writeString(userId);
        parcel.writeString(groupId);
        // Written as a string list so createStringArrayList can rebuild it on the other side; a
        // null members list comes back as null.
        parcel.writeStringList(members);
        parcel.writeString(description);
        parcel.writeString(lastUser);
        parcel.writeString(lastMessage);
        parcel.writeInt(counter);
        parcel.writeString(date);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDescription() {
        return description;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getDate() {
        return date;
    }

    public int getCounter() {
        return counter;
    }
}
