/*
 * Plain mutable holder for one album's media store ID, name and artist; values go in through the
 * setters and come back unchanged from the getters.
 */
package com.welvenor.tvmusicbox_mobile.Model;

/**
 * An album of the phone's media store.
 */
public class Albumdetails {
    /**
     * Stays 0 until setAlbumID runs, since no constructor assigns it.
     */
    private long albumID;
    private String albumName;
    private String artist;

    public long getAlbumID() {
        return albumID;
    }

    public void setAlbumID(long albumID) {
        this.albumID = albumID;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
