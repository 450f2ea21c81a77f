/*
 * Lists the TV playlists and offers refresh, creation through an input dialog, and a popup menu
 * for changing the TV background. The fragment owns the playlist ArrayList given to
 * PlaylistAdapter. onCreateView asks MainActivity.getPlayList for data, and upDateTvPlayList
 * refills that same list on the UI thread. Tapping a row passes its id, name and position to
 * MainActivity.loadPlaylistDetailsFragment. A two-step showcase is queued on the create and menu
 * buttons.
 */
package com.welvenor.tvmusicbox_mobile.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvenor.tvmusicbox_mobile.Model.PlayListDetails;
import com.welvenor.tvmusicbox_mobile.Model.Showcase;
import com.welvenor.tvmusicbox_mobile.R;
import com.welvenor.tvmusicbox_mobile.Util.Constant;
import com.welvenor.tvmusicbox_mobile.activity.MainActivity;
import com.welvenor.tvmusicbox_mobile.adapters.PlaylistAdapter;
import com.welvenor.tvmusicbox_mobile.customUI.CustomTextView;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment implements View.OnClickListener ,PlaylistAdapter.ItemClickListner{

    RecyclerView tvPlayListRv;
    Button getTvPlayList;
    ImageButton menuBtn;
    /**
     * Refilled in place by upDateTvPlayList rather than reassigned. Row clicks index into it by
     * adapter position.
     */
    ArrayList<PlayListDetails> playlist = new ArrayList<>();
    TextView playlist_count;
    ImageView createPalyList;

    MainActivity activity;

    public static PlaylistFragment newInstance() {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is MainActivity; analytics, loading and creation all go through this
        // reference.
        activity = (MainActivity) getActivity();

    }

    /**
     * Built in onCreateView, so upDateTvPlayList may only run after the view exists.
     */
    PlaylistAdapter listAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tvplaylist_fragment, container, false);
        playlist_count = view.findViewById(R.id.playlist_count);
        tvPlayListRv= view.findViewById(R.id.tvplaylistRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listAdapter = new PlaylistAdapter(playlist);
        listAdapter.setItemClickListner(this);
        tvPlayListRv.setLayoutManager(layoutManager);
        tvPlayListRv.setAdapter(listAdapter);
        getTvPlayList = view.findViewById(R.id.getTvPlayList);
        createPalyList = view.findViewById(R.id.createPlayListFB);
        getTvPlayList.setOnClickListener(this);
        createPalyList.setOnClickListener(this);

        menuBtn = view.findViewById(R.id.menu_btn);


        menuBtn.setOnClickListener(this);
        // The list stays empty until upDateTvPlayList is called with data. The same request is
        // repeated by the getTvPlayList button.
        activity.getPlayList();
        setShowcaseList();

        return view;
    }

    private void setShowcaseList() {
        Showcase showcase1 = new Showcase(getActivity());
        showcase1.setViewID(String.valueOf(createPalyList.getId()));
        showcase1.setView(createPalyList);
        showcase1.setTitle("Create Playlist");
        showcase1.setDescription("Click here to create playlist");
        showcase1.setColor(activity.getResources().getColor(R.color.dualcolor_end_color));

        Showcase showcase2 = new Showcase(getActivity());
        // Appending "01" gives this step an id distinct from the bare view id, e.g. id 2131230900
        // becomes "213123090001".
        showcase2.setViewID(String.valueOf(menuBtn.getId())+"01");
        showcase2.setView(menuBtn);
        showcase2.setTitle("Change Background");
        showcase2.setDescription("Click here to change TV background");
        showcase2.setColor(activity.getResources().getColor(R.color.dualcolor_start_color));

        // Both steps replace whatever shared queue existed, and display starts from the first step
        // with the count reset to 0.
        Constant.totalShowcase.clear();
        Constant.totalShowcase.add(showcase1);
        Constant.totalShowcase.add(showcase2);
        Constant.totalShowcaseCount=0;
        Constant.setShowcase(getActivity(),showcase1);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.getTvPlayList:
                activity.getPlayList();
                break;

            case  R.id.createPlayListFB:
                showDialog();
                break;

            case  R.id.menu_btn:
              showMenuItem();
                break;

        }
    }
    private void showMenuItem() {
        // The anchor is looked up through getView, so this works only while the fragment's view
        // exists.
        PopupMenu popup = new PopupMenu(getActivity(), getView().findViewById(R.id.menu_btn));
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.change_tv_background, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.change_background:
                        // Navigation is by fragment name string, with the two extra arguments left
                        // empty.
                        activity.loadFragments("background_change_fragment", "","");
                        break;

                    case  R.id.change_playlist_name:
                        // This menu item currently only shows a toast.
                        Toast.makeText(activity, "change playlist name", Toast.LENGTH_SHORT).show();
                        break;

                }
                return true;
            }
        });
        //displaying the popup
        popup.show();
    }

    /**
     * Callers may be on any thread. Clearing the list, notifying the adapter and setting the label
     * are posted to the UI thread together, so the adapter never sees a half-filled list.
     */
    public void upDateTvPlayList(final ArrayList<PlayListDetails> list){

        getActivity().runOnUiThread(new Runnable(){
            public void run(){
                playlist.clear();
                playlist.addAll(list);
                listAdapter.notifyDataSetChanged();
                // No pluralisation: 1 entry shows "1 Playlist" and 3 show "3 Playlist".
                String playListCount = String.valueOf(list.size())+" Playlist";
                playlist_count.setText(playListCount);
            }});

    }

    public void showDialog() {

        //google Analytics
        FirebaseAnalytics mFirebaseAnalytics = activity.mFirebaseAnalytics;
        Constant.sendAnalyticsData(mFirebaseAnalytics,"Playlist Fragment","Playlist","Create Dialog");




        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled. Only Cancel, or OK with a non-empty name, closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.input_dialog_layout);

        //set dialog Title
        CustomTextView dialogTitle =  dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Playlist Name");

        //set dialog Edittext
        final EditText inputPlaylist = dialog.findViewById(R.id.dialogET);
        inputPlaylist.setHint("Please enter playlist name");

        Button cancelButton  = dialog.findViewById(R.id.dialogCancelBtn);
        Button okButton = dialog.findViewById(R.id.dialogOkBtn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an exactly empty string is rejected. A name of spaces such as "  " is
                // passed to createPlaylist, and the dialog stays open with an error otherwise.
                if(!inputPlaylist.getText().toString().equalsIgnoreCase("")) {
                    activity.createPlaylist(inputPlaylist.getText().toString());
                    dialog.dismiss();
                }
                else{
                    inputPlaylist.setError("Please Enter Playlist Name");
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    @Override
    public void OnItemClickListner(View currentView, int position) {
        try {

            // Any exception here, such as a position outside the current list, is swallowed, so
            // the tap simply does nothing.
            String playListId =playlist.get(position).getPlaylistId();
            String playlistName = playlist.get(position).getPlaylistName();
            activity.loadPlaylistDetailsFragment(playListId,playlistName,position);
        }catch(Exception e){}
    }
}
