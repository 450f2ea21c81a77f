/*
 * Plays a two-song TV playlist from the app: sun.mp3 runs 4 seconds with embedded PNG art, and
 * rain.mp3 runs 2 seconds without art. The main test checks what the player panel shows and that
 * the art is extracted to filesDir/TvMusicBoxAlbum. It then sends play, pause, skip, repeat,
 * shuffle, mute, volume and seek to the TV, reading the panel's icons through their resource IDs.
 * The second test has the TV report version code 14 and counts update dialogs across a reconnect
 * and a later launch.
 */
package com.welvenor.tvmusicbox_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.welvenor.tvmusicbox_mobile.fragments.SongListFragment;
import com.welvenor.tvmusicbox_mobile.host.TvServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The player panel shows the TV's player and its controls reach the TV. */
public class PlayerTest extends TvAppTest {
    /**
     * An 8x8 PNG used as embedded art, compared byte for byte with the extracted file.
     */
    private static byte[] picture() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    private int icon(int id) {
        android.graphics.drawable.Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // 0 means no drawable; Robolectric reports -1 for one not built from a resource, which the
        // art checks wait for.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private String songName() {
        return text(R.id.songNamePlayer).getText().toString();
    }

    /** The player panel's length label; the song list's rows have labels of the same id. */
    private String length() {
        return ((android.widget.TextView) activity.findViewById(R.id.albumart_image_layout).findViewById(R.id.songDuration)).getText().toString();
    }

