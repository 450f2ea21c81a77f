/*
 * Drives the add-songs screen against the fake TV. openAddSongs writes two tagged MP3s and a text
 * file into a registered media folder, gives the TV a playlist Party made by bob, connects as ann
 * and opens the add-songs choice dialog. One test picks songs inside the app and the other goes
 * through the system picker; both wait in waitForUpload and then compare the uploaded bytes with
 * the originals.
 */
package com.welvenor.tvmusicbox_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.welvenor.tvmusicbox_mobile.fragments.DeviceSongListFragment;
import com.welvenor.tvmusicbox_mobile.fragments.SongListFragment;
import com.welvenor.tvmusicbox_mobile.host.MediaStoreFolder;
import com.welvenor.tvmusicbox_mobile.host.TvServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

/** Songs from the phone's media store are uploaded to the TV's playlist. */
public class AddSongsTest extends TvAppTest {
    private File media, sun, rain;

    private void openAddSongs() throws Exception {
        media = folder.newFolder("media");
        sun = Mp3s.write(media, "sun.mp3", 3, "Sun", "Ann Band", "Days", null);
        rain = Mp3s.write(media, "rain.mp3", 2, "Rain", "Bob Band", "Days", null);
        // A non-audio file next to the songs; the in-app list later counts only the two MP3s.
        Files.write(new File(media, "notes.txt").toPath(), new byte[]{1});
        MediaStoreFolder.register(media);
        tv.addPlaylist("Party", "bob");
        connect("ann");
        clickRow(R.id.tvplaylistRV, 0, 0);
        // A non-empty count label shows the playlist's songs have loaded before the add button is
        // pressed.
        waitFor(() -> fragment() instanceof SongListFragment && text(R.id.playlist_count).length() > 0);
        activity.findViewById(R.id.addSongToPlayListFB).performClick();
        waitFor(() -> fragment() instanceof DeviceSongListFragment && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Choose selection type", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }

    /** Waits for the upload to end back on the playlist, noting the progress titles it showed. */
    private Set<String> waitForUpload(int songs) {
        // A sorted set, because each polling pass may see the same progress title again.
        Set<String> titles = new TreeSet<>();
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                titles.add(shadowOf((ProgressDialog) dialog).getTitle().toString());
            }
            // For songs = 2 this waits until the song list screen's label reads exactly 2 Songs.
            return fragment() instanceof SongListFragment && text(R.id.playlist_count).getText().toString().equals(songs + " Songs");
        });
        return titles;
    }

    @Test
    public void pickedSongsAreUploadedOneByOne() throws Exception {
        openAddSongs();
        clickMenuItem("Select  within Application");
        RecyclerView list = activity.findViewById(R.id.songslistRv);
        assertEquals(2, list.getAdapter().getItemCount());
        clickRow(R.id.songslistRv, 0, 0);
        // Clicking a row selects it and the button shows the count, here ADD (1); a second click
        // on the same row clears it back to plain ADD.
        assertEquals("ADD (1)", text(R.id.sendSongTv).getText().toString());
        clickRow(R.id.songslistRv, 0, 0);
        assertEquals("ADD", text(R.id.sendSongTv).getText().toString());
        activity.findViewById(R.id.sendSongTv).performClick();
        // With nothing selected the send button only shows this toast.
        assertEquals("Please select atleast one song", ShadowToast.getTextOfLatestToast());

        ((SearchView) activity.findViewById(R.id.searchview_device_song)).setQuery("su", false);
        // The query su keeps only sun.mp3; clearing it restores both rows.
        assertEquals(1, list.getAdapter().getItemCount());
        ((SearchView) activity.findViewById(R.id.searchview_device_song)).setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows show the file name, not the ID3 title Rain, and the 2-second song as 00:02.
        assertEquals("rain.mp3", text(R.id.songName).getText().toString());
        assertEquals("00:02", text(R.id.songDuration).getText().toString());

        clickRow(R.id.songslistRv, 0, 0);
        clickRow(R.id.songslistRv, 1, 0);
        assertEquals("ADD (2)", text(R.id.sendSongTv).getText().toString());
        activity.findViewById(R.id.sendSongTv).performClick();
        Set<String> titles = waitForUpload(2);
        // One title per song, 1/2 then 2/2, shows the upload sends the songs one at a time.
        assertTrue(titles.toString(), titles.contains("Synchronizing ... (1/2)") && titles.contains("Synchronizing ... (2/2)"));

        TvServer.Playlist party = tv.playlist("Party");
        // Uploads are credited to the connected user ann, not to the playlist's creator bob.
        assertEquals("ann", party.songs.get(0).addedBy);
        for (File song : new File[]{sun, rain}) {
            // Matched by file name, since the test does not fix the order in which songs land.
            TvServer.Song uploaded = party.songs.stream().filter(s -> s.name.equals(song.getName())).findAny().get();
            assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(uploaded.file.toPath()));
        }
    }

    @Test
    public void aSongFromTheSystemPickerIsUploaded() throws Exception {
        openAddSongs();
        long id;
        // Looks up sun.mp3's media store row ID to build the content URI the picker returns.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                "_display_name = ?", new String[]{"sun.mp3"}, null)) {
            row.moveToFirst();
            id = row.getLong(0);
        }
        clickMenuItem("Select from device");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("audio/mpeg", picker.getType());
        // Answers as the picker would, with the chosen song's content URI as data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id))));
        waitForUpload(1);
        assertArrayEquals(Files.readAllBytes(sun.toPath()), Files.readAllBytes(tv.playlist("Party").songs.get(0).file.toPath()));
    }
}
