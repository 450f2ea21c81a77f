/*
 * The start: plays Android's part and no more. It runs the TV stand-in (folders under target/tv)
 * and announces it on the network stand-in, registers the media store stand-in over the folder
 * that -Dmedia.folder names (target/media by default), creates MainActivity in Robolectric as Android would,
 * saves a picture of the screen to target/screen.png and prints the texts on screen.
 * Run it with the README's start command; the default test run leaves it out.
 */
package com.welvenor.tvmusicbox_mobile.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.welvenor.tvmusicbox_mobile.Util.Constant;
import com.welvenor.tvmusicbox_mobile.activity.MainActivity;
import com.welvenor.tvmusicbox_mobile.connectionUtil.NsdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TvServer tv = new TvServer(0, new File("target/tv/songs"), new File("target/tv/images"), 15);
        MediaStoreFolder.register(new File(System.getProperty("media.folder", "target/media")));
        NsdNetwork.announce(Constant.HostServiceName, NsdHelper.SERVICE_TYPE, tv.getPort());
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        List<View> windows = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            windows.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        // the activity's window is the largest: it goes first, the dialogs over it
        windows.sort((a, b) -> b.getWidth() * b.getHeight() - a.getWidth() * a.getHeight());
        View screen = windows.get(0);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        printTexts(screen);
        for (View window : windows.subList(1, windows.size())) {
            // a dialog: the screen dimmed behind it, its content in the middle
            View content = window.findViewById(android.R.id.content);
            canvas.drawColor(0x99000000);
            int save = canvas.save();
            canvas.translate((screen.getWidth() - content.getWidth()) / 2f, (screen.getHeight() - content.getHeight()) / 2f);
            canvas.clipRect(0, 0, content.getWidth(), content.getHeight());
            canvas.drawColor(Color.WHITE);
            content.draw(canvas);
            canvas.restoreToCount(save);
            printTexts(window);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/screen.png");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
