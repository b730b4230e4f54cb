/*
 * Describes one music track and carries it between Android components as a Parcelable. Display
 * text prefers "artist - title" and falls back to the stored display name. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order.
 */
package com.melvetia.music.player.content;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicObject implements Parcelable {
    public String displayName;
    public String artistName;
    public String album;
    public String path;
    public String title;
    public long duration;

    public MusicObject() {
    }

    public String[] getDisplayNames() {
        String[] res = null;
        // The artist must be non-empty and not the literal "<unknown>", and the title must be
        // non-empty; otherwise only displayName is used, and it may be null.
        if (artistName != null && artistName.length() > 0 && !artistName.equals("<unknown>") && title != null && title.length() > 0) {
            res = new String[]{artistName, title};
        } else {
            res = new String[]{displayName};
        }
        return res;
    }

    public String getDisplayName() {
        String res = "";
        String[] names = getDisplayNames();
        if (names.length == 1) {
            res = names[0];
        } else if (names.length == 2) {
            // Example: artist "A" and title "B" give "A - B".
            res = names[0] + " - " + names[1];
        }
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A Parcel holds no field names, so this write order must match the read order in the
        // private constructor.
        out.writeString(displayName);
        out.writeString(artistName);
        out.writeString(album);
        out.writeString(path);
        out.writeString(title);
        out.writeLong(duration);
    }

    public static final Parcelable.Creator<MusicObject> CREATOR
            = new Parcelable.Creator<MusicObject>() {
        public MusicObject createFromParcel(Parcel in) {
            return new MusicObject(in);
        }

        public MusicObject[] newArray(int size) {
            return new MusicObject[size];
        }
    };

    private MusicObject(Parcel in) {
        displayName = in.readString();
        artistName = in.readString();
        album = in.readString();
        path = in.readString();
        title = in.readString();
        duration = in.readLong();
    }

    public String getFullPathFolder() {
        // Returns the path up to, but not including, the last slash: "/music/a.mp3" gives
        // "/music". A path with no slash makes lastIndexOf return -1, and substring then throws.
        return path.substring(0, path.lastIndexOf("/"));
    }
}
