/*
 * Plain mutable holder for one song's ID, name, artist, duration text, adder and file path; every
 * field is a String copied in and out unchanged.
 */
package com.welvenor.tvmusicbox_mobile.Model;

/**
 * One song of a TV playlist or of the phone; path is the phone file that an upload sends.
 */
public class SongDetail {
    /**
     * Numeric text in the media store case, since MediaLibraryTest passes it through
     * Integer.parseInt to addSongToPlaylist.
     */
    private String songID;
    private String songName;
    private String artist;
    /**
     * Preformatted display text such as 0:04, not a count of milliseconds.
     */
    private String duration;
    private String addedBy;
    private String path;

    public String getSongID() {
        return songID;
    }

    public void setSongID(String songID) {
        this.songID = songID;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