    /** Moves a seek bar with the finger to the given share of its length. */
    private void drag(int id, float share) {
        SeekBar bar = activity.findViewById(id);
        // x is the left padding plus share times the track width, so share 0.5 lands mid-track; y
        // is mid-height.
        float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long time = SystemClock.uptimeMillis();
        // Down, move and up at the same point make a full drag for the bar to act on.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void press(int keyCode) {
        // Down then up, as with a real key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void thePanelShowsAndControlsTheTvPlayer() throws Exception {
        File songs = folder.newFolder("phone");
        byte[] picture = picture();
        TvServer.Playlist party = tv.addPlaylist("Party", "bob");
        tv.addSong(party, Mp3s.write(songs, "sun.mp3", 4, "Sun", "Ann Band", "Days", picture), "sun.mp3", "Ann Band", "0:04", "bob");
        tv.addSong(party, Mp3s.write(songs, "rain.mp3", 2, "Rain", "Bob Band", "Days", null), "rain.mp3", "Bob Band", "0:02", "bob");
        connect("ann");
        waitFor(() -> songName().equals("No Song Playing"));

        clickRow(R.id.tvplaylistRV, 0, 0);
        waitFor(() -> fragment() instanceof SongListFragment && text(R.id.playlist_count).getText().toString().equals("2 Songs"));
        clickRow(R.id.tvsonglistRV, 0, 0);
        File art = new File(activity.getFilesDir(), "TvMusicBoxAlbum/sun.mp3.png");
        // Art is written as the song file name plus .png, and the -1 shows the panel is no longer
        // using a resource icon.
        waitFor(() -> songName().equals("sun.mp3") && art.isFile() && icon(R.id.albumArt) == -1);
        assertArrayEquals(picture, Files.readAllBytes(art.toPath()));
        waitFor(() -> icon(R.id.albumArtBottom) == -1);
        waitForReconnect(2);
        assertEquals("Ann Band", text(R.id.songArtistPlayer).getText().toString());
        assertEquals("0:04", length());
        // 4 seconds takes ceil(153.1) = 154 frames, about 4023 ms, so the max is checked within
        // 100 ms.
        assertNear(4000, ((SeekBar) activity.findViewById(R.id.playerSeekbar)).getMax(), 100);
        assertEquals(R.drawable.ic_pause_circle_outline, icon(R.id.play_pauseSong));

        // Either play button pauses and resumes the TV, and both swap their icons.
        activity.findViewById(R.id.play_pauseSong).performClick();
        waitFor(() -> !tv.playing && icon(R.id.play_pauseSong) == R.drawable.ic_play_circle_outline);
        activity.findViewById(R.id.player_bottom_play_pauseBtn).performClick();
        waitFor(() -> tv.playing && icon(R.id.player_bottom_play_pauseBtn) == R.drawable.ic_pause_white);

        activity.findViewById(R.id.forwardSong).performClick();
        // rain.mp3 has no art, so the default album icon shows.
        waitFor(() -> songName().equals("rain.mp3") && icon(R.id.albumArt) == R.drawable.ic_music_album);
        // Shown as 00:02 although the TV listed it as 0:02.
        assertEquals("00:02", length());
        assertNear(2000, ((SeekBar) activity.findViewById(R.id.playerSeekbar)).getMax(), 100);
        assertNear(2000, ((android.widget.ProgressBar) activity.findViewById(R.id.playerBottomProgress)).getMax(), 100);
        activity.findViewById(R.id.rewindSong).performClick();
        waitFor(() -> songName().equals("sun.mp3") && tv.currentSong().name.equals("sun.mp3"));
        waitForReconnect(3);

        int[] repeatIcons = {R.drawable.repeat_all_m, R.drawable.repeat_1_m, R.drawable.repeat_transparent_m, R.drawable.repeat_all_m};
        for (int i = 0; i < repeatIcons.length; i++) {
            int expected = i;
            activity.findViewById(R.id.repeatSong).performClick();
            // Each click steps tv.repeat to (i + 1) % 3, giving 1, 2, 0, 1 with the icons all,
            // one, off, all.
            waitFor(() -> tv.repeat == (expected + 1) % 3 && icon(R.id.repeatSong) == repeatIcons[expected]);
        }
        activity.findViewById(R.id.shuffleSong).performClick();
        // Turning shuffle on also sets repeat to 0 with the off icon.
        waitFor(() -> tv.shuffle && tv.repeat == 0 && icon(R.id.shuffleSong) == R.drawable.shuffel_m
                && icon(R.id.repeatSong) == R.drawable.repeat_transparent_m);

        activity.findViewById(R.id.volume_btn).performClick();
        waitFor(() -> tv.mute && icon(R.id.volume_btn) == R.drawable.ic_volume_off);
        drag(R.id.volumeSeekbar, 0.98f);
        // A drag to 98 % of the bar sets the TV volume to 98.
        waitFor(() -> tv.volume == 98);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        // Volume up from 98 reaches 100, and the bar follows.
        waitFor(() -> tv.volume == 100 && ((SeekBar) activity.findViewById(R.id.volumeSeekbar)).getProgress() == 100);
        drag(R.id.volumeSeekbar, 0.03f);
        waitFor(() -> ((SeekBar) activity.findViewById(R.id.volumeSeekbar)).getProgress() == 3 && tv.volume == 3);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        // From 3, volume down takes the TV to 0.
        waitFor(() -> tv.volume == 0);

        activity.findViewById(R.id.play_pauseSong).performClick();
        waitFor(() -> !tv.playing);
        drag(R.id.playerSeekbar, 0.5f);
        // Dragging the seek bar brackets the move with start and stop updating messages to the TV.
        waitFor(() -> tv.received.contains("start_updating_seekbar"));
        assertTrue(tv.received.contains("stop_updating_seekbar"));
        // The TV's position lands within 100 ms of half the bar's max.
        assertNear(((SeekBar) activity.findViewById(R.id.playerSeekbar)).getMax() / 2, tv.position(), 100);

        // a song already halfway through when the app connects: the position runs to its end, not past it
        activity.findViewById(R.id.play_pauseSong).performClick();
        waitFor(() -> tv.playing);
        tv.dropConnections();
        waitForReconnect(4);
        // Five seconds of main-looper time, longer than the 4-second song.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        String position = text(R.id.songCurrentDuration).getText().toString();
        // Compared as text, so 00:04 and anything earlier in the same form pass.
        assertTrue(position, position.compareTo("00:04") <= 0);
    }

    @Test
    public void anOldTvAsksForAnUpdateOnce() {
        // A TV reporting version code 14 makes the app show the update message.
        tv.versionCode = 14;
        connect("ann");
        String update = "Please update TV MusicBox app on your android TV";
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> update.equals(message(d))));
        tv.dropConnections();
        // A second username message shows the app reconnected.
        waitFor(() -> java.util.Collections.frequency(tv.received, "username") == 2 && tv.users.containsValue("ann"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Still exactly one update dialog after the reconnect.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> update.equals(message(d))).count());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> update.equals(message(d))).findAny().get())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();

        ShadowDialog.reset();
        connect("ann");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the positive button and a fresh launch, no update dialog shows.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> update.equals(message(d))));
    }

    private static String message(android.app.Dialog dialog) {
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        // null when the dialog has no standard message view.
        return message == null ? null : message.getText().toString();
    }

    private static void assertNear(long expected, long actual, long delta) {
        // Passes when actual is within delta of expected either way, and names both values in the
        // failure text.
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) <= delta);
    }
}
