/*
 * Holds the app's shared string keys and permission request codes, plus static helpers used across
 * screens. The helpers cover SharedPreferences access for the username, terms acceptance and
 * version-dialog flag (all in one private "pref" file), Firebase event logging, alert dialogs,
 * keyboard hiding and duration formatting. It also runs a chained spotlight tour: callers fill
 * totalShowcase, then pass the first entry to setShowcase, and each click advances the shared
 * totalShowcaseCount index to show the next entry. The dialog helpers catch every failure, so bad
 * input shows nothing and reports nothing back.
 */
package com.welvenor.tvmusicbox_mobile.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvenor.tvmusicbox_mobile.Model.Showcase;
import com.welvenor.tvmusicbox_mobile.R;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

import java.util.ArrayList;
import java.util.Collection;

public class Constant {

    /**
     * Index into totalShowcase of the step last shown. The click listener raises it before picking
     * the next step. Nothing in this class resets it, so a later tour continues from the old value
     * unless the caller sets it back to 0.
     */
    public static int totalShowcaseCount = 0;
    /**
     * Queue of tour steps, which the listener reads by index. It only ever shows entries after the
     * current count, so the caller must pass entry 0 to setShowcase itself.
     */
    public static ArrayList<Showcase> totalShowcase = new ArrayList<>();

    /**
     * Request codes sent with runtime permission requests; the result callback gets the same
     * number back, so the two values must differ for reads and writes to be told apart.
     */
    public  static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 101;
    public  static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    public static final String START_UPDATING_SEEKBAR= "start_updating_seekbar";
    public static final String STOP_UPDATING_SEEKBAR= "stop_updating_seekbar";

    public static final String FETCH_PLAYLIST = "fetch_playlist";
    public static final String CREATE_PLAYLIST = "create_playlist";
    public static final String GET_ALBUM_ART_DATA = "get_album_art_data";
    public static final String DELETE_PLAYLIST = "delete_playlist";
    public static final String FETCH_SONGLIST = "fetch_songlist";
    public static final String DELETE_SINGLE_SONG_FROM_PLAYLIST = "delete_single_song_from_playlist";
    public static final String PLAY_SONG_PLAYER = "play_song_player";
    public static final String PLAYLIST_JSON = "playlist_json";
    public static final String COMMAND = "command";
    public static final String SONGLIST_JSON = "songlist_json";
    public static final String CONNECTION_TITLE = "Connection Error";
    public static final String ERROR = "error";
    public static final String MESSAGE = "message";
    public static final String CURRENT_SONG_DETAIL = "current_song_detail";


    public static final String HostServiceName= "TvMusicBoxService";
    public static final String CHANGE_PLAYLIST = "change_playlist";
    public static final String ADDSONG_JSON = "addsong_json";
    public static final String PLAY_SONG_JSON = "play_song_json";
    public static final String FORWORD_SONG_JSON = "forword_song_json";
    public static final String BACKWORD_SONG_JSON = "backword_song_json";
    public static final String PAUSE_SONG_JSON = "pause_song_json";
    public static final String SHUFFLE_SONG_JSON = "shuffle_song_json";
    public static final String PLAY_ALL = "play_all";
    public static final String REPEAT_SONG_JSON = "repeat_song_json";
    public static final String USERNAME = "username";
    public static final String MP3SUCCESSMESSAGE = "mp3successmessage";
    public static final String ALLSONG_UPLOADED_SUCCESS = "allsong_uploaded_success";

    public static final String ALBUM_ART_DATA= "album_art_data";


    public static final String VOLUME_ = "volume_";
    public static final String VOLUME_MUTE = "volume_mute";

    public static final String CHANGE_TV_BACKGROUND_GRADIENT = "change_tv_background_gradient";
    public static final String CHANGE_TV_BACKGROUND_IMAGE = "change_tv_background_image";
    public static final String SYNC_TV_BACKGROUND_IMAGES = "sync_tv_background_images";
    public static final String DELETE_TV_BACKGROUND_IMAGE = "delete_tv_background_image";
    public static final String GET_TV_BACKGROUND_IMAGES = "get_tv_background_images";
    public static final String GET_TV_BACKGROUND_IMAGES_THUMBNAILS = "get_tv_background_images_thumbnails";
    public static final String SEND_TV_BACKGROUND_IMAGES = "send_tv_background_images";

    public static final String UPDATE_SEEKBAR = "update_seekbar";

    /**
     * Preference file name and the keys inside it. USER_NAME holds the same text as the public
     * USERNAME above, but it is a separate field used only by the preference helpers.
     */
    private static final String MY_PREF = "pref";
    private static final String USER_NAME  = "username";
    private static final String VERSION_DIFF  = "version_diff_check";

