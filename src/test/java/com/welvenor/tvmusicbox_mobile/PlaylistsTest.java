/*
 * Drives the app against a TvServer seeded in each test, covering three flows: listing,
 * refreshing, creating and opening playlists; playing and removing a playlist's songs; and
 * renaming and deleting a playlist. Each test connects as "ann" through connect and then taps
 * views. Because the app's socket replies arrive on other threads, each step polls with waitFor
 * until the UI text or the TV's state has caught up. openParty is the shared setup for the song
 * tests.
 */
package com.welvenor.tvmusicbox_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.welvenor.tvmusicbox_mobile.fragments.PlaylistFragment;
import com.welvenor.tvmusicbox_mobile.fragments.SongListFragment;
import com.welvenor.tvmusicbox_mobile.host.TvServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The TV's playlists and a playlist's songs. */
public class PlaylistsTest extends TvAppTest {

    @Test
    public void playlistsRefreshAreCreatedAndOpen() {
        // Added before connecting, so the first list the app fetches already holds it and shows "1
        // Playlist".
        tv.addPlaylist("Party", "bob");
        connect("ann");
        assertEquals("1 Playlist", text(R.id.playlist_count).getText().toString());

        // A playlist added after connecting reaches the app only after the refresh button, and the
        // count goes from 1 to 2.
        tv.addPlaylist("Rock", "bob");
        activity.findViewById(R.id.getTvPlayList).performClick();
        waitFor(() -> text(R.id.playlist_count).getText().toString().equals("2 Playlist"));

        activity.findViewById(R.id.createPlayListFB).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.dialogET);
        // With the name empty, OK puts an error on the field and leaves the dialog open, so
        // nothing is sent.
        dialog.findViewById(R.id.dialogOkBtn).performClick();
        assertEquals("Please Enter Playlist Name", name.getError().toString());
        assertTrue(dialog.isShowing());
        name.setText("Chill");
        dialog.findViewById(R.id.dialogOkBtn).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> text(R.id.playlist_count).getText().toString().equals("3 Playlist"));
        // The creator is the connected user "ann", not the "bob" used to seed the other playlists.
        assertEquals("ann", tv.playlist("Chill").createdBy);
        activity.findViewById(R.id.createPlayListFB).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialogET)).setText("Rock");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOkBtn).performClick();
        waitFor(() -> "Playlist already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, tv.playlists.size());

        // Row 1 is expected to be "Rock", so the list keeps the TV's order: Party, Rock, Chill.
        clickRow(R.id.tvplaylistRV, 1, 0);
        waitFor(() -> fragment() instanceof SongListFragment);
        assertEquals("Rock", text(R.id.playlist_name).getText().toString());
    }

    /**
     * Seeds "Party" with three songs by bob, connects and opens it, and returns once the song list
     * shows "3 Songs".
     */
    private void openParty() {
        TvServer.Playlist party = tv.addPlaylist("Party", "bob");
        tv.addSong(party, null, "one.mp3", "Ann Band", "0:05", "bob");
        tv.addSong(party, null, "two.mp3", "Bob Band", "0:07", "bob");
        tv.addSong(party, null, "three.mp3", "Cy Band", "0:09", "bob");
        connect("ann");
        clickRow(R.id.tvplaylistRV, 0, 0);
        waitFor(() -> fragment() instanceof SongListFragment && text(R.id.playlist_count).getText().toString().equals("3 Songs"));
    }

    @Test
    public void songsPlayAndAreRemovedAfterAConfirm() {
        openParty();
        // Tapping row 1 makes the TV play that song, two.mp3.
        clickRow(R.id.tvsonglistRV, 1, 0);
        waitFor(() -> tv.currentSong() != null && tv.currentSong().name.equals("two.mp3"));

        // Play all restarts from the first song, one.mp3.
        activity.findViewById(R.id.playAllSongs_btn).performClick();
        waitFor(() -> tv.currentSong().name.equals("one.mp3"));

        // Here BUTTON_POSITIVE keeps all three songs, and the BUTTON_NEGATIVE below removes
        // three.mp3: in this confirm dialog the negative button is the one that deletes.
        clickRow(R.id.tvsonglistRV, 2, R.id.delete_song);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, tv.playlist("Party").songs.size());
        clickRow(R.id.tvsonglistRV, 2, R.id.delete_song);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> text(R.id.playlist_count).getText().toString().equals("2 Songs"));
        assertEquals(2, tv.playlist("Party").songs.size());
        assertNull(tv.playlist("Party").songs.stream().filter(s -> s.name.equals("three.mp3")).findAny().orElse(null));

        // Swiping row 0 asks the same confirm, and the negative button removes one.mp3, leaving
        // only two.mp3.
        swipeLeft(R.id.tvsonglistRV, 0);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> text(R.id.playlist_count).getText().toString().equals("1 Songs"));
        assertEquals("two.mp3", tv.playlist("Party").songs.get(0).name);

        // Back leaves the song list for the playlist list.
        activity.findViewById(R.id.back_btn).performClick();
        waitFor(() -> fragment() instanceof PlaylistFragment);
    }

    @Test
    public void aPlaylistIsRenamedAndDeleted() {
        openParty();
        activity.findViewById(R.id.menu_btn).performClick();
        // The menu button opens a popup, and clickMenuItem searches every window's ListView for
        // the title.
        clickMenuItem("Change Playlist Name");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.dialogET);
        // The rename dialog starts filled with the current name.
        assertEquals("Party", name.getText().toString());
        // An empty name is refused with an error on the field.
        name.setText("");
        dialog.findViewById(R.id.dialogOkBtn).performClick();
        assertNotNull(name.getError());
        name.setText("Dance");
        dialog.findViewById(R.id.dialogOkBtn).performClick();
        // After a rename the app goes back to the playlist list, and the length check waits for
        // the refreshed count.
        waitFor(() -> fragment() instanceof PlaylistFragment && text(R.id.playlist_count).length() > 0);
        assertEquals("Dance", tv.playlists.get(0).name);
        clickRow(R.id.tvplaylistRV, 0, 0);
        waitFor(() -> fragment() instanceof SongListFragment && text(R.id.playlist_name).getText().toString().equals("Dance"));

        // Deleting the playlist is also confirmed with the negative button, and the list ends at
        // "0 Playlist".
        activity.findViewById(R.id.deletePlaylist_btn).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> fragment() instanceof PlaylistFragment && text(R.id.playlist_count).getText().toString().equals("0 Playlist"));
        assertTrue(tv.playlists.isEmpty());
    }
}
