/*
 * Holds one VOD title's id, names, type and display attributes (rating, audio, subtitle,
 * resolution, poster path), readable only through getters. It passes between components as a
 * Parcelable. With no setters, values arrive only through reflection or the parcel constructor,
 * which shares one field order with writeToParcel.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One VOD title. */
public class NewDramaInfo implements Parcelable {
    private String contentId;
    private String albumTitle;
    private String name;
    private int type;
    private String rating;
    private String dolby;
    private String mtrack;
    private String msub;
    private String resolution;
    private String posterpath;

    public NewDramaInfo() {}

    public String getContentId() { return contentId; }
    public String getAlbumTitle() { return albumTitle; }
    public String getName() { return name; }
    public int getType() { return type; }
    public String getRating() { return rating; }
    public String getDolby() { return dolby; }
    public String getMtrack() { return mtrack; }
    public String getMsub() { return msub; }
    public String getResolution() { return resolution; }
    public String getPosterpath() { return posterpath; }

    /**
     * Reads in the same order writeToParcel writes: nine strings with one int, type, in fourth
     * place. Any mismatch shifts every later value into the wrong field.
     */
    protected NewDramaInfo(Parcel in) {
        contentId = in.readString();
        albumTitle = in.readString();
        name = in.readString();
        type = in.readInt();
        rating = in.readString();
        dolby = in.readString();
        mtrack = in.readString();
        msub = in.readString();
        resolution = in.readString();
        posterpath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        dest.writeString(albumTitle);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(rating);
        dest.writeString(dolby);
        dest.writeString(mtrack);
        dest.writeString(msub);
        dest.writeString(resolution);
        dest.writeString(posterpath);
    }

    /**
     * No file descriptors are written into the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() { return 0; }

    public static final Creator<NewDramaInfo> CREATOR = new Creator<NewDramaInfo>() {
        @Override public NewDramaInfo createFromParcel(Parcel in) { return new NewDramaInfo(in); }
        @Override public NewDramaInfo[] newArray(int size) { return new NewDramaInfo[size]; }
    };
}
