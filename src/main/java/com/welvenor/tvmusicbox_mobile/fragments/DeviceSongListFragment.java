/*
 * Lets the user pick songs for one playlist, either by ticking entries from
 * MediaFileHelper.retrieveAllSongs or by opening a system content picker, and passes the result to
 * MainActivity.addSongToPlayList with the playlist id from the arguments. onCreate loads the song
 * list and builds the adapter. onCreateView then binds the views, shows the list, queues a single
 * showcase on the ADD button and opens a mode-choice dialog that cannot be cancelled. Typing in
 * the search view swaps the adapter's data for a filtered subset of the loaded list. The ADD
 * button sends whatever the adapter reports as selected.
 */
package com.welvenor.tvmusicbox_mobile.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvenor.tvmusicbox_mobile.Model.Showcase;
import com.welvenor.tvmusicbox_mobile.Model.SongDetail;
import com.welvenor.tvmusicbox_mobile.R;
import com.welvenor.tvmusicbox_mobile.Util.Constant;
import com.welvenor.tvmusicbox_mobile.Util.MediaFileHelper;
import com.welvenor.tvmusicbox_mobile.activity.MainActivity;
import com.welvenor.tvmusicbox_mobile.adapters.SongListAdapter;
import com.welvenor.tvmusicbox_mobile.customUI.CustomTextView;

import java.util.ArrayList;

