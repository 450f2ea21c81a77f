/*
 * Covers discovery and session handling with the fake NSD network and TV. The connect button stays
 * off until a TV is announced, and each press is checked in turn for a user name, a found TV and
 * granted permissions before the TV sees the user; a later launch shows the saved name locked. A
 * dropped link reconnects behind a reconnect dialog, pausing and resuming the activity leaves and
 * rejoins the TV, and exiting from that dialog needs a confirmation.
 */
package com.welvenor.tvmusicbox_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.welvenor.tvmusicbox_mobile.activity.MainActivity;
import com.welvenor.tvmusicbox_mobile.connectionUtil.NsdHelper;
import com.welvenor.tvmusicbox_mobile.customUI.CustomReconnectDialog;
import com.welvenor.tvmusicbox_mobile.host.NsdNetwork;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding the TV, connecting, and staying connected. */
public class ConnectionTest extends TvAppTest {

    private TextView status() {
        return activity.findViewById(R.id.connectivitySuccess);
    }

    @Test
    public void theTvIsFoundThenLost() {
        start();
        // Disabled until a TV has been announced.
        assertFalse(activity.findViewById(R.id.connectToTv).isEnabled());
        announceTv();
        assertEquals("Connection to TV is available. Please connect to the TV", status().getText().toString());

        NsdNetwork.lose();
        // Losing the TV disables the button again and the status goes back to the connecting text.
        waitFor(() -> !activity.findViewById(R.id.connectToTv).isEnabled());
        assertEquals("Establishing Connection ...", status().getText().toString());
        new NsdHelper(activity).tearDown();
    }

    @Test
    public void connectNeedsANameATvAndThePermission() {
        start();
        activity.findViewById(R.id.connectToTv).performClick();
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.userName)).setText("ann");
        activity.findViewById(R.id.connectToTv).performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        // With a name but no TV found, a dialog shows the welcome_txt string.
        assertEquals(activity.getString(R.string.welcome_txt), ((TextView) error.findViewById(android.R.id.message)).getText().toString());

        announceTv();
        activity.findViewById(R.id.connectToTv).performClick();
        // 102 is the request code of the permission request the connect press makes.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        // granting what was asked for is enough to connect
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.findViewById(R.id.connectToTv).performClick();
        waitFor(() -> tv.users.containsValue("ann"));
        controller.pause().stop().destroy();

        tv.addPlaylist("Party", "bob");
        connect("ann");
        // One playlist gives the singular label 1 Playlist.
        assertEquals("1 Playlist", ((TextView) activity.findViewById(R.id.playlist_count)).getText().toString());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText name = next.findViewById(R.id.userName);
        assertEquals("ann", name.getText().toString());
        // A new launch fills in the stored name ann and locks the field.
        assertFalse(name.isEnabled());
    }

    @Test
    public void aLostConnectionReconnectsAndExitAsksFirst() {
        connect("ann");
        // Counts username messages so far; a reconnect sends one more.
        int usernames = java.util.Collections.frequency(tv.received, "username");
        tv.dropConnections();
        waitFor(() -> java.util.Collections.frequency(tv.received, "username") > usernames);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomReconnectDialog);

        controller.pause();
        // Pausing the activity removes ann from the TV's users, and resuming adds ann back.
        waitFor(() -> tv.users.isEmpty());
        controller.resume();
        waitFor(() -> tv.users.containsValue("ann"));

        NsdNetwork.lose();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomReconnectDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.exitTV).performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The exit button only opens a confirmation; the activity finishes after its positive
        // button.
        assertFalse(activity.isFinishing());
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }
}
