package com.welvenor.tvmusicbox_mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvenor.tvmusicbox_mobile.Util.Constant;
import com.welvenor.tvmusicbox_mobile.activity.MainActivity;
import com.welvenor.tvmusicbox_mobile.connectionUtil.NsdHelper;
import com.welvenor.tvmusicbox_mobile.host.NsdNetwork;
import com.welvenor.tvmusicbox_mobile.host.TvServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app against the TV stand-in, found through the network stand-in, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class TvAppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected TvServer tv;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startTv() throws Exception {
        Constant.setTermsConditions(RuntimeEnvironment.getApplication());
        Constant.IS_USERNAME_CONNECTED_BEFORE = false;
        NsdNetwork.reset();
        tv = new TvServer(0, folder.newFolder("songs"), folder.newFolder("images"), 15);
    }

    @After
    public void stopTv() throws Exception {
        tv.stop();
        // the app reconnects by itself, and shows its dialog a second later: let that happen here,
        // not in the next test
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected void announceTv() {
        NsdNetwork.announce(Constant.HostServiceName, NsdHelper.SERVICE_TYPE, tv.getPort());
        waitFor(() -> activity.findViewById(R.id.connectToTv).isEnabled());
    }

    /** Starts the app, finds the TV, gives the storage permission and connects as the given user. */
    protected MainActivity connect(String user) {
        start();
        announceTv();
        ((EditText) activity.findViewById(R.id.userName)).setText(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.connectToTv).performClick();
        waitFor(() -> tv.users.containsValue(user) && !activity.findViewById(R.id.connect_to_tv_activityRL).isShown()
                && text(R.id.playlist_count) != null && text(R.id.playlist_count).length() > 0);
        return activity;
    }

    protected Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.FragmentContainer);
    }

    protected TextView text(int id) {
        return activity.findViewById(id);
    }

    /** Taps a view of a list's row, or the row itself when viewId is 0. */
    protected void clickRow(int listId, int position, int viewId) {
        waitFor(() -> ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position) != null);
        View row = ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    /** Swipes a list's row to the left with the finger, as a user would. */
    protected void swipeLeft(int listId, int position) {
        waitFor(() -> ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position) != null);
        RecyclerView list = activity.findViewById(listId);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 5;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x - step * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 0, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Picks an item of the popup menu or choice dialog now showing. */
    protected void clickMenuItem(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            ListView list = find(WindowManagerGlobal.getInstance().getRootView(name), ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i).toString().equals(title)) {
                    list.performItemClick(list.getChildAt(i), i, i);
                    return;
                }
            }
        }
        fail("no menu item " + title);
    }

    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a button of the dialog now showing and lets its listener run. */
    protected static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The TV closes the connection after a picture: waits until the app is connected again and has the TV's answer. */
    protected void waitForReconnect(int connections) throws InterruptedException {
        waitFor(() -> java.util.Collections.frequency(tv.received, "username") == connections && !tv.users.isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the app's socket work runs on its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }
}