public class DeviceSongListFragment extends Fragment
        implements SongListAdapter.SongItemClickListner, SearchView.OnQueryTextListener, View.OnClickListener {

    /**
     * Target of every add. It is read in onCreate and stays null when no arguments were set.
     */
    String playlist_id;
    SongListAdapter listAdapter;
    RecyclerView songslistRv;
    /**
     * Unfiltered source for search. It is only ever assigned from retrieveAllSongs, never from a
     * filtered result.
     */
    ArrayList<SongDetail> list;
    CustomTextView sendSongTv;
    MainActivity activity;
    SearchView songSearchView;
    MediaFileHelper mediaFileHelper;

    /**
     * Kept so onDestroy can dismiss the mode dialog if it is still on screen.
     */
    AlertDialog alertdialog;

    /**
     * The key "playlist_id" must match the one onCreate reads back.
     */
    public static DeviceSongListFragment newInstance(String playlist_id) {
        DeviceSongListFragment fragment = new DeviceSongListFragment();
        Bundle args = new Bundle();
        args.putString("playlist_id", playlist_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playlist_id = getArguments().getString("playlist_id");
        }

        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        mediaFileHelper = new MediaFileHelper(activity);
        list = mediaFileHelper.retrieveAllSongs();
        listAdapter = new SongListAdapter(getActivity());
        listAdapter.setSongItemClickListner(this);

    }


    /**
     * Resets the adapter to the full list and reattaches it with a new layout manager. It runs
     * from onCreateView and again when the in-app option is chosen, so songslistRv must already be
     * bound.
     */
    public void updateSongList(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listAdapter.setData(list);
        listAdapter.setSongItemClickListner(this);
        songslistRv.setLayoutManager(layoutManager);
        songslistRv.setItemAnimator(new DefaultItemAnimator());
        songslistRv.setAdapter(listAdapter);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.song_list_fragment, container, false);
        songslistRv = view.findViewById(R.id.songslistRv);
        songSearchView = view.findViewById(R.id.searchview_device_song);
        sendSongTv = view.findViewById(R.id.sendSongTv);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        sendSongTv.setOnClickListener(this);

        songSearchView.setQueryHint("Search Songs");
        songSearchView.setOnQueryTextListener(this);

        songSearchView.setOnClickListener(this);

        updateSongList();
        setShowcaseList();
        showOptionsDialog();
        return view;
    }

    private void setShowcaseList() {
        Showcase showcase = new Showcase(getActivity());
        showcase.setViewID(String.valueOf(sendSongTv.getId()));
        showcase.setView(sendSongTv);
        showcase.setTitle("Adding Songs");
        showcase.setDescription("Click here to search & select songs to be added to your playlist.");
        showcase.setColor(activity.getResources().getColor(R.color.dualcolor_start_color));
        // Constant.totalShowcase is shared static state. Clearing it and resetting the count drops
        // any queue another screen left behind, so only this one step runs.
        Constant.totalShowcase.clear();
        Constant.totalShowcase.add(showcase);

        Constant.totalShowcaseCount=0;
        Constant.setShowcase(getActivity(),showcase);

    }

    @Override
    public void OnSongClickListner(View view, int position,boolean itemSelected,int selectedItemCount) {

        // Label reflects the adapter's running count, e.g. 3 selected gives "ADD (3)" and 0 gives
        // plain "ADD".
        String s= selectedItemCount>0?"ADD ("+selectedItemCount+")":"ADD";
        sendSongTv.setText(s);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }


    /**
     * Case-insensitive substring match on song names, always rebuilt from the full list, so
     * deleting characters widens the result again. For example, "LO" matches "Hello". An empty
     * query matches every song because contains("") is true.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        ArrayList<SongDetail> temp = new ArrayList<>();
        if(s!=null){
            s = s.toLowerCase();
            for (int i=0;i<list.size();i++){
                if (list.get(i).getSongName().toLowerCase().contains(s)){
                    temp.add(list.get(i));
                }
            }
            if (listAdapter!=null) {
                listAdapter.setData(temp);
                listAdapter.notifyDataSetChanged();
            }

        }
        return false;
    }

    /**
     * Index order matters: the dialog handler treats index 1 as the in-app list and every other
     * index as the system picker.
     */
    final CharSequence[] music_select_option = {"Select from device", "Select  within Application"};
    void showOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        alertdialog = builder.setTitle("Choose selection type")
                .setSingleChoiceItems(music_select_option, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 1) {
                            updateSongList();
                        } else {
                            openMusicSelector();
                        }
                        dialogInterface.dismiss();
                    }
                }).create();
        // The user must choose a mode. Selecting an item is the only way the dialog closes.
        alertdialog.setCancelable(false);
        alertdialog.show();
    }

    public void openMusicSelector(){

        Intent intent = new Intent();
        intent.setType("audio/mpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // If getSongDataFromURI returns null, nothing is added and the dialog is not
                // reopened.
                if (data != null && data.getData()!= null) {
                    Uri uri = data.getData();
                    MediaFileHelper helper = new MediaFileHelper(getActivity());
                    ArrayList<SongDetail> songDetails = helper.getSongDataFromURI(uri);
                    if(songDetails != null){
                        ((MainActivity) getActivity()).addSongToPlayList(playlist_id, songDetails);
                    }
                }
                else{
                    // An OK result with no Uri brings the mode choice back.
                    showOptionsDialog();
                }
            }
            else {
                // A non-OK result reopens the dialog only when no Intent came back at all.
                if(data == null){
                    showOptionsDialog();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                activity.onBackPressed();
                break;

            case R.id.search_close_btn:
                // Reloads the full list so the next query filters fresh data. The adapter is not
                // refreshed here.
                list = mediaFileHelper.retrieveAllSongs();

                break;


            case R.id.searchview_device_song:

                // Expands the collapsed search view when the view itself is tapped.
                songSearchView.setIconified(false);

                break;

            case  R.id.sendSongTv:
                ArrayList<SongDetail> sendlist = new ArrayList<>();
                // Selections are keyed by string, so one key yields at most one song in the list
                // that is sent.
                ArrayMap<String,SongDetail> selectedItem = listAdapter.getSelectedListItem();

                if(selectedItem.size()==0){
                    Toast.makeText(activity, "Please select atleast one song", Toast.LENGTH_SHORT).show();

                }else {
                    //google Analytics
                    FirebaseAnalytics mFirebaseAnalytics = activity.mFirebaseAnalytics;
                    // The analytics event is logged only when at least one song is selected,
                    // before the hand-off.
                    Constant.sendAnalyticsData(mFirebaseAnalytics,"Mobile Songlist Fragment","Songlist","Selected song sync");

                    sendlist.addAll(selectedItem.values());
                    ((MainActivity) getActivity()).addSongToPlayList(playlist_id, sendlist);
                }


                break;

        }
    }
      //Dismiss the dialog so its window is not leaked
    @Override
    public void onDestroy() {
        if (alertdialog!=null){
            if(alertdialog.isShowing()){
                alertdialog.dismiss();
            }
        }
        super.onDestroy();
    }
}
