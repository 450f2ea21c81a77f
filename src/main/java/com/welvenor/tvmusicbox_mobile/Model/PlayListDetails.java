/*
 * Plain mutable holder for one playlist's ID, name, creator label, creation date text and song
 * count, with no logic beyond the paired getters and setters.
 */
package com.welvenor.tvmusicbox_mobile.Model;

/**
 * One playlist as the TV or the phone's media store lists it.
 */
public class PlayListDetails {
    private String playlistId;
    private String playlistName;
    /**
     * Holds display text as given; MediaLibraryTest expects the media store path to fill it as
     * "Created by : ann", prefix included.
     */
    private String createdBy;
    private String createdDate;
    /**
     * Stays 0 until set, since no constructor assigns it.
     */
    private int totalSongsInPlayList;

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getTotalSongsInPlayList() {
        return totalSongsInPlayList;
    }

    public void setTotalSongsInPlayList(int totalSongsInPlayList) {
        this.totalSongsInPlayList = totalSongsInPlayList;
    }
}
