/*
 * Lets the user pick a new TV background in three ways: an image already on the TV, one of a grid
 * of generated two-colour gradients, or a picture from the device gallery that is then uploaded.
 * Every action is forwarded to the hosting MainActivity. The TV image list comes back later
 * through setImageList, which fills in locally cached thumbnail paths and asks the activity for
 * any that are missing. Three card headers expand and collapse their sections so that only one
 * list is open at a time. Picking from the gallery may first need a runtime storage-permission
 * request; the picker result is then resolved to a file path and handed to the activity for
 * upload.
 */
package com.welvenor.tvmusicbox_mobile.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvenor.tvmusicbox_mobile.Model.SystemDefaultImages;
import com.welvenor.tvmusicbox_mobile.Model.TvImages;
import com.welvenor.tvmusicbox_mobile.R;
import com.welvenor.tvmusicbox_mobile.Util.Constant;
import com.welvenor.tvmusicbox_mobile.activity.MainActivity;
import com.welvenor.tvmusicbox_mobile.adapters.SystemDefaultImagesAdapter;
import com.welvenor.tvmusicbox_mobile.adapters.TVImagesAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

/**
 * Handles clicks for the three section cards and the back button itself; item clicks inside the
 * two grids are handled by listeners set on their adapters.
 */
public class BackgroundChangeFragment extends Fragment implements View.OnClickListener{

    /**
     * Host activity, cast in onCreate; every click and list request goes through it, so the
     * fragment must be attached to a MainActivity.
     */
    MainActivity activity;
    /**
     * Images reported by the TV; setImageList refills this same list in place, and the item click
     * handlers look entries up in it by adapter position.
     */
    ArrayList<TvImages> tvImagesArrayList = new ArrayList<>();
    /**
     * Gradient presets, rebuilt each time the view is created by setSystemBackgroundDummuyData.
     */
    ArrayList<SystemDefaultImages> systemDefaultImagesArrayList = new ArrayList<>();
    /**
     * Request code that ties the gallery picker intent to the check in onActivityResult.
     */
    private final int SELECT_IMAGE = 112;

    RecyclerView tv_background_image_recyclerview;
    RecyclerView system_default_image_recyclerview;

    /**
     * Creates the fragment with an empty arguments bundle; no arguments are read anywhere here.
     */
    public static BackgroundChangeFragment newInstance() {
        BackgroundChangeFragment fragment = new BackgroundChangeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public BackgroundChangeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.background_change_fragment, container, false);
        view.findViewById(R.id.tv_background_cardview).setOnClickListener(this);
        view.findViewById(R.id.system_default_cardview).setOnClickListener(this);
        view.findViewById(R.id.select_image_from_gallery_cardview).setOnClickListener(this);
        view.findViewById(R.id.back_btn).setOnClickListener(this);

