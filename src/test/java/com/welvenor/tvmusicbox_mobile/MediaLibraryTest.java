/*
 * Exercises MediaFileHelper directly on Robolectric's media store with three tagged MP3s over two
 * albums. The first test creates, looks up, fills, trims and deletes playlists as user ann and
 * then reads the albums. The second checks that the helper's and Constant's duration formatters
 * give the same text for the same milliseconds.
 */
package com.welvenor.tvmusicbox_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.welvenor.tvmusicbox_mobile.Model.Albumdetails;
import com.welvenor.tvmusicbox_mobile.Model.PlayListDetails;
import com.welvenor.tvmusicbox_mobile.Model.SongDetail;
import com.welvenor.tvmusicbox_mobile.Util.Constant;
import com.welvenor.tvmusicbox_mobile.Util.MediaFileHelper;
import com.welvenor.tvmusicbox_mobile.host.MediaStoreFolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** MediaFileHelper's calls on the phone's media store. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playlistsTheirSongsAndAlbums() throws Exception {
        File media = folder.newFolder("media");
        Mp3s.write(media, "sun.mp3", 3, "Sun", "Ann Band", "Days", null);
        Mp3s.write(media, "rain.mp3", 2, "Rain", "Bob Band", "Nights", null);
        Mp3s.write(media, "moon.mp3", 2, "Moon", "Ann Band", "Days", null);
        MediaStoreFolder.register(media);
        Context context = RuntimeEnvironment.getApplication();
        // The stored user name becomes the Created by label read back below.
        Constant.setUesrName(context, "ann");
        MediaFileHelper helper = new MediaFileHelper(context);

        helper.createPlayList("Party");
        helper.createPlayList("Chill");
        // PARTY is rejected as a duplicate of Party, so the name check ignores case and only two
        // playlists exist.
        helper.createPlayList("PARTY");
        assertEquals("Playlist already exist !", ShadowToast.getTextOfLatestToast());
        assertEquals(2, helper.retrieveAllPlaylists().size());

        // Lookup by name also ignores case and returns the playlist's row ID.
        long party = helper.checkExistingPlaylist("party");
        ArrayList<SongDetail> songs = helper.retrieveAllSongs();
        // retrieveAllSongs names songs by file, so moon.mp3, while playlist songs below carry the
        // ID3 title such as Sun.
        assertEquals("moon.mp3", songs.get(0).getSongName());
        long chill = helper.checkExistingPlaylist("Chill");
        int highest = songs.stream().mapToInt(song -> Integer.parseInt(song.getSongID())).max().getAsInt();
        int lowest = songs.stream().mapToInt(song -> Integer.parseInt(song.getSongID())).min().getAsInt();
        helper.addSongToPlaylist(highest, chill);
        helper.addSongToPlaylist(lowest, chill);
        try (Cursor order = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", chill),
                new String[]{"audio_id"}, null, null, "play_order")) {
            order.moveToFirst();
            // Members keep insertion order: the highest ID was added first, so it has the lowest
            // play_order.
            assertEquals(highest, order.getInt(0));
        }
        for (SongDetail song : songs) {
            helper.addSongToPlaylist(Integer.parseInt(song.getSongID()), party);
        }
        SongDetail sun = helper.retrieveAllSongsFromPlaylists(party).stream().filter(song -> song.getSongName().equals("Sun")).findAny().get();
        helper.removeSongFromPlaylist(Integer.parseInt(sun.getSongID()), party);

        // Party was created first and comes back first.
        PlayListDetails details = helper.retrieveAllPlaylists().get(0);
        assertEquals("Party", details.getPlaylistName());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), details.getCreatedDate());
        assertEquals("Created by : ann", details.getCreatedBy());
        // Three songs were added and Sun removed, leaving two.
        assertEquals(2, details.getTotalSongsInPlayList());
        ArrayList<SongDetail> inParty = helper.retrieveAllSongsFromPlaylists(party);
        assertEquals("Moon", inParty.get(0).getSongName());
        assertEquals("Rain", inParty.get(1).getSongName());
        assertEquals("Bob Band", inParty.get(1).getArtist());

        helper.deletePlayList("Chill");
        // A name with no playlist gives 0.
        assertEquals(0, helper.checkExistingPlaylist("Chill"));
        assertEquals(1, helper.retrieveAllPlaylists().size());

        ArrayList<Albumdetails> albums = helper.retrieveAllAlbums();
        // Sun and moon share Days, so three songs give two albums, each with its tagged artist.
        assertEquals(2, albums.size());
        assertEquals("Days", albums.get(0).getAlbumName());
        assertEquals("Ann Band", albums.get(0).getArtist());
        assertEquals("Nights", albums.get(1).getAlbumName());
        assertNotEquals(albums.get(0).getAlbumID(), albums.get(1).getAlbumID());
    }

    @Test
    public void durationsAreMinutesAndTwoDigitSeconds() {
        MediaFileHelper helper = new MediaFileHelper(RuntimeEnvironment.getApplication());
        // Worked cases: 125000 ms is 2 min 5 s, giving 2:05; 9000 ms is under a minute and gets 00
        // minutes, giving 00:09; 3723000 ms is 1 h 2 min 3 s, giving 1:2:03 with minutes unpadded;
        // 600000 ms gives 10:00.
        long[] millis = {125000, 9000, 61000, 3723000, 600000};
        String[] texts = {"2:05", "00:09", "1:01", "1:2:03", "10:00"};
        for (int i = 0; i < millis.length; i++) {
            assertEquals(texts[i], helper.convertDuration(millis[i]));
            assertEquals(texts[i], Constant.convertDuration(millis[i]));
        }
    }
}
