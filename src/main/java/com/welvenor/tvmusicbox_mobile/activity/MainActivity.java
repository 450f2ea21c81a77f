/*
 * Runs the phone side of a music player whose playback happens on a TV. It finds the TV through
 * NsdHelper, opens a socket through ClientSocketConnection, and sends JSON messages whose
 * "command" field selects playlist, song, playback, volume or TV background actions. Replies
 * arrive in OnDataInputStreamReceived, and processCommand routes them to the player views or to
 * the fragment shown in FragmentContainer. Connection state lives in isTvOffline, isServiceLost,
 * hostAddress, hostPort and socket; saveHostDetails and isTvOffline(boolean, boolean) set it, and
 * connectToServer uses it. Song uploads are queued in pendingSongList and sent one at a time; the
 * queue moves on when the TV sends mp3successmessage or when a reconnect succeeds. The playback
 * position is advanced on the phone by a CountDownTimer that starts from the seekbar values the TV
 * reports.
 */
package com.welvenor.tvmusicbox_mobile.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvenor.tvmusicbox_mobile.Model.PlayListDetails;
import com.welvenor.tvmusicbox_mobile.Model.SongDetail;
import com.welvenor.tvmusicbox_mobile.Model.TvImages;
import com.welvenor.tvmusicbox_mobile.R;
import com.welvenor.tvmusicbox_mobile.Util.Constant;
import com.welvenor.tvmusicbox_mobile.Util.Permissions;
import com.welvenor.tvmusicbox_mobile.connectionUtil.ClientSocketConnection;
import com.welvenor.tvmusicbox_mobile.connectionUtil.NsdHelper;
import com.welvenor.tvmusicbox_mobile.customUI.CustomReconnectDialog;
import com.welvenor.tvmusicbox_mobile.customUI.CustomTextView;
import com.welvenor.tvmusicbox_mobile.fragments.BackgroundChangeFragment;
import com.welvenor.tvmusicbox_mobile.fragments.DeviceSongListFragment;
import com.welvenor.tvmusicbox_mobile.fragments.PlaylistFragment;
import com.welvenor.tvmusicbox_mobile.fragments.SongListFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ClientSocketConnection.DataInputStreamListner, SlidingUpPanelLayout.PanelSlideListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, CustomReconnectDialog.MyOnClickListener {
    /**
     * The connect screen. Its visibility serves as the "not yet connected" marker: while it is
     * visible, online and offline events update its status views instead of showing the reconnect
     * dialog.
     */
    RelativeLayout connect_to_tv_activityRL;

    NsdHelper nsdHelper;
    ClientSocketConnection clientSocketConnection;
    Socket socket;
    /**
     * saveHostDetails fills in the resolved TV service. A null address and a port of -1 mean no TV
     * has been resolved yet, and isTvOffline checks for that before it reconnects.
     */
    private InetAddress hostAddress = null;
    private int hostPort = -1;
    /**
     * onClick compares this name with Constant.HostServiceName before it allows a connection. It
     * stays empty until saveHostDetails runs, so connecting is refused before discovery finds a
     * service.
     */
    private String serviceName = "";
    Permissions permissions;
    /**
     * isTvOffline starts as true. As a result, onResume and getPlayList send nothing until an
     * isTvOffline(false, false) call reports the TV as reachable.
     */
    boolean isTvOffline = true, isServiceLost = false;
    AlertDialog versionDiffDialog;
    FragmentManager fragmentManager;
    LinearLayout musicplayerBottom;
    ImageButton slideDown, repeatSong, forwardSong, rewindSong, shuffleSong, play_pauseSong, volume_btn, player_bottom_play_pauseBtn;
    CustomTextView songNamePlayer, songNameBottomPlayer, songArtistPlayer, songArtistBottomPlayer, songDuration, songCurrentDuration, connectionStatusText;
    SeekBar volumeSeekbar, playerSeekBar;
    ProgressBar playerBottomProgress, connectionProgress;
    EditText userName;
    Button connecTv;
    ImageView successIv;
    /**
     * The playlist that queued uploads go into. addSongToPlayList(SongDetail) reads it on its
     * worker thread when the message is built, not when the song is queued.
     */
    String playlist_id;
    ProgressDialog progressDialog;
    ImageView albumArt, albumArtBottom;
    SlidingUpPanelLayout sliding_layout;
    /**
     * The one CountDownTimer that moves the local seekbar. Each path that starts or stops playback
     * cancels the old timer first, so two timers do not write to the bars at the same time.
     */
    CountDownTimer timer;
    private boolean isShuffleOn = false;
    /**
     * The length of the current song taken from the TV's seekbar_max value, in milliseconds as
     * updateSeekbarData formats it. It is the maximum of both progress bars and the base for the
     * remaining time.
     */
    int currentSongTotalDuration;

    /**
     * These keys are final fields with literal values, so they are compile-time constants. That is
     * what lets loadFragments use them as switch labels, and getCurrentFragment returns the same
     * strings.
     */
    private final String PLAYLISTFRAGMENT = "playlistfragment";
    private final String DEVICESONGLISTFRAGMENT = "devicesonglistfragment";
    private final String SONLISTFRAGMENT = "sonlistfragment";
    public final String BACKGROUND_CHANGE_FRAGMENT = "background_change_fragment";
    public FirebaseAnalytics mFirebaseAnalytics;
    public final String fbPLAYLIST_FRAGMENT = "Playlist Fragment";
    public final String fbMOBILE_SONG_LIST_FRAGMENT = "Mobile Songlist Fragment";
    public final String fbPLAYLIST_SONG_LIST_FRAGMENT = "Playlist Songs Fragment";
    public final String fbBACKGROUND_CHANGE_FRAGMENT = "TV Background Change Fragment";
    /**
     * The screen label sent with every player and connect analytics event from this activity.
     */
    private String fbMainScreen = "Main Screen";
    /**
     * The upload queue. Its first element is the song being sent; it is removed only when the TV
     * confirms the upload or a reconnect resumes the queue.
     */
    ArrayList<SongDetail> pendingSongList = new ArrayList<SongDetail>();
    CustomReconnectDialog reconnectDialog;
    /**
     * These counters make the "n/total" part of the progress dialog title. The single-file count
     * starts at 1 and goes back to 1 after a batch finishes on reconnect.
     */
    public int totalFileUploadingCount = 0;
    public int singleFileUploadingCount = 1;
    /**
     * Stays -1 until loadPlaylistDetailsFragment records the tapped row. It is then sent with
     * play_song_json, delete_playlist and play_all to name the playlist by position.
     */
    int playlistPosition = -1;
    /**
     * Toggled at once when the play/pause buttons are tapped, and overwritten by the
     * song_isplaying value in the TV's song-detail messages.
     */
    boolean isCurrentSongPlaying = false;

    /**
     * Binds every view and listener, hides the player panel until a socket exists, builds the
     * reconnect dialog and starts NSD. The terms dialog appears only when Constant reports that
     * the terms have not yet been accepted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if (!Constant.checkTermsConditions(this)) {
            showAlert();
        }
        progressDialog = new ProgressDialog(this);
        sliding_layout = findViewById(R.id.sliding_layout);
        musicplayerBottom = findViewById(R.id.musicplayerBottom);
        musicplayerBottom.setOnClickListener(this);
        slideDown = findViewById(R.id.slideDown);
        repeatSong = findViewById(R.id.repeatSong);
        forwardSong = findViewById(R.id.forwardSong);
        rewindSong = findViewById(R.id.rewindSong);
        shuffleSong = findViewById(R.id.shuffleSong);
        play_pauseSong = findViewById(R.id.play_pauseSong);
        volume_btn = findViewById(R.id.volume_btn);
        player_bottom_play_pauseBtn = findViewById(R.id.player_bottom_play_pauseBtn);
        playerSeekBar = findViewById(R.id.playerSeekbar);
        volumeSeekbar = findViewById(R.id.volumeSeekbar);
        playerSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekbar.setOnSeekBarChangeListener(this);
        playerBottomProgress = findViewById(R.id.playerBottomProgress);
        songNamePlayer = findViewById(R.id.songNamePlayer);
        songNameBottomPlayer = findViewById(R.id.songNameBottomPlayer);
        songArtistPlayer = findViewById(R.id.songArtistPlayer);
        songArtistBottomPlayer = findViewById(R.id.songArtistBottomPlayer);
        songDuration = findViewById(R.id.songDuration);
        songCurrentDuration = findViewById(R.id.songCurrentDuration);
        connectionStatusText = findViewById(R.id.connectivitySuccess);
        connectionProgress = findViewById(R.id.connectionProgress);
        successIv = findViewById(R.id.successIv);
        albumArt = findViewById(R.id.albumArt);
        albumArtBottom = findViewById(R.id.albumArtBottom);
        connect_to_tv_activityRL = findViewById(R.id.connect_to_tv_activityRL);
        userName = findViewById(R.id.userName);
        // A saved user name locks the field, so every later username command and playlist message
        // carries the same name.
        if (!Constant.getUserName(this).equals("")) {
            userName.setEnabled(false);
            userName.setText(Constant.getUserName(this));
        }
        connecTv = findViewById(R.id.connectToTv);
        connecTv.setOnClickListener(this);
        // The panel starts hidden. connectToServer collapses it into view once a socket is open,
        // and onResume hides it again while the connect screen is showing.
        sliding_layout.setClickable(false);
        sliding_layout.addPanelSlideListener(this);
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        fragmentManager = getSupportFragmentManager();
        permissions = new Permissions(this);
        slideDown.setOnClickListener(this);
        repeatSong.setOnClickListener(this);
        forwardSong.setOnClickListener(this);
        rewindSong.setOnClickListener(this);
        shuffleSong.setOnClickListener(this);
        play_pauseSong.setOnClickListener(this);
        volume_btn.setOnClickListener(this);
        player_bottom_play_pauseBtn.setOnClickListener(this);
        // The reconnect dialog is created before NSD is initialized. The offline and connect paths
        // only check it for null and then show or animate it.
        initializeReconnectDialog();
        nsdHelper = new NsdHelper(this);
        nsdHelper.initializeNsd();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version values are filled in only while still unset (zero or empty), so values
            // set earlier in the process are kept. On API 28, getLongVersionCode is used; on other
            // versions the int versionCode field is read. sendUsername sends both values to the
            // TV.
            Constant.VERSION_CODE = (Constant.VERSION_CODE == 0) ? ((Build.VERSION.SDK_INT == 28) ? pInfo.getLongVersionCode() : pInfo.versionCode) : Constant.VERSION_CODE;
            Constant.VERSION_NAME = Constant.VERSION_NAME.equalsIgnoreCase("") ? pInfo.versionName : Constant.VERSION_NAME;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The dialog cannot be cancelled, so the user leaves it only through its own buttons. This
     * activity is its click listener and receives exitApplication.
     */
    void initializeReconnectDialog() {
        reconnectDialog=new CustomReconnectDialog(this,R.style.DialogStyle);
        reconnectDialog.setCancelable(false);
        reconnectDialog.setButtonClickListner(this);
    }
    /**
     * Tells the TV which user is on this socket, together with the app version. It sends nothing
     * when no socket exists yet.
     */
    public void sendUsername() {
        try {
            if (socket != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "username");
                jsonObject.put("username", Constant.getUserName(this));
                jsonObject.put("user_ip", socket.getLocalAddress().toString().trim().replace("/", ""));
                jsonObject.put("isConnectBefore", Constant.IS_USERNAME_CONNECTED_BEFORE);
                jsonObject.put("device_version_code", Constant.VERSION_CODE);
                jsonObject.put("device_version_name", Constant.VERSION_NAME);
                // isConnectBefore has already been written with the old flag value, so the first
                // send after deleteUsername reports false and later sends report true.
                Constant.IS_USERNAME_CONNECTED_BEFORE = true;
                // The third argument is null for a JSON-only message. The upload paths pass the
                // file that goes with the JSON instead.
                clientSocketConnection.sendData(socket, jsonObject, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onPause while the TV is online. It clears the connected-before flag, so the next
     * sendUsername reports a fresh connection. Any failure is ignored.
     */
    public void deleteUsername() {
        try {
            if (socket != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("command", "delete_username");
                jsonObject.put("user_ip", socket.getLocalAddress().toString().trim().replace("/", ""));
                clientSocketConnection.sendData(socket, jsonObject, null);
                Constant.IS_USERNAME_CONNECTED_BEFORE = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a modal terms dialog that neither the back key nor a touch outside can close. The OK
     * button stores acceptance and closes the dialog only when the checkbox is ticked; otherwise
     * it shows a toast. From Android N on, Html.fromHtml takes a flags argument.
     * LinkMovementMethod makes links in the text tappable.
     */
    private void showAlert() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Terms & Conditions");
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.terms_conditions_layout, null);
        builder.setView(view);
        CheckBox termsConditions = view.findViewById(R.id.terms_conditions_checkbox);
        TextView terms = view.findViewById(R.id.terms_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            terms.setText(Html.fromHtml(getString(R.string.terms_conditions), 0));
        } else {
            terms.setText(Html.fromHtml(getString(R.string.terms_conditions)));
        }
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        final android.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.terms_conditions_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (termsConditions.isChecked()) {
                    Constant.setTermsConditions(MainActivity.this);
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(MainActivity.this, "Please Accept Terms & Conditions.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * When the TV is known to be online, a new ClientSocketConnection is built and a single
     * background thread connects. Once a socket exists, the work moves to the UI thread: hide the
     * connect screen, show the mini player, start reading, announce the user, resume any upload
     * queue and refresh the visible fragment. When the TV is offline, it only animates the
     * reconnect dialog.
     */
    public void connectToServer() {
        try {
            if (!isTvOffline) {
                clientSocketConnection = new ClientSocketConnection(hostAddress, hostPort, MainActivity.this);
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reconnect dialog is shown one second after the attempt starts
                            // and stays up until the socket is open.
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (reconnectDialog != null)
                                        if (!reconnectDialog.isShowing())
                                            reconnectDialog.show();
                                }
                            });
                            socket = clientSocketConnection.connectToHost();
                            // The attempt is retried once a second with no upper limit. The thread
                            // ends only when a connection succeeds or the sleep is interrupted, so
                            // the code after the loop always has a socket.
                            while(socket==null){
                                Thread.sleep(1000);
                                socket=clientSocketConnection.connectToHost();
                                if(socket!=null)
                                    break;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (socket == null)
                                        try {
                                            if (reconnectDialog != null)
                                                if (!reconnectDialog.isShowing())
                                                    reconnectDialog.show();
                                                else
                                                    reconnectDialog.startAnimation();
                                        } catch (Exception e) {
                                        }
                                    else {
                                        connect_to_tv_activityRL.setVisibility(View.GONE);
                                        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                        // Reading starts on the new socket, and this activity is
                                        // registered to receive each incoming message through
                                        // OnDataInputStreamReceived.
                                        clientSocketConnection.getData(socket);
                                        clientSocketConnection.setDataInputStreamListener(MainActivity.this);
                                        sendUsername();
                                        // The queue's first entry is dropped as if it had
                                        // finished, the counter moves on, and the next song is
                                        // sent. For example, with three songs queued and the first
                                        // in progress, the reconnect leaves two, sets the counter
                                        // to 2 and sends the second. When the queue is empty and
                                        // the progress dialog is showing at 100 or more, the
                                        // screen pops back, the dialog closes, the counter resets
                                        // to 1 and the TV is told that every song was uploaded.
                                        if (pendingSongList.size() > 0) {
                                                pendingSongList.remove(0);
                                                singleFileUploadingCount++;
                                                if (pendingSongList.size() > 0) {
                                                    addSongToPlayList(pendingSongList.get(0));
                                                } else if (pendingSongList.size() == 0&&(progressDialog.getProgress()>=100&&progressDialog.isShowing())) {
                                                    if(getSupportFragmentManager().getBackStackEntryCount()>0) {
                                                        getSupportFragmentManager().popBackStack();
                                                        Constant.hideSoftKeyboard(MainActivity.this);
                                                    }
                                                    progressDialog.dismiss();
                                                    singleFileUploadingCount=1;
                                                    allSongUploadedSuccessfully();
                                                }
                                        }

                                        // After a reconnect, the visible fragment reloads its
                                        // data. The background screen asks for its image list and
                                        // the playlist screen sends fetch_playlist; other screens
                                        // are left as they are.
                                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.FragmentContainer);
                                        if (fragment != null && fragment instanceof BackgroundChangeFragment) {
                                        ((BackgroundChangeFragment) fragment).getTvImagesList();
                                        } else if (fragment != null && fragment instanceof PlaylistFragment) {
                                        getPlayList();
                                        }
                                        if (reconnectDialog.isShowing())
                                        reconnectDialog.dismiss();
                                        }
                                    }
                            });

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // shutdown lets the executor's thread end once the task returns. It does not stop
                // the retry loop that is running.
                executorService.shutdown();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With the TV offline, no connection is attempted; the dialog only plays
                        // its animation.
                        reconnectDialog.startAnimation();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces clientSocketConnection and blocks the caller until one connectToHost attempt
     * finishes on a worker thread, then returns that result, which may be null. Future.get wraps
     * an exception from the attempt in ExecutionException. Because it blocks, it must not run on
     * the UI thread.
     */
    Socket reconnectSocket() throws Exception {
        clientSocketConnection = new ClientSocketConnection(hostAddress, hostPort, MainActivity.this);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<Socket> futureSocket = executorService.submit(new Callable<Socket>() {
            @Override
            public Socket call() throws Exception {
                return clientSocketConnection.connectToHost();
            }
        });
        executorService.shutdown();
        return futureSocket.get();

    }

    /**
     * Tells the TV that the whole upload batch has finished. Only the reconnect path in
     * connectToServer calls it, once the queue is empty.
     */
    private void allSongUploadedSuccessfully() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "allsong_uploaded_success");
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {

        }
    }

    /**
     * Stores the resolved TV service. onClick checks the name, and connectToServer and
     * reconnectSocket use the address and port to open the socket.
     */
    public void saveHostDetails(String serviceName, InetAddress hostAddress, int hostPort) {
        this.hostAddress = hostAddress;
        this.hostPort = hostPort;
        this.serviceName = serviceName;
    }

    /**
     * Restarts discovery that onPause stopped, keeps the panel hidden while the connect screen is
     * showing, and announces the user again when the TV is online. This pairs with deleteUsername
     * in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (nsdHelper != null)
            nsdHelper.discoverServices();
        if (connect_to_tv_activityRL.getVisibility() == View.VISIBLE)
            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        if (!isTvOffline)
            sendUsername();
    }

    /**
     * Maps the fragment in FragmentContainer to one of the fragment keys. It returns an empty
     * string when the container is empty or holds another type. processCommand uses it to decide
     * whether background-image replies have anywhere to go.
     */
    private String getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.FragmentContainer);
        if (fragment != null && fragment instanceof SongListFragment)
            return SONLISTFRAGMENT;
        else if (fragment != null && fragment instanceof PlaylistFragment)
            return PLAYLISTFRAGMENT;
        else if (fragment != null && fragment instanceof DeviceSongListFragment)
            return DEVICESONGLISTFRAGMENT;
        else if (fragment != null && fragment instanceof BackgroundChangeFragment)
            return BACKGROUND_CHANGE_FRAGMENT;
        else
            return "";
    }

    /**
     * Records the reported state and then updates the views on the UI thread, because the caller
     * may be on another thread. An online report connects or reloads when the user is already past
     * the connect screen, and enables the connect button when the user is not. An offline or lost
     * report shows or animates the reconnect dialog, or shows progress on the connect screen.
     */
    public void isTvOffline(boolean isTvOffline, boolean isServiceLost) {
        this.isTvOffline = isTvOffline;
        this.isServiceLost = isServiceLost;
        if (!isTvOffline && !isServiceLost) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isShown is false once the connect screen is GONE, which connectToServer sets
                    // after a successful connection; this branch therefore covers a TV that came
                    // back during a session.
                    if (!connect_to_tv_activityRL.isShown()) {
                        if (reconnectDialog != null && reconnectDialog.isShowing()) {
                            // The dialog is visible, so the connection had dropped. If an old
                            // socket exists, connectToServer opens a fresh one. If there is no
                            // socket but a host was resolved, it connects for the first time. Both
                            // paths reload the playlist screen.
                            reconnectDialog.dismiss();
                            if (socket != null) {
                                try {
                                    connectToServer();
                                    loadFragments(PLAYLISTFRAGMENT, "", "");
                                    sendUsername();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (hostAddress != null && hostPort != -1) {
                                connectToServer();
                                loadFragments(PLAYLISTFRAGMENT, "", "");
                            }
                        } else {
                            // The dialog was not showing, so no new connection is opened. The
                            // playlist screen is reloaded and the user is announced on the current
                            // socket.
                            loadFragments(PLAYLISTFRAGMENT, "", "");
                            sendUsername();
                        }
                    } else {
                        connecTv.setEnabled(true);
                        connectionProgress.setVisibility(View.GONE);
                        successIv.setVisibility(View.VISIBLE);
                        connectionStatusText.setText("Connection to TV is available. Please connect to the TV");
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // During a session, an offline report brings up the reconnect dialog, or
                        // only animates it when it is already visible.
                        if (connect_to_tv_activityRL.getVisibility() != View.VISIBLE) {
                            if (reconnectDialog != null)
                                 if(!reconnectDialog.isShowing()){
                                     reconnectDialog.dismiss();
                                     reconnectDialog.show();
                                 }else
                                     reconnectDialog.startAnimation();

                        } else {
                            // On the connect screen, the button is disabled until an online report
                            // enables it again, so the user cannot connect while discovery has no
                            // TV.
                            connecTv.setEnabled(false);
                            connectionProgress.setVisibility(View.VISIBLE);
                            successIv.setVisibility(View.GONE);
                            connectionStatusText.setText("Establishing Connection ...");
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Asks the TV for its playlists, but only when the TV is online and a connection object
     * exists. The reply arrives as playlist_json and goes to PlaylistFragment.
     */
    public void getPlayList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "fetch_playlist");
            if (!isTvOffline && clientSocketConnection != null)
                clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the song list for one playlist and remembers the row position. Later play, delete and
     * play-all messages send that position as playlist_position.
     */
    public void loadPlaylistDetailsFragment(String playlistId, String playlistName, int position) {
        loadFragments(SONLISTFRAGMENT, playlistId, playlistName);
        this.playlistPosition = position;
    }

    public void loadAddSongListFragment(String playlist_id) {
        loadFragments(DEVICESONGLISTFRAGMENT, playlist_id, "");
    }

    /**
     * The reply arrives as fetch_songlist and is shown only if SongListFragment is still visible.
     * Appending "" turns a null ID into the text "null".
     */
    public void getAllSongs(String playlistId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("playlist_id", playlistId + "");
            jsonObject.put("command", "fetch_songlist");
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the play request and then asks the TV for the song's album art by name. The art
     * arrives later as album_art_data.
     */
    public void playSong(String songId, String songName, String songArtist, String songDuration, int position) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "play_song_json");
            jsonObject.put("song_id", songId);
            jsonObject.put("song_name", songName);
            jsonObject.put("song_artist", songArtist);
            jsonObject.put("duration", songDuration);
            jsonObject.put("song_position", position);//song position
            jsonObject.put("playlist_position", playlistPosition);
            clientSocketConnection.sendData(socket, jsonObject, null);
            checkAlbumArtExist(songName);
        } catch (Exception e) {
        }

    }

    /**
     * Posts to the UI thread and does nothing once the activity is destroyed, because Glide
     * rejects a destroyed activity. A size of zero or less shows the default album icon in both
     * image views instead of loading the file.
     */
    void updateAlmbumArt(final String finalPath, final int size) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    if (size > 0) {
                        Glide.with(MainActivity.this).load(finalPath).into(albumArt);
                        Glide.with(MainActivity.this).load(finalPath).into(albumArtBottom);
                    } else {
                        albumArtBottom.setImageResource(R.drawable.ic_music_album);
                        albumArt.setImageResource(R.drawable.ic_music_album);
                    }
                }
            }
        });
    }

    /**
     * Asks the TV for album art matching the song name. processCommand's album_art_data case
     * either reuses a cached PNG or reads the bytes that follow.
     */
    void checkAlbumArtExist(String s) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "get_album_art_data");
            jsonObject.put("songName", s);
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {

        }
    }

    /**
     * Sends both the old and the new name with the playlist ID. The TV's "message" reply, carrying
     * change_playlist, closes the progress dialog and pops back one screen.
     */
    public void changePlaylistName(String playlistId, String oldPlaylistName, String newPlaylistName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "change_playlist");
            jsonObject.put("playlist_id", playlistId);
            jsonObject.put("new_playlist_name", newPlaylistName);
            jsonObject.put("old_playlist_name", oldPlaylistName);
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {
        }
    }

    /**
     * Identifies the playlist by both ID and playlistPosition. The "message" reply carrying
     * delete_playlist pops back from the deleted playlist's screen.
     */
    public void deletePlaylist(String playlistId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "delete_playlist");
            jsonObject.put("playlist_id", playlistId);
            jsonObject.put("playlist_position", playlistPosition);
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {
        }
    }

    /**
     * The TV replies with delete_single_song_from_playlist. The song list is fetched again only if
     * the visible list shows the same playlist ID.
     */
    public void deleteSongFromPlaylist(String playlistId, String songId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "delete_single_song_from_playlist");
            jsonObject.put("playlist_id", playlistId);
            jsonObject.put("song_id", songId);
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {
        }
    }

    /**
     * The message identifies the playlist by playlistPosition, which loadPlaylistDetailsFragment
     * sets.
     */
    public void playAllPlaylistSong(String playlistId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "play_all");
            jsonObject.put("playlist_position", playlistPosition);
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {
        }
    }

    /**
     * The reply arrives as send_tv_background_images and is used only while
     * BackgroundChangeFragment is the current screen.
     */
    public void getTVImageList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "get_tv_background_images");
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {
        }
    }

    public void changeTVBackground(String imageName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "change_tv_background_image");
            jsonObject.put("image_name", imageName);
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the chosen path, then runs a five-second CountDownTimer that ticks once a second. On
     * the first tick when the TV is online, a new thread sends the sync command with the image
     * file, and the timer is cancelled so it is sent only once. If the TV stays offline for every
     * tick, nothing is sent. Only the file name, not the full path, goes in image_name; image_size
     * is the file length cast to int, for example 3145728 for a 3 MiB file.
     */
    public void uploadBackgroundImage(String imageName) {
        try {
            Toast.makeText(MainActivity.this, "SELECTED IMAGE IS >>>> " + imageName, Toast.LENGTH_SHORT).show();
            new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {
                    if (!isTvOffline) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("command", "sync_tv_background_images");
                                    File imageFile = new File(imageName);
                                    jsonObject.put("image_name", imageFile.getName());
                                    jsonObject.put("image_size", (int) imageFile.length());
                                    clientSocketConnection.sendData(socket, jsonObject, imageFile);
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                        cancel();
                    }
                }

                public void onFinish() {
                }
            }.start();

        } catch (Exception e) {

        }
    }

    /**
     * The style argument is sent as "orientation", color1 as the start color and color2 as the end
     * color.
     */
    public void changeTVBackgroundGradient(int style, int color1, int color2) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "change_tv_background_gradient");
            jsonObject.put("start_color", color1);
            jsonObject.put("end_color", color2);
            jsonObject.put("orientation", style);
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the user name and the list of image files. Each thumbnail archive comes back as
     * get_tv_background_images_thumbnails and is then read from the socket and unpacked.
     */
    public void getThumbnails(JSONArray jsonArray) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "get_tv_background_images_thumbnails");
            jsonObject.put("user", Constant.getUserName(this));
            jsonObject.put("files", jsonArray);
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {

        }
    }

    /**
     * Names the image and the current user. The TV's "message" reply makes
     * BackgroundChangeFragment reload its list.
     */
    public void deleteBackgroundImage(String imageName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "delete_tv_background_image");
            jsonObject.put("user", Constant.getUserName(this));
            jsonObject.put("image_name", imageName);
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {
        }
    }

    /**
     * Both hardware volume keys are consumed (the method returns true on key down and key up), so
     * the phone's own volume does not change. Each key-down sends the TV the volume seekbar value
     * plus or minus 5, held within 0 to 100; for example, 97 goes up to 100 and 3 goes down to 0.
     * The seekbar itself moves only when the TV's volume_ reply arrives.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent key) {
        int action = key.getAction();
        int keyCode = key.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("command", "volume_");
                        jsonObject.put("isSeekBar", false);
                        if (volumeSeekbar.getProgress() + 5 <= 100)
                            jsonObject.put("value", volumeSeekbar.getProgress() + 5);
                        else
                            jsonObject.put("value", 100);
                        clientSocketConnection.sendData(socket, jsonObject, null);
                    } catch (Exception e) {
                    }
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("command", "volume_");
                        jsonObject.put("isSeekBar", false);
                        if (volumeSeekbar.getProgress() - 5 >= 0)
                            jsonObject.put("value", volumeSeekbar.getProgress() - 5);
                        else
                            jsonObject.put("value", 0);
                        clientSocketConnection.sendData(socket, jsonObject, null);
                    } catch (Exception e) {
                    }
                }
                return true;
            default:
                return super.dispatchKeyEvent(key);
        }
    }

    /**
     * Stores the caller's list object itself as the queue, together with the target playlist and
     * the total count, and starts the first upload. The list must not be empty, because get(0) on
     * an empty list throws IndexOutOfBoundsException.
     */
    public void addSongToPlayList(String playlistId, ArrayList<SongDetail> pendingSongList) {
        this.pendingSongList = pendingSongList;
        this.playlist_id = playlistId;
        this.totalFileUploadingCount = pendingSongList.size();
        addSongToPlayList(this.pendingSongList.get(0));
    }

    /**
     * Builds the upload message on a new thread so reading the file length and streaming the file
     * stay off the UI thread. An artist containing "<unknown>" is sent as "unknown artist".
     * song_size is the file length cast to int. stop_updating_seekbar is sent before the upload
     * message.
     */
    public void addSongToPlayList(SongDetail sd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("command", "addsong_json");
                    jsonObject.put("playlist_id", playlist_id);
                    jsonObject.put("song_name", sd.getSongName());
                    jsonObject.put("user", Constant.getUserName(MainActivity.this));
                    jsonObject.put("duration", sd.getDuration());
                    jsonObject.put("artist", sd.getArtist().contains("<unknown>") ? "unknown artist" : sd.getArtist());
                    File soundFile = new File(sd.getPath());
                    jsonObject.put("song_size", (int) soundFile.length());
                    stopUpdatingSeekbar();
                    clientSocketConnection.sendData(socket, jsonObject, soundFile);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Sends the new name with the current user. The TV's reply arrives through processCommand.
     */
    public void createPlaylist(String playlistName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "create_playlist");
            jsonObject.put("playlist_name", playlistName);
            jsonObject.put("userName", Constant.getUserName(this));
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception e) {
        }
    }

    /*handeling Fragments*/
    public void loadFragments(String fragmentName, String playlistId, String songName) {
        // Each known key replaces FragmentContainer's content with a new fragment and adds the
        // change to the back stack. An unknown key begins a transaction that is never committed,
        // so nothing changes.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (fragmentName) {
            case PLAYLISTFRAGMENT:
                PlaylistFragment pf = PlaylistFragment.newInstance();
                transaction.addToBackStack("PlaylistFragment");
                transaction.replace(R.id.FragmentContainer, pf).commit();
                break;
            case DEVICESONGLISTFRAGMENT:
                DeviceSongListFragment dslf = DeviceSongListFragment.newInstance(playlistId);
                transaction.addToBackStack("DeviceSongListFragment");
                transaction.replace(R.id.FragmentContainer, dslf).commit();
                break;
            case SONLISTFRAGMENT:
                SongListFragment slf = SongListFragment.newInstance(playlistId, songName);
                transaction.addToBackStack("SongListFragment");
                transaction.replace(R.id.FragmentContainer, slf).commit();
                break;
            case BACKGROUND_CHANGE_FRAGMENT:
                BackgroundChangeFragment bf = BackgroundChangeFragment.newInstance();
                transaction.addToBackStack("BackgroundChangeFragment");
                transaction.replace(R.id.FragmentContainer, bf).commit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded player panel is collapsed first, so the back key never leaves the player
        // directly.
        if (sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            // With more than one entry, the back key goes to the previous screen. With one entry
            // or none, the activity finishes, so the container is never popped to an empty state.
            if (backStackEntryCount > 1) {
                getSupportFragmentManager().popBackStackImmediate();
            } else {
                if (backStackEntryCount == 1 || backStackEntryCount == 0)
                    finish();
                else
                    super.onBackPressed();
            }
        }
    }

    /*RECEIVE DATA FROM SERVER*/
    @Override
    public void OnDataInputStreamReceived(String data) {
        // Parses each incoming message as JSON. Text that is not JSON, and objects without a
        // "command" field, are dropped without notice. Handlers that touch views post to the UI
        // thread through runOnUiThread.
        try {
            JSONObject receivedJson = new JSONObject(data);
            if (receivedJson.has("command")) {
                processCommand(receivedJson.getString("command"), receivedJson);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dispatches on the command name. Each case catches its own errors, so one malformed message
     * changes nothing and reading continues.
     */
    private void processCommand(String command, JSONObject receivedJson) {
        switch (command) {
            case "playlist_json":
                try {
                    // Builds PlayListDetails entries with "By " added before the creator and
                    // total_songs parsed from a string. The list reaches only a visible
                    // PlaylistFragment and is otherwise dropped; one malformed entry abandons the
                    // whole update.
                    JSONArray jsonArray = receivedJson.getJSONArray("playlist_json");
                    ArrayList<PlayListDetails> playlist = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataObject = jsonArray.getJSONObject(i);
                        PlayListDetails pl = new PlayListDetails();
                        pl.setPlaylistName(dataObject.getString("playlist_name"));
                        pl.setPlaylistId(dataObject.getString("playlist_id"));
                        pl.setCreatedBy("By " + dataObject.getString("created_by"));
                        pl.setCreatedDate(dataObject.getString("created_date"));
                        pl.setTotalSongsInPlayList(Integer.parseInt(dataObject.getString("total_songs")));
                        playlist.add(pl);
                    }
                    Fragment fragment = fragmentManager.findFragmentById(R.id.FragmentContainer);
                    if (fragment != null) {
                        if (fragment instanceof PlaylistFragment) {
                            ((PlaylistFragment) fragment).upDateTvPlayList(playlist);
                        }
                    }
                } catch (JSONException e) {
                }
                break;
            case "fetch_songlist":
                try {
                    // Song entries get "Added by " before the uploader's name. The list is
                    // delivered only while SongListFragment is visible.
                    JSONArray jsonArray = receivedJson.getJSONArray("songlist_json");
                    ArrayList<SongDetail> songlist = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataObject = jsonArray.getJSONObject(i);
                        SongDetail sd = new SongDetail();
                        sd.setSongName(dataObject.getString("song_name"));
                        sd.setSongID(dataObject.getString("song_id"));
                        sd.setAddedBy("Added by " + dataObject.getString("added_by"));
                        sd.setDuration(dataObject.getString("duration"));
                        sd.setArtist(dataObject.getString("artist"));
                        songlist.add(sd);
                    }
                    Fragment fragment = fragmentManager.findFragmentById(R.id.FragmentContainer);
                    if (fragment != null && fragment instanceof SongListFragment)
                        ((SongListFragment) fragment).upDateTvSongList(songlist);
                } catch (JSONException e) {
                }
                break;
            case "current_song_detail":
                try {
                    // A full player sync covering title, artist, duration, play state, position,
                    // volume, mute and the TV version check. The JSON is parsed on the calling
                    // thread, and every view change is posted to the UI thread.
                    JSONObject jsonData = receivedJson.getJSONObject("current_song_detail");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                songNamePlayer.setText(jsonData.getString("song_name"));
                                songNameBottomPlayer.setText(jsonData.getString("song_name"));
                                songNamePlayer.setSelected(true);
                                songNameBottomPlayer.setSelected(true);
                                if (jsonData.getString("song_artist").contains("<unknown>")) {
                                    songArtistPlayer.setText("unknown artist");
                                    songArtistBottomPlayer.setText("unknown artist");
                                } else {
                                    songArtistPlayer.setText(jsonData.getString("song_artist"));
                                    songArtistBottomPlayer.setText(jsonData.getString("song_artist"));
                                }
                                // seekbar_max becomes the maximum of both bars, and any running
                                // timer is cancelled before the new state is drawn.
                                currentSongTotalDuration = jsonData.getInt("seekbar_max");
                                songDuration.setText(jsonData.getString("current_song_duration"));
                                playerSeekBar.setMax(currentSongTotalDuration);
                                playerBottomProgress.setMax(currentSongTotalDuration);
                                isCurrentSongPlaying = jsonData.getBoolean("song_isplaying");
                                int seekbarData = jsonData.getInt("seekbar_data");
                                if (timer != null)
                                    timer.cancel();

                                // A playing song starts a countdown from seekbar_data. A paused
                                // song is drawn once, with no timer. For example, max 200000 and
                                // data 50000 gives updateSeekbarData(50000, 150000, 150000), an
                                // elapsed time of 50000 ms, shown as "00:50".
                                if (isCurrentSongPlaying) {
                                    play_pauseSong.setImageResource(R.drawable.ic_pause_circle_outline);
                                    player_bottom_play_pauseBtn.setImageResource(R.drawable.ic_pause_white);
                                    updateSeekBar(false, seekbarData);
                                } else {
                                    updateSeekbarData(seekbarData, (currentSongTotalDuration - seekbarData), (currentSongTotalDuration - seekbarData));
                                    // The TV reports "No Song Playing" in the title field, and
                                    // that resets both album images to the default icon.
                                    if (jsonData.getString("song_name").equalsIgnoreCase("No Song Playing")) {
                                        albumArtBottom.setImageResource(R.drawable.ic_music_album);
                                        albumArt.setImageResource(R.drawable.ic_music_album);
                                    }
                                }
                                int volume = jsonData.getInt("volume");
                                volumeSeekbar.setProgress(volume);
                                if (jsonData.has("mute")) {
                                    if (jsonData.getBoolean("mute"))
                                        volume_btn.setImageResource(R.drawable.ic_volume_off);
                                    else
                                        volume_btn.setImageResource(R.drawable.ic_volume_up);
                                }
                                // The update dialog is skipped once the user has confirmed it
                                // earlier. Otherwise it appears when the TV's version code is
                                // below 15 or when no version code is sent at all.
                                if (!Constant.checkVersionDiffDialog(MainActivity.this))
                                    if (jsonData.has("tv_version_code")) {
                                        int  tvversionCode = Integer.parseInt(jsonData.getString("tv_version_code"));
                                        String tvversionName = jsonData.getString("tv_version_name");
                                        if (15 > tvversionCode)
                                            showVersionDiffDialog();

                                    } else
                                        showVersionDiffDialog();

                            } catch (JSONException e) {
                            }
                        }
                    });
                } catch (JSONException e) {
                }
                break;
            case "error":
                try {
                    // The TV's error text is shown as a centred toast.
                    showToast(receivedJson.getString("error"));
                } catch (Exception e) {
                }
                break;
            case "message":
                // A general reply shows its text, closes any progress dialog, and pops back after
                // a playlist delete or rename. If the background screen is visible, it also
                // reloads the image list.
                try {
                    if (receivedJson.has("message"))
                        showToast(receivedJson.getString("message"));
                    if (progressDialog != null)
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                    if (receivedJson.has("delete_playlist") || receivedJson.has("change_playlist"))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The pop happens only with more than one entry, so the first
                                // screen always stays.
                                if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                                    getSupportFragmentManager().popBackStackImmediate();
                            }
                        });
                    if (getCurrentFragment().equals(BACKGROUND_CHANGE_FRAGMENT)) {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.FragmentContainer);
                        if (fragment != null) {
                            if (fragment instanceof BackgroundChangeFragment) {
                                ((BackgroundChangeFragment) fragment).getTvImagesList();
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case "mp3successmessage":
                try {
                    // The TV confirmed the song at the head of the queue. It is removed and the
                    // next one, if any, is sent, so only one upload is ever in progress.
                    String successmessage = receivedJson.getString("mp3successmessage");
                    showToast(successmessage);
                    if (pendingSongList.size() > 0) {
                        pendingSongList.remove(0);
                        if (pendingSongList.size() > 0)
                            addSongToPlayList(pendingSongList.get(0));
                    }
                } catch (Exception ex) {
                }
                break;
            // Seekbar position updates from the TV are accepted and ignored; the local timer moves
            // the bars instead.
            case "update_seekbar":
                break;
            case "delete_single_song_from_playlist":
                // The song list is fetched again only when the visible list belongs to the
                // playlist named in the reply, so a reply for another playlist does not overwrite
                // the screen.
                try {
                    String deletesong_message = receivedJson.getString("message");
                    showToast(deletesong_message);
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.FragmentContainer);
                    if (fragment != null && fragment instanceof SongListFragment) {
                        String playlistId = ((SongListFragment) fragment).playlist_id;
                        String allSongsPlaylistId = receivedJson.getString("playlist_id");
                        if (playlistId.equals(allSongsPlaylistId)) {
                            getAllSongs(playlistId);
                        }
                    }
                } catch (Exception ex) {
                }
                break;
            case "pause_song_json":
                // Pausing stops the local timer, which freezes the bars where they are, and
                // switches both buttons to the play icon.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timer != null)
                            timer.cancel();
                        play_pauseSong.setImageResource(R.drawable.ic_play_circle_outline);
                        player_bottom_play_pauseBtn.setImageResource(R.drawable.ic_play_arrow_white);
                    }
                });
                break;
            case "play_song_player":
                try {
                    // The position comes as a numeric string. The timer restarts from it with the
                    // remaining time, and both buttons show pause.
                    String seekbarValue = receivedJson.getJSONObject("play_song_player").getString("seekbar_data");
                    final long finalSeekbarValue = Long.parseLong(seekbarValue);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateSeekBar(false, finalSeekbarValue);
                                play_pauseSong.setImageResource(R.drawable.ic_pause_circle_outline);
                                player_bottom_play_pauseBtn.setImageResource(R.drawable.ic_pause_white);
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception ex) {
                }
                break;
            case "volume_":
                try {
                    // The TV's volume level and mute flag are mirrored on the volume seekbar and
                    // the mute icon.
                    JSONObject volume = receivedJson.getJSONObject("volume_");
                    final int value = volume.getInt("volume");
                    final boolean mute = volume.getBoolean("mute");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            volumeSeekbar.setProgress(value);
                            if (mute) {
                                volume_btn.setImageResource(R.drawable.ic_volume_off);
                            } else {
                                volume_btn.setImageResource(R.drawable.ic_volume_up);
                            }
                        }
                    });
                } catch (Exception ex) {
                }
                break;
            case "forword_song_json":
                try {
                    // A skip to the next song. Unlike current_song_detail, the duration text is
                    // built locally from seekbar_max by Constant.convertDuration, and album art
                    // for the new title is requested. The rest of the player sync follows the same
                    // steps.
                    final JSONObject jsonObject = receivedJson.getJSONObject("forword_song_json");
                    String seekbarValue = jsonObject.getString("seekbar_data");
                    final long finalSeekbarValue = Long.parseLong(seekbarValue);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                songNamePlayer.setText(jsonObject.getString("song_name"));
                                checkAlbumArtExist(jsonObject.getString("song_name"));
                                songNameBottomPlayer.setText(jsonObject.getString("song_name"));
                                songNamePlayer.setSelected(true);
                                songNameBottomPlayer.setSelected(true);
                                if (jsonObject.getString("song_artist").contains("<unknown>")) {
                                    songArtistPlayer.setText("unknown artist");
                                    songArtistBottomPlayer.setText("unknown artist");
                                } else {
                                    songArtistPlayer.setText(jsonObject.getString("song_artist"));
                                    songArtistBottomPlayer.setText(jsonObject.getString("song_artist"));
                                }
                                currentSongTotalDuration = jsonObject.getInt("seekbar_max");
                                songDuration.setText(Constant.convertDuration(currentSongTotalDuration));
                                playerSeekBar.setMax(currentSongTotalDuration);
                                playerBottomProgress.setMax(currentSongTotalDuration);
                                isCurrentSongPlaying = jsonObject.getBoolean("song_isplaying");
                                if (isCurrentSongPlaying) {
                                    updateSeekBar(false, finalSeekbarValue);
                                    play_pauseSong.setImageResource(R.drawable.ic_pause_circle_outline);
                                    player_bottom_play_pauseBtn.setImageResource(R.drawable.ic_pause_white);
                                } else
                                    updateSeekbarData(finalSeekbarValue, (currentSongTotalDuration - finalSeekbarValue), (currentSongTotalDuration - finalSeekbarValue));
                                // "mute" is read with getBoolean, so if the field is missing an
                                // exception is thrown and caught, and the icon keeps its old
                                // state.
                                if (jsonObject.getBoolean("mute")) {
                                    volume_btn.setImageResource(R.drawable.ic_volume_off);
                                } else {
                                    volume_btn.setImageResource(R.drawable.ic_volume_up);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception ex) {
                }
                break;
            case "backword_song_json":
                try {
                    // A skip back to the previous song, handled in the same order as the forward
                    // case: title, art request, artist, duration, position and mute icon.
                    final JSONObject jsonObject = receivedJson.getJSONObject("backword_song_json");
                    String seekbarValue = jsonObject.getString("seekbar_data");
                    final long finalSeekbarValue = Long.parseLong(seekbarValue);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                songNamePlayer.setText(jsonObject.getString("song_name"));
                                checkAlbumArtExist(jsonObject.getString("song_name"));
                                songNameBottomPlayer.setText(jsonObject.getString("song_name"));
                                songNamePlayer.setSelected(true);
                                songNameBottomPlayer.setSelected(true);
                                if (jsonObject.getString("song_artist").contains("<unknown>")) {
                                    songArtistPlayer.setText("unknown artist");
                                    songArtistBottomPlayer.setText("unknown artist");
                                } else {
                                    songArtistPlayer.setText(jsonObject.getString("song_artist"));
                                    songArtistBottomPlayer.setText(jsonObject.getString("song_artist"));
                                }
                                currentSongTotalDuration = jsonObject.getInt("seekbar_max");
                                songDuration.setText(Constant.convertDuration(currentSongTotalDuration));
                                playerSeekBar.setMax(currentSongTotalDuration);
                                playerBottomProgress.setMax(currentSongTotalDuration);
                                isCurrentSongPlaying = jsonObject.getBoolean("song_isplaying");
                                if (isCurrentSongPlaying) {
                                    updateSeekBar(false, finalSeekbarValue);
                                    play_pauseSong.setImageResource(R.drawable.ic_pause_circle_outline);
                                    player_bottom_play_pauseBtn.setImageResource(R.drawable.ic_pause_white);
                                } else
                                    updateSeekbarData(finalSeekbarValue, (currentSongTotalDuration - finalSeekbarValue), (currentSongTotalDuration - finalSeekbarValue));
                                if (jsonObject.getBoolean("mute")) {
                                    volume_btn.setImageResource(R.drawable.ic_volume_off);
                                } else {
                                    volume_btn.setImageResource(R.drawable.ic_volume_up);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception ex) {
                }
                break;
            case "repeat_song_json":
                // The repeat and shuffle replies are handed to helpers that set the two icons
                // together.
                repeatSong(receivedJson);
                break;
            case "shuffle_song_json":
                shuffleSong(receivedJson);
                break;
            case "volume_mute":
                try {
                    // Only the mute icon changes; the volume seekbar keeps its value.
                    final boolean mute = receivedJson.getJSONObject("volume_mute").getBoolean("mute");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mute) {
                                volume_btn.setImageResource(R.drawable.ic_volume_off);
                            } else {
                                volume_btn.setImageResource(R.drawable.ic_volume_up);
                            }
                        }
                    });

                } catch (Exception e) {
                }
                break;
            case "send_tv_background_images":
                try {
                    // Each name in image_list becomes a TvImages entry. An empty list becomes a
                    // single entry flagged setListEmpty(true), so the fragment always receives at
                    // least one item. Nothing is built unless BackgroundChangeFragment is the
                    // current screen.
                    JSONObject jsonObject = receivedJson.getJSONObject("send_tv_background_images");
                    String selected_image = jsonObject.getString("selected_image");
                    JSONArray jsonArray = jsonObject.getJSONArray("image_list");
                    if (getCurrentFragment().equals(BACKGROUND_CHANGE_FRAGMENT)) {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.FragmentContainer);
                        if (fragment != null) {
                            if (fragment instanceof BackgroundChangeFragment) {
                                ArrayList<TvImages> images = new ArrayList<>();
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        TvImages tvImages = new TvImages();
                                        String imageName = jsonArray.getString(i);
                                        tvImages.setImageName(imageName);
                                        images.add(tvImages);
                                    }
                                } else {
                                    TvImages tvImages = new TvImages();
                                    tvImages.setListEmpty(true);
                                    images.add(tvImages);
                                }
                                ((BackgroundChangeFragment) fragment).setImageList(images);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                break;
            case "get_tv_background_images_thumbnails":
                try {
                    // A thumbnail archive follows this message on the same socket. Its bytes are
                    // read until the stream ends, written to files/TvMusicBox/<file_name>,
                    // unpacked, and then the background screen checks its thumbnails.
                    String file_name = receivedJson.getString("file_name");
                    String mypath = getFilesDir() + File.separator + "TvMusicBox" + File.separator;
                    InputStream input = new DataInputStream(socket.getInputStream());
                    OutputStream output = null;
                    try {
                        File thumbnailFolder = new File(getFilesDir(), "/TvMusicBox");
                        //Creating the not existing above director
                        if (!thumbnailFolder.exists()) {//If there is no folder it will be created.
                            thumbnailFolder.mkdirs();
                        }
                        mypath = mypath + file_name;
                        // A name that would resolve outside the folder, such as "../x.zip", fails
                        // the check; break then leaves the switch without writing anything.
                        if (!isInsideFolder(thumbnailFolder, new File(mypath)))
                            break;
                        output = new FileOutputStream(mypath);
                    } catch (FileNotFoundException e) {
                        output = null;
                    }
                    byte[] buffer = new byte[2048];
                    int bytesRead = 0;
                    // The copy loop stops only when read returns -1, meaning the socket's input
                    // has ended, not after a byte count.
                    while ((bytesRead = input.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                    output.flush();
                    output.close();
                    // Unpacking also deletes the downloaded zip. The visible screen is refreshed
                    // only when every step succeeded.
                    boolean isUnzipped = unpackZip(mypath);
                    if (isUnzipped) {
                        if (getCurrentFragment().equals(BACKGROUND_CHANGE_FRAGMENT)) {
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.FragmentContainer);
                            if (fragment != null)
                                if (fragment instanceof BackgroundChangeFragment)
                                    ((BackgroundChangeFragment) fragment).checkThumbnails();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case "album_art_data":
                try {
                    String mypath = "";
                    // A size of zero or less skips the download; mypath stays empty, and
                    // updateAlmbumArt shows the default icon.
                    String file_name = receivedJson.getString("albumart_name");
                    int size = receivedJson.getInt("albumart_size");
                    if (size > 0) {
                        mypath = getFilesDir() + File.separator + "TvMusicBoxAlbum" + File.separator;
                        InputStream input = new DataInputStream(socket.getInputStream());
                        OutputStream output = null;
                        try {
                            File albumArtFolder = new File(getFilesDir(), "/TvMusicBoxAlbum");
                            //Creating the not existing above director
                            if (!albumArtFolder.exists()) {//If there is no folder it will be created.
                                albumArtFolder.mkdirs();
                            }
                            // Art is cached as files/TvMusicBoxAlbum/<name>.png. A cached file is
                            // shown at once, and break leaves the switch without reading from the
                            // socket.
                            mypath = mypath + file_name + ".png";
                            File albumart = new File(mypath);
                            if (!isInsideFolder(albumArtFolder, albumart))
                                break;
                            if (albumart.isFile()) {
                                updateAlmbumArt(mypath, size);
                                break;
                            } else
                                output = new FileOutputStream(mypath);

                        } catch (FileNotFoundException e) {
                            output = null;
                        }
                        // The buffer has albumart_size bytes, which limits each single read. The
                        // loop still keeps reading until the stream ends.
                        byte[] buffer = new byte[size];
                        int bytesRead = 0;
                        while ((bytesRead = input.read(buffer)) != -1) {
                            output.write(buffer, 0, bytesRead);//writting the bytes to the directory
                        }
                        output.flush();
                        output.close();
                    }
                    updateAlmbumArt(mypath, size);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * The dialog is built only once per activity, so repeated version messages do not stack
     * dialogs. Pressing Ok stores a flag that makes Constant.checkVersionDiffDialog skip the check
     * from then on.
     */
    private void showVersionDiffDialog() {
        if (versionDiffDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("Please update TV MusicBox app on your android TV");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constant.setVersionDiffDialog(MainActivity.this);
                }
            });
            versionDiffDialog = builder.create();
            versionDiffDialog.show();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The added separator
     * prevents a sibling with the same prefix from matching; for example,
     * ".../TvMusicBoxAlbum2/a.png" does not match ".../TvMusicBoxAlbum/".
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
        return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
    }

    /**
     * Extracts every entry of the archive into files/TvMusicBox. Entries that resolve outside that
     * folder are skipped, and directory entries are created as folders. Afterwards every .zip file
     * in the folder is deleted, including the archive just unpacked. It returns false on any
     * IOException and true otherwise.
     */
    private boolean unpackZip(String path) {
        try {
            String _targetLocation = getFilesDir() + File.separator + "TvMusicBox" + File.separator;
            String canonicalTarget = new File(_targetLocation).getCanonicalPath() + File.separator;
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(path)));
            ZipEntry ze;
            byte[] buffer = new byte[2048];
            int count;
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                File entryFile = new File(_targetLocation + filename);
                // skip entries that would be written outside the target folder
                if (!entryFile.getCanonicalPath().startsWith(canonicalTarget)) {
                    zis.closeEntry();
                    continue;
                }
                // Only directory entries create folders. A file entry whose parent folder does not
                // yet exist makes FileOutputStream fail, which ends the method with false.
                if (ze.isDirectory()) {
                    entryFile.mkdirs();
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(entryFile);
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
                zis.closeEntry();
            }
            zis.close();

            File extDir = new File(_targetLocation);
            // Keeps only names ending in ".zip", so the extracted images stay and the downloaded
            // archives are removed.
            File[] files = extDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".zip");
                }
            });
            if (files.length > 0) {
                for (File file : files)
                    file.delete();
            }

        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Starts a countdown for the rest of the song and redraws the bars on each one-second tick.
     * With isSongStart true, the full duration is used; otherwise the remaining time is total
     * minus seekbarValue. For example, a total of 180000 and a seekbarValue of 60000 run a 120000
     * ms timer. The timer is created on the UI thread, because CountDownTimer needs a thread with
     * a Looper to deliver its ticks.
     */
    private void updateSeekBar(boolean isSongStart, long seekbarValue) {
        try {
            long songDuration = isSongStart ? currentSongTotalDuration : (currentSongTotalDuration - seekbarValue);

            // Any earlier timer is stopped before the new one is posted, so a newer position takes
            // over from the old one.
            if (timer != null)
                timer.cancel();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timer = new CountDownTimer(songDuration, 1000) {

                        public void onTick(long millisUntilFinished) {

                            updateSeekbarData(seekbarValue, songDuration, millisUntilFinished);
                        }

                        public void onFinish() {

                        }
                    }.start();

                }
            });

        } catch (Exception e) {

        }

    }

    /**
     * The elapsed time is (songDuration + seekbarValue) - millisUntilFinished. It is shown as
     * mm:ss and written to both bars. For example, with songDuration 120000, seekbarValue 60000
     * and 110000 left, the elapsed time is 70000, shown as "01:10". Minutes are not wrapped into
     * hours. Locale.ENGLISH keeps the digits ASCII on every device locale.
     */
    private void updateSeekbarData(long seekbarValue, long songDuration, long millisUntilFinished) {
        String hms = String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes((songDuration + seekbarValue) - millisUntilFinished),
                TimeUnit.MILLISECONDS.toSeconds((songDuration + seekbarValue) - millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((songDuration + seekbarValue) - millisUntilFinished)));
        songCurrentDuration.setText(hms);
        playerSeekBar.setProgress((int) ((songDuration + seekbarValue) - millisUntilFinished));
        playerBottomProgress.setProgress((int) ((songDuration + seekbarValue) - millisUntilFinished));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging the player bar sends stop_updating_seekbar as the touch begins; a volume drag
        // sends nothing at that point.
        if (seekBar.getId() == R.id.playerSeekbar) {
            stopUpdatingSeekbar();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the player bar sends its new position with start_updating_seekbar, and the
        // volume bar sends its level with isSeekBar true. The local timer is not restarted here;
        // it waits for the TV's next playback message.
        int id = seekBar.getId();
        switch (id) {
            case R.id.playerSeekbar:
                Constant.sendAnalyticsData(mFirebaseAnalytics, fbMainScreen, "Player", "Player Seekbar");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("command", "start_updating_seekbar");
                    jsonObject.put("current_position", seekBar.getProgress());
                    clientSocketConnection.sendData(socket, jsonObject, null);
                } catch (Exception ex) {
                }
                break;
            case R.id.volumeSeekbar:
                Constant.sendAnalyticsData(mFirebaseAnalytics, fbMainScreen, "Player", "Volume Seekbar");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("command", "volume_");
                    jsonObject.put("value", seekBar.getProgress());
                    jsonObject.put("isSeekBar", true);
                    clientSocketConnection.sendData(socket, jsonObject, null);
                } catch (Exception ex) {
                }
                break;
        }
    }

    /**
     * Left empty, so nothing is sent while the user is still dragging; only the release in
     * onStopTrackingTouch reaches the TV.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Sent when a player seekbar drag starts and before each song upload. Failures, including a
     * missing connection, are ignored.
     */
    public void stopUpdatingSeekbar() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "stop_updating_seekbar");
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception ex) {
        }
    }

    /**
     * repeat_count 0, 1 and 2 choose the off, repeat-all and repeat-one icons; any other value
     * leaves the repeat icon as it is. Every repeat update also shows shuffle as off.
     */
    private void repeatSong(final JSONObject obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = obj.getJSONObject("repeat_song_json");
                    int repeatCount = data.getInt("repeat_count");
                    shuffleSong.setImageResource(R.drawable.shuffel_transparent_m);
                    if (repeatCount == 1) {
                        repeatSong.setImageResource(R.drawable.repeat_all_m);
                    } else if (repeatCount == 2) {
                        repeatSong.setImageResource(R.drawable.repeat_1_m);
                    } else if (repeatCount == 0) {
                        repeatSong.setImageResource(R.drawable.repeat_transparent_m);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Turning shuffle on also shows repeat as off, so the two icons never appear active together.
     */
    private void shuffleSong(final JSONObject obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = obj.getJSONObject("shuffle_song_json");
                    boolean flag = data.getBoolean("shuffle");
                    if (!flag) {
                        shuffleSong.setImageResource(R.drawable.shuffel_transparent_m);
                    } else {
                        shuffleSong.setImageResource(R.drawable.shuffel_m);
                        repeatSong.setImageResource(R.drawable.repeat_transparent_m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts to the UI thread, so the socket reply handlers can call it from any thread. The long
     * toast is centred on the screen.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * The grant result is read but does not start a connection, so after granting the permission
     * the user taps the connect button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constant.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0) {
                    int permissionWriteExternalCheck = grantResults[0];
                }
                break;
        }
    }

    /**
     * Each call sets up and shows the progress dialog again, so it can be driven by repeated
     * progress reports from any thread. The title reads, for example, "Synchronizing ... (2/5)".
     * At 100, when the message names an image (ending in .jpg or .JPG, or containing .jpeg, .JPEG,
     * .png or .PNG), the dialog closes and the background screen reloads its list one second
     * later.
     */
    public void updateProgressbar(final long value, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.setTitle("Synchronizing ... (" + singleFileUploadingCount + "/" + totalFileUploadingCount + ")");
                progressDialog.setMessage(msg);
                progressDialog.setProgress((int) (value));
                progressDialog.show();
                if (value==100&&(msg.endsWith(".jpg") || msg.endsWith(".JPG") || msg.contains(".jpeg") || msg.contains(".JPEG") ||msg.contains(".png") ||msg.contains(".PNG"))) {
                    progressDialog.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.FragmentContainer);
                            if (fragment != null) {
                                if (fragment instanceof BackgroundChangeFragment) {
                                    ((BackgroundChangeFragment) fragment).getTvImagesList();
                                }
                            }
                        }
                    },1000);
                }
            }
        });

    }

    /**
     * The dialog cannot be cancelled. A null listener still lets the button close it, because
     * AlertDialog buttons dismiss the dialog by default.
     */
    public void showAlertDialog(String title, String message, String positive, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialogStyle);
        // Set the title for the alert
        alertDialog.setTitle(title);
        // Prevent the user from cancelling the AlertDialog
        alertDialog.setCancelable(false);
        // Set the message for the alert
        alertDialog.setMessage(message);
        // Set a positive button and its click listener on alert dialog
        alertDialog.setPositiveButton(positive, listener);
        // Display the alert dialog on the screen
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connectToTv:
                // A name that is blank after trimming is refused. The name is saved untrimmed,
                // then the discovered service must match Constant.HostServiceName and the
                // permission check must pass before connecting and opening the playlist screen.
                if (!userName.getText().toString().trim().equalsIgnoreCase("")) {
                    Constant.setUesrName(this, userName.getText().toString());
                    if (Constant.HostServiceName.equalsIgnoreCase(serviceName)) {
                        Constant.sendAnalyticsData(mFirebaseAnalytics, fbMainScreen, "Connect_TV", "Connect TV");
                        if (permissions.checkPermission()) {
                            connectToServer();
                            loadFragments(PLAYLISTFRAGMENT, "", "");
                        } else
                            permissions.requestPermissions();
                    } else {
                        showAlertDialog("Connection Error", getResources().getString(R.string.welcome_txt), "Ok", null);
                    }
                } else
                    Toast.makeText(this, "Please Enter Username", Toast.LENGTH_LONG).show();

                break;
            case R.id.slideDown:
                sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            case R.id.musicplayerBottom:
                sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;
            case R.id.repeatSong:
                Constant.sendAnalyticsData(mFirebaseAnalytics, fbMainScreen, "Player", "Repeat");
                playercommands("repeat_song_json");
                break;
            case R.id.forwardSong:
                Constant.sendAnalyticsData(mFirebaseAnalytics, fbMainScreen, "Player", "Forword");
                playercommands("forword_song_json");
                break;
            case R.id.rewindSong:
                Constant.sendAnalyticsData(mFirebaseAnalytics, fbMainScreen, "Player", "Rewind");
                playercommands("backword_song_json");
                break;
            case R.id.shuffleSong:
                Constant.sendAnalyticsData(mFirebaseAnalytics, fbMainScreen, "Player", "Shuffle");
                playercommands("shuffle_song_json");
                break;
            case R.id.play_pauseSong:
            case R.id.player_bottom_play_pauseBtn:
                // The local play flag is flipped right away, before the TV confirms. The TV's next
                // song-detail message overwrites it.
                if (isCurrentSongPlaying) {
                    Constant.sendAnalyticsData(mFirebaseAnalytics, fbMainScreen, "Player", "Pause");
                    isCurrentSongPlaying = false;
                    playercommands("pause_song_json");
                } else {
                    Constant.sendAnalyticsData(mFirebaseAnalytics, fbMainScreen, "Player", "Play");
                    playercommands("play_song_player");
                    isCurrentSongPlaying = true;
                }
                break;
            case R.id.volume_btn:
                playercommands("volume_mute");
                break;
        }
    }

    /**
     * Each known button command becomes a message carrying the same command string. The reply
     * arrives under the same name and is handled in processCommand.
     */
    private void playercommands(String command) {
        try {
            JSONObject jsonObject = new JSONObject();
            switch (command) {
                case "pause_song_json":
                    jsonObject.put("command", "pause_song_json");
                    break;
                case "play_song_player":
                    jsonObject.put("command", "play_song_player");
                    break;
                case "forword_song_json":
                    jsonObject.put("command", "forword_song_json");
                    break;
                case "backword_song_json":
                    jsonObject.put("command", "backword_song_json");
                    break;
                case "repeat_song_json":
                    jsonObject.put("command", "repeat_song_json");
                    break;
                case "shuffle_song_json":
                    jsonObject.put("command", "shuffle_song_json");
                    break;
                case "volume_mute":
                    jsonObject.put("command", "volume_mute");
                    break;
            }
            clientSocketConnection.sendData(socket, jsonObject, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Called through the reconnect dialog's listener. After the user confirms, the dialog is
     * closed first and then the activity finishes.
     */
    @Override
    public void exitApplication() {
        Constant.showAlertDialog(MainActivity.this, "Exit", "Are you sure you want to exit the application ?", "Exit", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(reconnectDialog!=null)
                    reconnectDialog.dismiss();
                MainActivity.this.finish();
            }
        });
    }


    /**
     * Pops back to before the first back-stack entry, inclusive, which empties the stack and the
     * fragment container.
     */
    private void clearFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
            fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Cross-fades the mini player and the full player art with the slide offset. At offset
        // 0.25, for example, the mini bar has alpha 0.75 and the art 0.25.
        musicplayerBottom.setAlpha(1 - slideOffset);
        findViewById(R.id.albumart_image_layout).setAlpha(slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // The mini player is removed only when the panel is fully expanded, so it cannot take taps
        // meant for the full player.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            musicplayerBottom.setVisibility(View.GONE);
        } else {
            musicplayerBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // Stops discovery and closes the reconnect dialog. When the TV is online, it also tells
        // the TV to drop this user; onResume announces the user again.
        if (nsdHelper != null)
            nsdHelper.stopDiscovery();
        if (reconnectDialog != null && reconnectDialog.isShowing())
            reconnectDialog.dismiss();
        if (!isTvOffline)
           deleteUsername();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