        tv_background_image_recyclerview = view.findViewById(R.id.tv_background_image_recyclerview);
        // Only asks the activity for the list; the entries arrive later through setImageList, so
        // the grid starts with whatever the list currently holds.
        getTvImagesList();
        TVImagesAdapter adapter = new TVImagesAdapter(tvImagesArrayList);
        tv_background_image_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        tv_background_image_recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListner(new TVImagesAdapter.onItemClickListner() {
            @Override
            public void onItemClicked(View view, int position) {
                // A tap sets the tapped image as the TV background by its name, then logs the
                // action.
                activity.changeTVBackground(tvImagesArrayList.get(position).getImageName());
                Constant.sendAnalyticsData(activity.mFirebaseAnalytics, "TV Background Change Fragment", "Background_Image", "Set");

            }

            @Override
            public void onItemLongClicked(View view, final int position) {
                // A long press asks for confirmation before deleting. The first listener logs the
                // action and asks the activity to delete the image by name; the second only closes
                // the dialog. The position is final so the dialog callback can capture it.
                Constant.displayDialog(getActivity(), "Delete Background Image", "Are you sure you want to delete Background Image from TV ?", "No", "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Constant.sendAnalyticsData(activity.mFirebaseAnalytics, "TV Background Change Fragment", "Background_Image", "Delete");

                        // The name is read when the user confirms, so it reflects the list as it
                        // is then, not as it was when the long press began.
                        String imageName = tvImagesArrayList.get(position).getImageName();
                        activity.deleteBackgroundImage(imageName);

                        dialogInterface.dismiss();

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                }, false);
            }
        });

        system_default_image_recyclerview  = view.findViewById(R.id.system_default_recyclerview);
        system_default_image_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The presets are built before the adapter is created, so the adapter starts with all of
        // them.
        setSystemBackgroundDummuyData();
        SystemDefaultImagesAdapter gradientAdapter = new SystemDefaultImagesAdapter(systemDefaultImagesArrayList);
        system_default_image_recyclerview.setAdapter(gradientAdapter);
        gradientAdapter.setOnItemClickListner(new SystemDefaultImagesAdapter.onItemClickListner() {
            @Override
            public void onItemClicked(View view, int position) {
                Constant.sendAnalyticsData(activity.mFirebaseAnalytics, "TV Background Change Fragment", "Background_Gradient", "Set");
                // Sends the preset's orientation plus start and end colours, which are ints
                // already parsed by Color.parseColor.
                activity.changeTVBackgroundGradient(systemDefaultImagesArrayList.get(position).getOrientation(),systemDefaultImagesArrayList.get(position).getStartColor(), systemDefaultImagesArrayList.get(position).getEndColor());

            }
        });

        return view;
    }

    /**
     * The reply is not returned here; the activity delivers it through setImageList.
     */
    public void getTvImagesList() {
        activity.getTVImageList();
    }

    /**
     * Clears and refills so the field keeps the same list object, then matches the new entries
     * against local thumbnail files.
     */
    public void setImageList(ArrayList<TvImages> arrayList){
        tvImagesArrayList.clear();
        tvImagesArrayList.addAll(arrayList);
        checkThumbnails();
    }

    /**
     * Matches each TV image name, ignoring case, against image files cached in the app's
     * TvMusicBox folder. A match stores the file's absolute path on the entry. Every unmatched
     * name goes into a JSON array that is sent to the activity in one getThumbnails request. For
     * example, TV images a.jpg and b.png with only A.JPG on disk give a.jpg a path and request
     * ["b.png"]. An exception skips the rest of the pass, grid refresh included.
     */
    public void checkThumbnails(){
        try {
            JSONArray array = new JSONArray();

            File folder = new File(activity.getFilesDir() + File.separator + "/TvMusicBox");

            // The folder is created on first use so that listFiles has a directory to read.
            if(!folder.exists()){
                folder.mkdir();
            }
            // Only names ending in jpg, jpeg or png, written all in lower case or all in upper
            // case, count as thumbnails.
            File[] listOfFiles = folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String s) {
                    return (s.endsWith(".jpg") || s.endsWith(".JPG") || s.endsWith(".jpeg") || s.endsWith(".JPEG") || s.endsWith(".png") || s.endsWith(".PNG"));

                }
            });

            if(listOfFiles.length > 0){
                // For each TV image, the inner loop stops at the first file whose name matches.
                for (int index = 0; index < tvImagesArrayList.size(); index++) {
                    boolean isThumbnailExist = false;

                    for (File file : listOfFiles) {

                        TvImages model = tvImagesArrayList.get(index);
                        if (file.getName().equalsIgnoreCase(model.getImageName())) {
                            isThumbnailExist = true;
                            tvImagesArrayList.get(index).setImagePath(file.getAbsolutePath());
                            break;
                        }
                    }
                    // thumbnails not stored locally yet are requested from the TV
                    if (!isThumbnailExist) {
                        array.put(tvImagesArrayList.get(index).getImageName());
                    }
                }
            }else {
                // When no images are cached at all, every TV image name is requested.
                for (TvImages model : tvImagesArrayList) {
                    array.put(model.getImageName());
                }
            }

            // An empty array means every thumbnail is already cached, so no request is made.
            if (array.length() > 0) {
                activity.getThumbnails(array);

            }

            // The refresh is posted to the UI thread so that this method can be called from a
            // background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_background_image_recyclerview.getAdapter().notifyDataSetChanged();

                }
            });


        }catch (Exception ex){}

    }

    /**
     * Builds 49 presets. Each of the seven start/end colour pairs, taken from the same index in
     * the two arrays, is repeated with orientation values 0 to 6. Both arrays must stay the same
     * length, because endColors is indexed up to the length of startColors.
     */
    private void setSystemBackgroundDummuyData(){
        systemDefaultImagesArrayList.clear();
        String[] startColors = {"#ff54ff", "#ACC7DF", "#F8B9BF", "#0A6984", "#105691", "#433A89", "#AFB9A1"};
        String[] endColors = {"#000000", "#E9D7B3", "#A1C3F9", "#D3D89E", "#A1F5FF", "#E6B08C", "#1B2E34"};

        for(int index = 0; index < startColors.length; index ++){
            // Seven orientation values, 0 through 6, for each colour pair; the activity receives
            // the raw int.
            for (int i = 0; i< 7; i++){
                SystemDefaultImages systemDefaultImages = new SystemDefaultImages();
                systemDefaultImages.setStartColor(Color.parseColor(startColors[index]));
                systemDefaultImages.setEndColor(Color.parseColor(endColors[index]));
                systemDefaultImages.setOrientation(i);
                systemDefaultImagesArrayList.add(systemDefaultImages);
            }

        }

    }

    @Override
    public void onClick(View view) {
        // Each section card either expands its own list and hides the cards that don't belong to
        // it, or collapses its list and shows all three cards again.
        switch (view.getId()){
            case R.id.tv_background_cardview:
                try {
                    Constant.sendAnalyticsData(activity.mFirebaseAnalytics, "TV Background Change Fragment", "Background_Image", "Show");

                    // Clicks the toggle inside the tapped card so that the toggle's state flips
                    // along with the section.
                    view.findViewById(R.id.tv_background_item_toggle).performClick();

                    View recyclerView = getView().findViewById(R.id.tv_background_image_recyclerview_layout);
                    // isShown is true only when the view and all of its ancestors are visible; it
                    // decides whether this tap collapses or expands the section.
                    if(recyclerView.isShown()){
                        recyclerView.setVisibility(View.GONE);
                        getView().findViewById(R.id.tv_background_cardview).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.system_default_cardview).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.select_image_from_gallery_cardview).setVisibility(View.VISIBLE);
                    }else {
                        recyclerView.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.tv_background_cardview).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.system_default_cardview).setVisibility(View.GONE);
                        getView().findViewById(R.id.select_image_from_gallery_cardview).setVisibility(View.GONE);
                    }

                    // If the gradient list was open, its toggle is clicked and the list hidden, so
                    // the two sections are never expanded together.
                    if(getView().findViewById(R.id.system_default_recyclerview).isShown()){
                        getView().findViewById(R.id.system_default_toggle).performClick();
                        getView().findViewById(R.id.system_default_recyclerview).setVisibility(View.GONE);
                    }
                }catch (Exception ex){}
                break;

            case R.id.system_default_cardview:
                try {
                    Constant.sendAnalyticsData(activity.mFirebaseAnalytics, "TV Background Change Fragment", "Background_Gradient", "Show");
                    // Same pattern as the TV images card, mirrored for the gradient section.
                    view.findViewById(R.id.system_default_toggle).performClick();
                    View system_default_image_recyclerview = getView().findViewById(R.id.system_default_recyclerview);
                    if(system_default_image_recyclerview.isShown()){
                        system_default_image_recyclerview.setVisibility(View.GONE);
                        getView().findViewById(R.id.tv_background_cardview).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.system_default_cardview).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.select_image_from_gallery_cardview).setVisibility(View.VISIBLE);
                    }else {
                        system_default_image_recyclerview.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.tv_background_cardview).setVisibility(View.GONE);
                        getView().findViewById(R.id.system_default_cardview).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.select_image_from_gallery_cardview).setVisibility(View.GONE);
                    }

                    // Closes the TV images section, together with its toggle, if it was open.
                    if(getView().findViewById(R.id.tv_background_image_recyclerview_layout).isShown()){
                        getView().findViewById(R.id.tv_background_item_toggle).performClick();
                        getView().findViewById(R.id.tv_background_image_recyclerview_layout).setVisibility(View.GONE);
                    }
                }catch (Exception ex){}
                break;

            case R.id.select_image_from_gallery_cardview:
                Constant.sendAnalyticsData(activity.mFirebaseAnalytics, "TV Background Change Fragment", "Background_Image", "Select from device");

                // Above API level 21, both sections are collapsed first and storage permission is
                // checked. When checkPermission has to ask, the picker is opened later from
                // onRequestPermissionsResult instead of here.
                if(Build.VERSION.SDK_INT > 21) {
                    View recyclerView = getView().findViewById(R.id.tv_background_image_recyclerview_layout);
                    if(recyclerView.isShown()){
                        recyclerView.setVisibility(View.GONE);
                        getView().findViewById(R.id.tv_background_item_toggle).performClick();
                    }

                    View system_default_image_recyclerview = getView().findViewById(R.id.system_default_recyclerview);
                    if(system_default_image_recyclerview.isShown()){
                        system_default_image_recyclerview.setVisibility(View.GONE);
                        getView().findViewById(R.id.system_default_toggle).performClick();
                    }

                    if (checkPermission()) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
                    }
                } else {
                    // At API level 21 and below, the picker opens directly without a runtime
                    // check.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
                }
                break;

            case R.id.back_btn:
                // Back is handed to the activity's own back handling.
                activity.onBackPressed();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {

            String filename = getFilePath(intent);

            // Both upload counters are set to 1 for this single-image upload before the upload
            // starts.
            activity.totalFileUploadingCount = 1;
            activity.singleFileUploadingCount = 1;

            activity.uploadBackgroundImage(filename);

            Constant.sendAnalyticsData(activity.mFirebaseAnalytics, "TV Background Change Fragment", "Background_Image", "Sync");

        }
    }

    /**
     * Resolves the picked URI to a path. The MediaStore DATA column is tried first, then the URI's
     * own path, and an empty string is returned when both are null. If an exception is thrown
     * before that, for example on a null URI, null is returned instead.
     */
    private String getFilePath(Intent intent) {

        Uri _uri = intent.getData();
        String filePath = null;
        try {
            String uriPath = _uri.getPath();
            String mediaStorePath = getPath(_uri);
            if (mediaStorePath != null) {
                filePath = mediaStorePath;
            } else if (uriPath != null){
                filePath = uriPath;
            }

            if (filePath == null) {
                filePath = "";
            }

        } catch (Exception e) {
        }

        return filePath;

    }

    /**
     * Queries the MediaStore DATA column for the URI and reads it from the first row; it returns
     * null only when the query gives no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    /**
     * Returns true only when read and write storage are both granted. Otherwise it requests just
     * the missing ones under code 200 and returns false, leaving the picker to
     * onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        int permissionStorageRead = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);

        int permissionStorageWrite = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionStorageRead != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(READ_EXTERNAL_STORAGE);
        }
        if (permissionStorageWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(WRITE_EXTERNAL_STORAGE);
        }
        if (listPermissionsNeeded.size() > 0) {

            // Code 200 must match the check in onRequestPermissionsResult.
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 200);

            return false;

        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Walks the results in order. The first denial shows a dialog and breaks the loop, so no
        // later result is checked. For example, granted then denied shows the dialog; denied then
        // granted also shows the dialog and never opens the picker.
        if (requestCode == 200) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {

                    boolean isPermit = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    // The picker opens once, when the last result is granted too.
                    if (isPermit) {
                        if (i == grantResults.length - 1)
                            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
                    } else {

                        // While Android still allows a rationale, the user can be asked again: Ok
                        // re-runs checkPermission, which requests the missing permissions once
                        // more.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), READ_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), WRITE_EXTERNAL_STORAGE)) {
                            showDialogOK(getActivity().getResources().getString(R.string.permission_required),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            switch (which) {

                                                case DialogInterface.BUTTON_POSITIVE:

                                                    checkPermission();

                                                    break;

                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;

                                            }

                                        }
                                    });
                            // Only the first denial shows a dialog.
                            break;
                        } else {
                            // permission permanently denied: point the user to the app settings
                            showDialogOK(getActivity().getResources().getString(R.string.permission_required) + "\n\n" + getActivity().getResources().getString(R.string.permission_enable),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {

                                                case DialogInterface.BUTTON_POSITIVE:

                                                    // Opens this app's system details page, where the
                                                    // permissions can be granted by hand.
                                                    Intent intent = new Intent();
                                                    intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                                    intent.setData(uri);
                                                    getActivity().startActivity(intent);
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;

                                            }
                                        }
                                    });
                            break;
                        }
                    }

                }
            }
        }

        // Passed on to the base class for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Shows a message with Ok and Cancel buttons that share one listener, which tells them apart
     * by the button code it receives.
     */
    private void showDialogOK(String s, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(getActivity()).setMessage(s).setPositiveButton("Ok", onClickListener).setNegativeButton("Cancel", onClickListener).create().show();

    }

}