    public static final String DELETE_USERNAME  = "delete_username";

    /**
     * Process-wide values kept only in static memory, unlike the preference values, so they return
     * to these defaults whenever the process restarts; VERSION_CODE starts at 0.
     */
    public static boolean IS_USERNAME_CONNECTED_BEFORE = false;

    public static String VERSION_NAME = "";
    public static long VERSION_CODE;


    /**
     * Firebase log event
     */
    public static void sendAnalyticsData(FirebaseAnalytics mFirebaseAnalytics, String screenName, String event, String action) {
        // Logs one event named by event with exactly two string parameters, "Screen_Name" and
        // "Action". The parameter names are fixed here, so every call reports under the same keys;
        // a null analytics instance throws.
        Bundle params = new Bundle();
        params.putString("Screen_Name", screenName);
        params.putString("Action", action);
        mFirebaseAnalytics.logEvent(event, params);
    }


    //    Set Username
    public static void setUesrName(Context context, String username) {
        // All getters and setters here share the same private "pref" file. apply() updates the
        // in-memory values at once and writes to disk in the background, so a getUserName call
        // straight after already sees the new name.
        SharedPreferences preferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_NAME, username);
        editor.apply();
    }

    //    Get Username
    public static String getUserName(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no name has been saved yet.
        return preferences.getString(USER_NAME, "");
    }

    //    Get Boolean Terms Conditions Accepted
    public static boolean checkTermsConditions(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        // False until setTermsConditions has run once; nothing in this class sets it back to
        // false.
        return preferences.getBoolean("isTermsConditions", false);
    }

    //    Set Boolean Terms Conditions Accepted
    public static void setTermsConditions(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isTermsConditions", true);
        editor.apply();
    }


    /*ShowCase*/

    private static SpotlightView spotlightView;

    public static void setShowcase(final Activity activity, final Showcase showcase) {

        // Builds and shows the spotlight at once, replacing the one kept in spotlightView. Clicks
        // do not pass through to the target, and a touch or back press dismisses it. The heading
        // and the connecting line take the showcase's own colour, while the subheading is always
        // white.
        spotlightView = new SpotlightView.Builder(activity)
                .introAnimationDuration(400)
                .enableRevealAnimation(true)
                .performClick(false)
                .fadeinTextDuration(400)
                .headingTvColor(showcase.getColor())
                .headingTvSize(22)
                .headingTvText(showcase.getTitle())
                .subHeadingTvColor(activity.getResources().getColor(R.color.white))
                .subHeadingTvSize(16)
                .subHeadingTvText(showcase.getDescription())
                .maskColor(activity.getResources().getColor(R.color.showcase_mask_color))
                .target(showcase.getView())
                .lineAnimDuration(400)
                .lineAndArcColor(showcase.getColor())
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .usageId(showcase.getViewID())
                .show();

        // Chain to the next queued showcase once the current one is clicked
        spotlightView.setListener(new SpotlightListener() {
            @Override
            public void onUserClicked(String s) {
                // Advance first, then check the bound. With three queued showcases and the count
                // at 2, a click makes it 3; 3 is not less than size 3, so the tour ends.
                totalShowcaseCount++;
                if (totalShowcase.size() > totalShowcaseCount) {
                    Showcase nextShowcase = totalShowcase.get(totalShowcaseCount);
                    setShowcase(activity, nextShowcase);
                }
            }
        });
    }

    /**
     * True for null or the empty string. A string of only spaces counts as not blank.
     */
    private static boolean isNullOrBlank(String param) {
        if (param == null) {
            return true;
        } else if (param.equals("")) {
            return true;
        } else if (param.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Order matters: a String goes to the string overload first, and only then is null caught. An
     * empty Collection counts as blank, while any other object, such as a click listener, is never
     * blank.
     */
    private static boolean isNullOrBlank(Object param) {
        if (param instanceof String) {
            return Constant.isNullOrBlank((String) param);
        } else if (param == null) {
            return true;
        } else if (param instanceof Collection) {
            return ((Collection) param).isEmpty();
        } else {
            return false;
        }
    }

    /**
     * Shows a two-button dialog with labels chosen by the caller. A blank title or message, or a
     * null activity, throws inside the try and the catch drops it, so the call returns without
     * showing anything.
     */
    public static void displayDialog(Activity activity, String title, String message, String okBtn, String cancelBtn, final DialogInterface.OnClickListener cancel, final DialogInterface.OnClickListener ok, Boolean outside) {
        String defaultOkMsg = "OK";
        String defaultCancelMsg = "CANCEL";
        try {
            if (Constant.isNullOrBlank(title) || Constant.isNullOrBlank(message) || Constant.isNullOrBlank(activity)) {
                throw new Exception();
            } else {

                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                // Touches outside never cancel, and outside only decides whether the back key
                // does. A null outside fails on unboxing, and the catch swallows that like any
                // other bad input.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(outside);

                // Blank or null labels fall back to the defaults: okBtn "" shows "OK", and
                // cancelBtn null shows "CANCEL".
                okBtn = Constant.isNullOrBlank(okBtn) ? defaultOkMsg : okBtn;
                cancelBtn = Constant.isNullOrBlank(cancelBtn) ? defaultCancelMsg : cancelBtn;
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, okBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the caller's listener runs, so the
                        // listener always sees it closed. A null listener leaves the click as a
                        // plain dismiss.
                        dialog.dismiss();
                        if (!Constant.isNullOrBlank(ok)) {
                            ok.onClick(dialog, which);
                        }
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!Constant.isNullOrBlank(cancel)) {
                            cancel.onClick(dialog, which);
                        }
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as the labelled version, but it accepts any Context and always uses the "OK" and
     * "CANCEL" labels.
     */
    public static void displayDialog(Context activity, String title, String message, final DialogInterface.OnClickListener cancel, final DialogInterface.OnClickListener ok, Boolean outside) {
        String okBtnMsg = "OK";
        String cancelBtnMsg = "CANCEL";
        try {
            if (Constant.isNullOrBlank(title) || Constant.isNullOrBlank(message) || Constant.isNullOrBlank(activity)) {
                throw new Exception();
            } else {
                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(outside);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, okBtnMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!Constant.isNullOrBlank(ok)) {
                            ok.onClick(dialog, which);
                        }
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelBtnMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!Constant.isNullOrBlank(cancel)) {
                            cancel.onClick(dialog, which);
                        }
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Single-button form: only the positive "OK" button is added, so with outside false the dialog
     * closes only when that button is pressed.
     */
    public static void displayDialog(Activity activity, String title, String message, final DialogInterface.OnClickListener ok, Boolean outside) {
        String okBtnMsg = "OK";
        try {
            if (Constant.isNullOrBlank(title) || Constant.isNullOrBlank(message) || Constant.isNullOrBlank(activity)) {
                throw new Exception();
            } else {
                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(outside);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, okBtnMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!Constant.isNullOrBlank(ok)) {
                            ok.onClick(dialog, which);
                        }
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds by integer division. Seconds are always
     * padded to two digits, but minutes are replaced only when exactly 0, and then by "00". So
     * 45000 gives "00:45" and 125000 gives "2:05". The hour part appears only when a full hour is
     * present, so 3725000 gives "1:2:05".
     */
    public static String convertDuration(long duration) {
        long minutes, seconds, hours;
        String result;
        try {
            hours = duration / 3600000;
            minutes = (duration - hours * 3600000) / 60000;
            String m = String.valueOf(minutes);
            if (m.equals("0")) {
                m = "00";
            }
            seconds = (duration - (hours * 3600000) - (minutes * 60000)) / 1000;
            String s = String.valueOf(seconds);
            if (s.length() < 2) {
                s = "0" + s;
            }

            if (hours > 0) {
                result = "" + hours + ":" + m + ":" + s;
            } else {
                result = "" + m + ":" + s;
            }

            return result;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Common Alert Dialog
     */
    public static void showAlertDialog(final Activity activity, String title, String message, String positiveText, boolean negativeText, DialogInterface.OnClickListener onClickListener) {

        // Uses the support-library dialog with the app's dialog style. It cannot be cancelled by
        // the back key, so it closes only through a button. The optional "Cancel" button has a
        // null listener, so pressing it just dismisses the dialog.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onClickListener);
        if (negativeText) {
            builder.setNegativeButton("Cancel", null);
        }
        builder.show();
    }



    /**
     * Close Keyboard
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Only the focused view carries the window token that the input method needs; when no view
        // has focus, nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    //    Set Version Diff Dialog Shown
    public static  void setVersionDiffDialog(Context context) {
        // Records that the version-difference dialog has been shown, so checkVersionDiffDialog
        // returns true from then on; nothing here clears it.
        SharedPreferences preferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(VERSION_DIFF, true);
        editor.apply();
    }

    //    Get Version Diff Dialog Shown
    public static Boolean checkVersionDiffDialog(Context activity) {
        // Returns a boxed Boolean that stays false until setVersionDiffDialog has run.
        SharedPreferences preferences = activity.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        return preferences.getBoolean(VERSION_DIFF, false);
    }

}
