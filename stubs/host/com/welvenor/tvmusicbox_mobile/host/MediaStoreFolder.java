/*
 * Stand-in for the phone's media store, the host's part: a ContentProvider for the "media"
 * authority over a folder of files (a setting), registered in Robolectric by the start and the
 * tests. Audio rows are read from each MP3 in the folder with mp3agic, image rows from its JPEG and
 * PNG files; playlists, their members and albums live in an SQLite database, as on Android.
 */
package com.welvenor.tvmusicbox_mobile.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

public class MediaStoreFolder extends ContentProvider {
    private static File folder;
    private SQLiteDatabase db;

    /** Puts the media store in place over the given folder. */
    public static MediaStoreFolder register(File mediaFolder) {
        folder = mediaFolder;
        return Robolectric.setupContentProvider(MediaStoreFolder.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, duration INTEGER, _data TEXT UNIQUE, is_music INTEGER)");
        // Image rows hold only a name and a path. Android's images table also has columns such as
        // mime_type, width and height, and a query here that asks for them fails.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT UNIQUE)");
        db.execSQL("CREATE TABLE album_names (_id INTEGER PRIMARY KEY, album TEXT UNIQUE)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art, COUNT(*) AS numsongs"
                + " FROM audio GROUP BY album_id");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, date_added TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW member_rows AS SELECT members._id AS _id, playlist_id, audio_id, play_order, title, artist,"
                + " album, duration, _display_name, _data, is_music FROM members JOIN audio ON audio._id = members.audio_id");
        return true;
    }

    /** The table a URI names, its row id (or -1) and, for a playlist's members, the playlist. */
    private static final class Target {
        String table;
        long id = -1, playlist = -1;
    }

    private Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        Target target = new Target();
        String kind = path.size() > 2 ? path.get(2) : "";
        if (path.size() > 1 && path.get(1).equals("images")) {
            target.table = "images";
        } else if (kind.equals("media")) {
            target.table = "audio";
        } else if (kind.equals("albums")) {
            target.table = "albums";
        } else if (kind.equals("playlists") && path.size() > 4 && path.get(4).equals("members")) {
            target.table = "member_rows";
            target.playlist = Long.parseLong(path.get(3));
            return target;
        } else if (kind.equals("playlists")) {
            target.table = "playlists";
        } else {
            throw new IllegalArgumentException("Unknown media URI " + uri);
        }
        if (path.size() > 3) {
            target.id = Long.parseLong(path.get(3));
        }
        return target;
    }

    private static String[] where(Target target, String selection, String[] args, StringBuilder sql) {
        sql.append(selection == null ? "1" : "(" + selection + ")");
        int extra = (target.id >= 0 ? 1 : 0) + (target.playlist >= 0 ? 1 : 0);
        String[] all = new String[(args == null ? 0 : args.length) + extra];
        int i = 0;
        if (args != null) {
            for (String arg : args) {
                all[i++] = arg;
            }
        }
        if (target.id >= 0) {
            sql.append(" AND _id = ?");
            all[i++] = String.valueOf(target.id);
        }
        if (target.playlist >= 0) {
            sql.append(" AND playlist_id = ?");
            all[i] = String.valueOf(target.playlist);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each query first rescans the folder, so a file added to or removed from it shows up in
        // the very next query; Android's media store lists a file only after its media scanner has
        // indexed it.
        scan();
        Target target = target(uri);
        StringBuilder sql = new StringBuilder();
        String[] args = where(target, selection, selectionArgs, sql);
        return db.query(target.table, projection, sql.toString(), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = target(uri);
        if (target.table.equals("member_rows")) {
            values.put("playlist_id", target.playlist);
            return ContentUris.withAppendedId(uri, db.insert("members", null, values));
        }
        return ContentUris.withAppendedId(uri, db.insert(target.table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        StringBuilder sql = new StringBuilder();
        String[] args = where(target, selection, selectionArgs, sql);
        if (target.table.equals("member_rows")) {
            return db.delete("members", sql.toString(), args);
        }
        if (target.table.equals("playlists") && target.id >= 0) {
            db.delete("members", "playlist_id = ?", new String[]{String.valueOf(target.id)});
        }
        return db.delete(target.table, sql.toString(), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = target(uri);
        StringBuilder sql = new StringBuilder();
        String[] args = where(target, selection, selectionArgs, sql);
        return db.update(target.table, values, sql.toString(), args);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI. Android's media provider gives a MIME type for the
        // media URIs it knows.
        return null;
    }

    /** Brings the audio and image rows in line with the folder's files. */
    private void scan() {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (String table : new String[]{"audio", "images"}) {
            try (Cursor rows = db.query(table, new String[]{"_data"}, null, null, null, null, null)) {
                while (rows.moveToNext()) {
                    if (!new File(rows.getString(0)).isFile()) {
                        db.delete(table, "_data = ?", new String[]{rows.getString(0)});
                    }
                }
            }
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (isKnown(file)) {
                continue;
            }
            if (name.endsWith(".mp3")) {
                addAudio(file);
            } else if (name.matches(".*\\.(jpe?g|png)")) {
                ContentValues values = new ContentValues();
                values.put("_display_name", file.getName());
                values.put("_data", file.getAbsolutePath());
                db.insert("images", null, values);
            }
        }
    }

    private boolean isKnown(File file) {
        String[] path = {file.getAbsolutePath()};
        try (Cursor audio = db.query("audio", null, "_data = ?", path, null, null, null);
             Cursor images = db.query("images", null, "_data = ?", path, null, null, null)) {
            return audio.getCount() + images.getCount() > 0;
        }
    }

    private void addAudio(File file) {
        String title = file.getName().replaceFirst("\\.[^.]*$", ""), artist = null, album = null;
        long duration = 0;
        try {
            Mp3File mp3 = new Mp3File(file);
            duration = mp3.getLengthInMilliseconds();
            ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : null;
            if (tag != null) {
                title = tag.getTitle() != null ? tag.getTitle() : title;
                artist = tag.getArtist();
                album = tag.getAlbum();
            }
        } catch (Exception e) {
            // not an MP3 that can be read: listed with what its name tells
        }
        album = album == null ? "<unknown>" : album;
        ContentValues albumName = new ContentValues();
        albumName.put("album", album);
        db.insertWithOnConflict("album_names", null, albumName, SQLiteDatabase.CONFLICT_IGNORE);
        long albumId;
        try (Cursor id = db.query("album_names", new String[]{"_id"}, "album = ?", new String[]{album}, null, null, null)) {
            id.moveToFirst();
            albumId = id.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put("_display_name", file.getName());
        values.put("title", title);
        values.put("artist", artist == null ? "<unknown>" : artist);
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("duration", duration);
        values.put("_data", file.getAbsolutePath());
        // This stub marks every MP3 as music. Android sets is_music from the folder a file is in,
        // so ringtones, notifications and alarms are left out.
        values.put("is_music", 1);
        db.insert("audio", null, values);
    }
}
