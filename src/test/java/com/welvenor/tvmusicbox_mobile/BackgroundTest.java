/*
 * Walks the background screen's three cards against the fake TV. The TV-images card lists the TV's
 * two images and caches their thumbnails under filesDir/TvMusicBox; a row click selects an image,
 * while a long press plus the dialog's negative button deletes one, until the empty message
 * appears. The gradient card lists 49 choices and sends one's colours and orientation. The gallery
 * card asks for storage permission before a pick, and the picked photo is then uploaded and
 * listed.
 */
package com.welvenor.tvmusicbox_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.welvenor.tvmusicbox_mobile.fragments.BackgroundChangeFragment;
import com.welvenor.tvmusicbox_mobile.host.MediaStoreFolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The TV's background, from its images, a gradient, or an image from the phone's gallery. */
public class BackgroundTest extends TvAppTest {

    /**
     * Writes a black 640x360 image in the given ImageIO format, jpg or png here, and returns its
     * file.
     */
    private static File image(File folder, String name, String format) throws Exception {
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    private RecyclerView.Adapter<?> tvImages() {
        return ((RecyclerView) activity.findViewById(R.id.tv_background_image_recyclerview)).getAdapter();
    }

    /**
     * Reads the first TextView inside the image list, which is where the empty message shows;
     * returns an empty string when there is none.
     */
    private String shownText() {
        android.widget.TextView empty = find(activity.findViewById(R.id.tv_background_image_recyclerview), android.widget.TextView.class);
        return empty == null ? "" : empty.getText().toString();
    }

    /**
     * Waits for the row's holder first, since findViewHolderForAdapterPosition returns null until
     * the row is laid out.
     */
    private void deleteImage(int position) {
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.tv_background_image_recyclerview)).findViewHolderForAdapterPosition(position) != null);
        ((RecyclerView) activity.findViewById(R.id.tv_background_image_recyclerview)).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.item_main_layout).performLongClick();
        // In this dialog the negative button is the one that deletes.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void theTvBackgroundIsChosenDeletedAndUploaded() throws Exception {
        image(tv.getImageFolder(), "beach.jpg", "jpg");
        image(tv.getImageFolder(), "hills.png", "png");
        File media = folder.newFolder("media");
        File photo = image(media, "photo.jpg", "jpg");
        MediaStoreFolder.register(media);
        connect("ann");
        activity.findViewById(R.id.menu_btn).performClick();
        clickMenuItem("Change Background");
        waitFor(() -> fragment() instanceof BackgroundChangeFragment);

        activity.findViewById(R.id.tv_background_cardview).performClick();
        File thumbnails = new File(activity.getFilesDir(), "TvMusicBox");
        // Each thumbnail is saved under the TV's own file name.
        waitFor(() -> tvImages().getItemCount() == 2 && new File(thumbnails, "beach.jpg").isFile() && new File(thumbnails, "hills.png").isFile());
        assertTrue(activity.findViewById(R.id.tv_background_image_recyclerview).isShown());
        waitForReconnect(2);

        clickRow(R.id.tv_background_image_recyclerview, 0, R.id.item_main_layout);
        // Row 0 is beach.jpg, so its click makes that the TV's selected image.
        waitFor(() -> tv.selectedImage.equals("beach.jpg"));
        deleteImage(1);
        // Deleting row 1 removes hills.png from the TV's folder, not just from the list.
        waitFor(() -> tvImages().getItemCount() == 1 && !new File(tv.getImageFolder(), "hills.png").exists());
        deleteImage(0);
        waitFor(() -> shownText().startsWith("Images Not Found"));

        activity.findViewById(R.id.system_default_cardview).performClick();
        assertTrue(activity.findViewById(R.id.system_default_recyclerview).isShown());
        assertTrue(!activity.findViewById(R.id.tv_background_image_recyclerview).isShown());
        assertEquals(49, ((RecyclerView) activity.findViewById(R.id.system_default_recyclerview)).getAdapter().getItemCount());
        ((RecyclerView) activity.findViewById(R.id.system_default_recyclerview)).scrollToPosition(10);
        clickRow(R.id.system_default_recyclerview, 10, R.id.item_main_layout);
        waitFor(() -> tv.gradient != null);
        // Row 10 reaches the TV as start colour, end colour and orientation index: #ACC7DF,
        // #E9D7B3, 3.
        assertArrayEquals(new int[]{Color.parseColor("#ACC7DF"), Color.parseColor("#E9D7B3"), 3}, tv.gradient);
        activity.findViewById(R.id.system_default_cardview).performClick();

        // Storage permissions are denied first, so the gallery card must request them before any
        // pick.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.select_image_from_gallery_cardview).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Both results are 0, PackageManager.PERMISSION_GRANTED, which lets the gallery pick
        // start.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Only one picker is started after the grant.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        long id;
        // Only the media folder is registered, so the first image row is photo.jpg.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            row.moveToFirst();
            id = row.getLong(0);
        }
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id))));
        File uploaded = new File(tv.getImageFolder(), "photo.jpg");
        // Waiting on the full length keeps the byte comparison from reading a partly written
        // upload.
        waitFor(() -> uploaded.isFile() && uploaded.length() == photo.length());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploaded.toPath()));
        activity.findViewById(R.id.tv_background_cardview).performClick();
        // Reopening the TV card lists the uploaded photo with its own thumbnail.
        waitFor(() -> tvImages().getItemCount() == 1 && !shownText().startsWith("Images Not Found") && new File(thumbnails, "photo.jpg").isFile());
    }
}
