/*
 * Checks the spotlight hint tours: the playlist screen shows two hints in turn, the song list two
 * more, and going back shows none. dismissHint reads the hint's first TextView as its heading,
 * then taps the overlay with a down and an up at (10, 10) to close it, so each call moves the tour
 * one step.
 */
package com.welvenor.tvmusicbox_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welvenor.tvmusicbox_mobile.fragments.PlaylistFragment;
import com.welvenor.tvmusicbox_mobile.fragments.SongListFragment;
import com.wooplr.spotlight.SpotlightView;

import org.junit.Test;

/** Each screen starts its hint tour on the first visit, and each hint shows once. */
public class HintsTest extends TvAppTest {

    private SpotlightView hint() {
        return find(activity.findViewById(android.R.id.content), SpotlightView.class);
    }

    private String dismissHint() {
        SpotlightView hint = hint();
        // Read before the tap, since the hint is gone from the view tree once dismissed.
        String heading = find(hint, TextView.class).getText().toString();
        long time = SystemClock.uptimeMillis();
        hint.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        return heading;
    }

    @Test
    public void hintsShowInTurnAndOnlyOnce() {
        tv.addPlaylist("Party", "bob");
        connect("ann");
        assertEquals("Create Playlist", dismissHint());
        assertEquals("Change Background", dismissHint());
        assertNull(hint());

        clickRow(R.id.tvplaylistRV, 0, 0);
        waitFor(() -> fragment() instanceof SongListFragment);
        assertEquals("Open Add Songs Screen", dismissHint());
        assertEquals("Change Playlist Name", dismissHint());

        activity.findViewById(R.id.back_btn).performClick();
        waitFor(() -> fragment() instanceof PlaylistFragment);
        // Hints already shown stay gone when the playlist screen comes back.
        assertNull(hint());
    }
}
