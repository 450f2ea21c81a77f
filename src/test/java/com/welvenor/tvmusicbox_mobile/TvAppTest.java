package com.welvenor.tvmusicbox_mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;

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
        tv = new TvServer(0, folder.newFolder("songs"), folder.newFolder("images"), tvVersion());
    }

    protected int tvVersion() {
        return 15;
    }

    @After
    public void stopTv() throws Exception {
        tv.stop();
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
                && ((android.widget.TextView) activity.findViewById(R.id.playlist_count)) != null
                && ((android.widget.TextView) activity.findViewById(R.id.playlist_count)).length() > 0);
        return activity;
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
