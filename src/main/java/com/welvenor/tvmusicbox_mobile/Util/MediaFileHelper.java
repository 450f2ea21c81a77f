/*
 * Reads and edits the device's audio MediaStore on the external volume: playlists and their
 * members, all MP3 tracks, albums, and embedded album art. Playlists are found by name with
 * checkExistingPlaylist, which returns 0 when nothing matches; createPlayList and deletePlayList
 * both rely on that 0. retrieveAllPlaylists runs one extra member query per playlist, through
 * retrieveAllSongsFromPlaylists, to fill in its song count. Most readers catch every exception and
 * return what they had gathered, getSongDataFromURI returns null instead, and the add and remove
 * member methods let failures reach the caller.
 */
package com.welvenor.tvmusicbox_mobile.Util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.welvenor.tvmusicbox_mobile.Model.Albumdetails;
import com.welvenor.tvmusicbox_mobile.Model.PlayListDetails;
import com.welvenor.tvmusicbox_mobile.Model.SongDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MediaFileHelper {
    String TAG = "Sony Music Share";
    Context context;
    /**
     * Taken once from the context in the constructor and shared by the instance queries;
     * retrieveAllSongs asks the context for its own resolver instead.
     */
    final ContentResolver resolver;
    Uri playlistsURI;

    public MediaFileHelper(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
        playlistsURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    }

    public void createPlayList(String playlistName) {
        // The name match ignores case, so "Rock" is refused when "rock" already exists.
        long playlistID = checkExistingPlaylist(playlistName);
        if (playlistID == 0) {
            // DATE_ADDED is stored in whole seconds, so 1,234,567 ms becomes 1234.
            long dateModified = System.currentTimeMillis() / 1000;
            ContentValues initialValues = new ContentValues();
            initialValues.put(MediaStore.Audio.PlaylistsColumns.NAME, playlistName);
            initialValues.put(MediaStore.Audio.PlaylistsColumns.DATE_ADDED, dateModified);
            resolver.insert(playlistsURI, initialValues);

        } else {
            // Toast needs a thread with a Looper, normally the main thread, so a duplicate name
            // reported from another thread throws here.
            Toast.makeText(context, "Playlist already exist !", Toast.LENGTH_SHORT).show();
        }

    }

    public ArrayList<PlayListDetails> retrieveAllPlaylists() {
        ArrayList<PlayListDetails> finalplaylist = new ArrayList<>();
        String[] playlistListColumns = {
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.DATE_ADDED

        };

        try {
            Cursor playlistCursor = resolver.query(playlistsURI, playlistListColumns, null, null, null);
            if (playlistCursor != null) {
                if (playlistCursor.moveToFirst()) {
                    do {
                        String playlistID = playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                        String playListName = playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                        String createdDate = playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.DATE_ADDED));
                        // DATE_ADDED is in seconds, so it is multiplied by 1000 and formatted as
                        // day-month-year in the device's default time zone. A null value makes
                        // parseLong throw, which ends the scan and returns the rows already added.
                        createdDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date(Long.parseLong(createdDate) * 1000));

                        PlayListDetails pd = new PlayListDetails();
                        pd.setPlaylistId(playlistID);
                        pd.setPlaylistName(playListName);
                        pd.setCreatedDate(createdDate);
                        // Every playlist gets the same label, built from the username currently
                        // saved in preferences.
                        pd.setCreatedBy("Created by : " + Constant.getUserName(context));
                        // Each row runs a further member query to count songs, and only members
                        // with is_music set are counted.
                        pd.setTotalSongsInPlayList(retrieveAllSongsFromPlaylists(Long.parseLong(playlistID)).size());
                        finalplaylist.add(pd);

                    } while (playlistCursor.moveToNext());
                }
                playlistCursor.close();
            }
        } catch (Exception e) {
        }

        return finalplaylist;
    }

    public ArrayList<SongDetail> retrieveAllSongsFromPlaylists(long playlistID) {
        ArrayList<SongDetail> songs = new ArrayList<>();
        Cursor memberCursor;
        String[] memberListColumns = {
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION
        };
        try {
            // Members are read from the external volume only, and the is_music filter drops
            // non-music entries. Duration is kept as the raw millisecond string, unlike
            // retrieveAllSongs, which formats it.
            memberCursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID), memberListColumns, "is_music != 0 ", null, null);
            if (memberCursor != null) {
                if (memberCursor.moveToFirst()) {
                    do {
                        String audioID = memberCursor.getString(memberCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                        String artist = memberCursor.getString(memberCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String songName = memberCursor.getString(memberCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String duration = memberCursor.getString(memberCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

                        SongDetail sd = new SongDetail();
                        sd.setSongName(songName);
                        sd.setArtist(artist);
                        sd.setSongID(audioID);
                        sd.setDuration(duration);
                        songs.add(sd);

                    } while (memberCursor.moveToNext());
                }
                memberCursor.close();
            }
        } catch (Exception e) {

        }

        return songs;
    }

    public long checkExistingPlaylist(String playlistName) {
        // 0 is the "not found" value that createPlayList and deletePlayList test for, and it is
        // also returned when the query throws.
        long playlistID = 0;
        try {
            String[] playlistListColumns = {
                    MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.NAME
            };

            Cursor playlistCursor = resolver.query(playlistsURI, playlistListColumns, null, null, null);
            // On an empty cursor moveToFirst is false: no name is read, the cursor is closed and 0
            // is returned.
            if (playlistCursor.moveToFirst()) do {
                String playListName = playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                // The first case-insensitive match wins. A null cursor, or a row with a null name
                // before the match, throws, and the catch then returns 0.
                if (playListName.equalsIgnoreCase(playlistName)) {
                    playlistID = playlistCursor.getLong(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    break;
                }

            } while (playlistCursor.moveToNext());

            playlistCursor.close();
        } catch (Exception e) {

        }

        return playlistID;
    }

    public void deletePlayList(String playlistName) {
        long checkplaylistID = checkExistingPlaylist(playlistName);
        if (checkplaylistID != 0) {
            // Deletes only the first playlist whose name matches, ignoring case; an unknown name
            // does nothing.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, checkplaylistID);
            resolver.delete(uri, null, null);
        }

    }

    /**
     * With no try block here, a null cursor or a failed insert throws straight to the caller.
     */
    public void addSongToPlaylist(int audioId, long playlistId) {
        String[] PROJECTION = new String[]{"count(*)"};
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = resolver.query(uri, PROJECTION, null, null, null);
        cursor.moveToFirst();
        int mCount = cursor.getInt(0);
        cursor.close();
        ContentValues values = new ContentValues();
        // The current member count becomes the new play order, so a song added to a list whose
        // orders run 0, 1 and 2 gets 3 and lands at the end.
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, mCount);
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
        resolver.insert(uri, values);

    }

    /**
     * Removes every member row with this audio ID, so a song added twice is removed from both
     * places. No exception is caught here.
     */
    public void removeSongFromPlaylist(int audioId, long playlistId) {
        String[] PROJECTION = new String[]{"count(*)"};
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = resolver.query(uri, PROJECTION, null, null, null);
        cursor.moveToFirst();
        cursor.close();
        resolver.delete(uri, "audio_id = " + audioId, null);


    }
    /**
     * Reads only the first row for the given content URI. It returns a one-song list, or an empty
     * list when the path is not an MP3 or the duration cannot be parsed. It returns null when the
     * query fails or has no rows, because reading an empty cursor throws.
     */
    public ArrayList<SongDetail> getSongDataFromURI(Uri uri) {
        try {
            SongDetail songDetail = null;
            ArrayList<SongDetail> songDetails = new ArrayList<>();
            String SONG_TITLE = MediaStore.Audio.Media.DISPLAY_NAME;
            String SONG_DURATION = MediaStore.Audio.Media.DURATION;
            String SONG_ARTIST = MediaStore.Audio.Media.ARTIST;
            String SONG_PATH = MediaStore.Audio.Media.DATA;
            String ID = MediaStore.Audio.Media._ID;

            String[] projection = {ID, SONG_TITLE, SONG_DURATION, SONG_ARTIST, SONG_PATH};
            // Calling loadInBackground directly runs the query on the calling thread, so this
            // method blocks until the cursor is ready.
            CursorLoader cursorLoader = new CursorLoader(context, uri, projection, null, null, null);
            Cursor data = cursorLoader.loadInBackground();
            data.moveToFirst();
            String id = data.getString(data.getColumnIndexOrThrow(ID));
            String title = data.getString(data.getColumnIndexOrThrow(SONG_TITLE));
            String duration = data.getString(data.getColumnIndexOrThrow(SONG_DURATION));
            String artist = data.getString(data.getColumnIndexOrThrow(SONG_ARTIST));
            String path = data.getString(data.getColumnIndexOrThrow(SONG_PATH));

            // The check looks for the text anywhere in the path, in all-lower or all-upper case
            // only. "a.Mp3" is skipped, while a file inside a folder named "x.mp3" passes.
            if (path.contains(".mp3") || path.contains(".MP3")) {
                try {
                    songDetail = new SongDetail();
                    songDetail.setSongName(title);
                    songDetail.setSongID(id);
                    // Duration is stored as formatted text, e.g. "3:05" for 185000 ms. A null or
                    // non-numeric value throws, and the song is left out.
                    songDetail.setDuration(convertDuration(Long.valueOf(duration)));
                    songDetail.setArtist(artist);
                    songDetail.setPath(path);
                    songDetail.setAddedBy("current user");
                    songDetails.add(songDetail);


                } catch (Exception e) {

                }
            }
            data.close();
            return songDetails;


        } catch (Exception e) {

        }

        return null;
    }

    public ArrayList<SongDetail> retrieveAllSongs() {
        SongDetail songDetail = null;
        ArrayList<SongDetail> songDetails = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        try {
            String SONG_TITLE = MediaStore.Audio.Media.DISPLAY_NAME;
            String SONG_DURATION = MediaStore.Audio.Media.DURATION;
            String SONG_ARTIST = MediaStore.Audio.Media.ARTIST;
            String SONG_PATH = MediaStore.Audio.Media.DATA;
            String ID = MediaStore.Audio.Media._ID;

            String[] projection = {ID, SONG_TITLE, SONG_DURATION, SONG_ARTIST, SONG_PATH};
            // Rows are ordered by the lowercased TITLE column, while the name copied into each
            // song comes from DISPLAY_NAME.
            Cursor data = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
            if (data.moveToFirst()) {
                do {
                    String id = data.getString(data.getColumnIndexOrThrow(ID));
                    String title = data.getString(data.getColumnIndexOrThrow(SONG_TITLE));
                    String duration = data.getString(data.getColumnIndexOrThrow(SONG_DURATION));
                    String artist = data.getString(data.getColumnIndexOrThrow(SONG_ARTIST));
                    String path = data.getString(data.getColumnIndexOrThrow(SONG_PATH));

                    // A null path throws here, outside the inner try, which ends the whole scan
                    // and keeps the songs found so far. A bad duration drops only that row.
                    if (path.contains(".mp3") || path.contains(".MP3")) {
                        try {
                            songDetail = new SongDetail();
                            songDetail.setSongName(title);
                            songDetail.setSongID(id);
                            songDetail.setDuration(convertDuration(Long.valueOf(duration)));
                            songDetail.setArtist(artist);
                            songDetail.setPath(path);
                            songDetail.setAddedBy("current user");
                            songDetails.add(songDetail);

                        } catch (Exception e) {

                        }
                    }
                } while (data.moveToNext());

            }

            data.close();


        } catch (Exception e) {

        }

        return songDetails;
    }

    /**
     * Takes a file path, not a content URI. It returns the embedded cover image bytes, or null
     * when the file has none or cannot be opened.
     */
    public static byte[] getSongAlbumArt(String selectedSong) {

        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        byte[] albumArt = null;
        try {
            metadataRetriever.setDataSource(selectedSong);
            albumArt = metadataRetriever.getEmbeddedPicture();

        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early return in the catch, so the retriever is
            // always released. Since API 29 release() may throw IOException, which is ignored.
            try { metadataRetriever.release(); } catch (java.io.IOException e) { }
        }

        return albumArt;
    }
    /**
     * Formats like Constant.convertDuration, which it hands on to, so the two cannot drift apart.
     */
    public String convertDuration(long duration) {
        return Constant.convertDuration(duration);
    }
// album details
public ArrayList<Albumdetails> retrieveAllAlbums() {
    ArrayList<Albumdetails> albumDetails = new ArrayList<>();
    try {
        String ID = MediaStore.Audio.Media._ID, SONG_ALBUM = MediaStore.Audio.Media.ALBUM,
                SONG_ARTIST = MediaStore.Audio.Media.ARTIST, SONG_ALBUM_ART=MediaStore.Audio.AlbumColumns.ALBUM_ART,
                SONG_COUNT = MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS;

        String[] projection = {ID, SONG_ALBUM, SONG_ARTIST, SONG_ALBUM_ART,SONG_COUNT};
        // Queries the albums table, where _ID is the album's own ID, ordered by album name
        // ignoring case. A null cursor throws, and an empty list is returned.
        Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection, null,
                null, "LOWER(" + MediaStore.Audio.Albums.ALBUM + ") ASC");
        if (cursor.moveToFirst()) {
            do {
                String album = cursor.getString(cursor.getColumnIndexOrThrow(SONG_ALBUM));
                String  artist = cursor.getString(cursor.getColumnIndexOrThrow(SONG_ARTIST));
                long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                Albumdetails ad=new Albumdetails();
                ad.setAlbumID(albumId);
                ad.setAlbumName(album);
                ad.setArtist(artist);

                albumDetails.add(ad);
            }
             while (cursor.moveToNext());
        }
        cursor.close();
    } catch (Exception e) {

    }
    return albumDetails;
}

}
