/*
 * Checks at runtime whether the app may read external storage and asks for it if not. On Android
 * 6.0 (API 23) and later, checkPermission reports whether the permission is granted. When it is
 * missing, checkPermission either shows an explaining dialog whose Yes button sends the request,
 * or sends the request straight away. Below API 23 it always reports true. requestPermissions
 * sends the same request with no check, and both paths cast the stored context to Activity, so the
 * object must be built with an Activity.
 */
package com.welvenor.tvmusicbox_mobile.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

public class Permissions {

    Context mContext;

    public Permissions(Context context) {
        mContext = context;
    }

    /**
     * The single permission asked for, passed as the array that both request calls use.
     */
    String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * if version of android device is greater then api 22 then ask for Read external storage permission
     *
     * @return true if permission granted else false
     */
    public boolean checkPermission() {
        // Below API 23 permissions are granted at install time, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // True when the user has refused before without choosing not to be asked again, so
                // an explanation is shown before asking.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setTitle("Permission necessary");
                    dialogBuilder.setMessage("Read External Storage permission is necessary to play songs!!!");
                    dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is sent only if the user taps Yes; cancelling the dialog
                            // sends nothing.
                            ActivityCompat.requestPermissions((Activity) mContext, Permissions.this.permission, Constant.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) mContext, permission, Constant.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                // False means a request may now be pending. Its outcome arrives in the activity's
                // permission callback with that request code.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public void requestPermissions() {
        ActivityCompat.requestPermissions((Activity) mContext, permission, Constant.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
    }
}
