/*
 * Holds a title's list of episodes. Each VideoInfosDTO can be written to a Parcel and rebuilt from
 * one, so a single episode can be passed between Android components. The outer bean does not
 * implement Parcelable.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** A title's playable videos (episodes). */
public class DramaDetailBean {
    private List<VideoInfosDTO> videoInfos;

    public List<VideoInfosDTO> getVideoInfos() { return videoInfos; }

    /** One playable episode or video; type 1 is a single item. */
    public static class VideoInfosDTO implements Parcelable {
        private String p2purl;
        private int season;
        private int episode;
        private int type;
        private String thumbs;

        /**
         * A no-argument constructor, separate from the Parcel one; it leaves the strings null and
         * the ints 0.
         */
        public VideoInfosDTO() {}

        public String getP2purl() { return p2purl; }
        public void setP2purl(String p2purl) { this.p2purl = p2purl; }
        public int getSeason() { return season; }
        public int getEpisode() { return episode; }
        public int getType() { return type; }
        public String getThumbs() { return thumbs; }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: a string, three ints,
         * then a string. Changing one side without the other shifts every later value.
         */
        protected VideoInfosDTO(Parcel in) {
            p2purl = in.readString();
            season = in.readInt();
            episode = in.readInt();
            type = in.readInt();
            thumbs = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(p2purl);
            dest.writeInt(season);
            dest.writeInt(episode);
            dest.writeInt(type);
            dest.writeString(thumbs);
        }

        /**
         * 0 because none of the fields is a file descriptor.
         */
        @Override
        public int describeContents() { return 0; }

        /**
         * Android rebuilds parcelled objects through a public static field named CREATOR; newArray
         * returns an array of nulls of the given size.
         */
        public static final Creator<VideoInfosDTO> CREATOR = new Creator<VideoInfosDTO>() {
            @Override public VideoInfosDTO createFromParcel(Parcel in) { return new VideoInfosDTO(in); }
            @Override public VideoInfosDTO[] newArray(int size) { return new VideoInfosDTO[size]; }
        };
    }
}
