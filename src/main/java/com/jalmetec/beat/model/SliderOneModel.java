/*
 * Holds one song's twelve string fields with getters and setters, and flattens them to and from a
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * songId first and catName last, because a Parcel is read back strictly in sequence. Android uses
 * CREATOR to rebuild instances, either one at a time or as typed arrays. The no-argument
 * constructor lets reflection-based tools such as Gson create an empty model and then fill its
 * fields.
 */
package com.jalmetec.beat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of the music API. Parcelable so that a list of songs can travel in a Bundle; Gson also
 * stores it as JSON in the MyPrefs preferences.
 */
public class SliderOneModel implements Parcelable {
    /**
     * Every field is a string, including year and the created date, so nothing is parsed here. A
     * field may be null when unset; Parcel.writeString and readString carry null through.
     */
    private String songId;
    private String songName;
    private String thumbnail;
    private String songLink;
    private String catId;
    private String singers;
    private String actors;
    private String album;
    private String tags;
    private String year;
    private String songCreatedDate;
    private String catName;

    public SliderOneModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both methods, or every later field shifts into the wrong slot; for example, adding a write
     * after songName only there would leave thumbnail holding the new value.
     */
    protected SliderOneModel(Parcel in) {
        songId = in.readString();
        songName = in.readString();
        thumbnail = in.readString();
        songLink = in.readString();
        catId = in.readString();
        singers = in.readString();
        actors = in.readString();
        album = in.readString();
        tags = in.readString();
        year = in.readString();
        songCreatedDate = in.readString();
        catName = in.readString();
    }

    /**
     * Android finds this public static field named CREATOR by reflection when unparcelling.
     * newArray supplies typed arrays, for example when a list of songs is read out of a Bundle.
     */
    public static final Creator<SliderOneModel> CREATOR = new Creator<SliderOneModel>() {
        @Override
        public SliderOneModel createFromParcel(Parcel in) {
            return new SliderOneModel(in);
        }

        @Override
        public SliderOneModel[] newArray(int size) {
            return new SliderOneModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcelled form contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor.
        dest.writeString(songId);
        dest.writeString(songName);
        dest.writeString(thumbnail);
        dest.writeString(songLink);
        dest.writeString(catId);
        dest.writeString(singers);
        dest.writeString(actors);
        dest.writeString(album);
        dest.writeString(tags);
        dest.writeString(year);
        dest.writeString(songCreatedDate);
        dest.writeString(catName);
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    /**
     * SliderOneAdapter shows this value as a row item's caption, and SearchFragment matches typed
     * text against it.
     */
    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSongLink() {
        return songLink;
    }

    public void setSongLink(String songLink) {
        this.songLink = songLink;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    /**
     * SearchFragment also matches typed text against this value.
     */
    public String getSingers() {
        return singers;
    }

    public void setSingers(String singers) {
        this.singers = singers;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getSongCreatedDate() {
        return songCreatedDate;
    }

    public void setSongCreatedDate(String songCreatedDate) {
        this.songCreatedDate = songCreatedDate;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }
}
