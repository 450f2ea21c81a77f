/*
 * Shows the songs of one playlist in a RecyclerView and hands every data action (loading, playing,
 * deleting, renaming) to the hosting MainActivity. onCreate reads the playlist id and name and
 * caches the activity, so it must run before onCreateView. onCreateView then wires the adapter,
 * buttons and swipe helper, and finally asks the activity for the songs. The activity answers
 * through upDateTvSongList, which refills listData on the UI thread. listData is the one list
 * shared by the adapter, the click and swipe handlers and the refresh path.
 */
package com.welvenor.tvmusicbox_mobile.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welvenor.tvmusicbox_mobile.Model.Showcase;
import com.welvenor.tvmusicbox_mobile.Model.SongDetail;
import com.welvenor.tvmusicbox_mobile.R;
import com.welvenor.tvmusicbox_mobile.Util.Constant;
import com.welvenor.tvmusicbox_mobile.activity.MainActivity;
import com.welvenor.tvmusicbox_mobile.adapters.PlaylistDetailAdapter;
import com.welvenor.tvmusicbox_mobile.customUI.CustomTextView;

import java.util.ArrayList;

public class SongListFragment extends Fragment implements View.OnClickListener {
    RecyclerView recyclerView;
    /**
     * The adapter is built around this exact instance, so it is only ever cleared and refilled in
     * place; adapter positions index straight into it.
     */
    ArrayList<SongDetail> listData = new ArrayList<>();
    MainActivity activity;
    PlaylistDetailAdapter listAdapter;
    /**
     * Every MainActivity call in this fragment is keyed by this id; it comes from the arguments in
     * onCreate or from setPlaylistId.
     */
    public String playlist_id;
    String playlistName;
    private Paint p = new Paint();
    ImageButton addSongToPlayListFB;
    ImageButton menuBtn;
    private TextView playlistCount;


    /**
     * The id and name go into the arguments bundle under the same keys onCreate reads back, so
     * they are restored when the system recreates the fragment.
     */
    public static SongListFragment newInstance(String param1, String param2) {
        SongListFragment fragment = new SongListFragment();
        Bundle args = new Bundle();
        args.putString("playlist_id", param1);
        args.putString("playlist_name", param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Drag directions are 0 and swipe directions are LEFT only, so rows can be swiped leftwards
     * but not dragged to reorder.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

        @Override
        public boolean onMove(RecyclerView paramRecyclerView, RecyclerView.ViewHolder paramViewHolder, RecyclerView.ViewHolder paramViewHolder2) {
            Toast.makeText(getActivity(), "on Move", Toast.LENGTH_SHORT).show();
            return false;
        }


        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
            final SongDetail item = listData.get(viewHolder.getAdapterPosition());
            // The swiped row stays translated off-screen until the list is refreshed after a
            // deletion or the No handler rebinds it.
            Constant.displayDialog(getActivity(), "Delete Song", "Are you sure you want to remove Song from playlist ?",
                    "No", "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // The song is the one swiped, even if the list changed since.
                            activity.deleteSongFromPlaylist(playlist_id, item.getSongID());
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Restore the swiped row
                            listAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }, false);


        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Only swipes get a background; the Canvas and drawing calls run on each frame of the
            // swipe animation.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                Paint paint = new Paint();
                View itemView = viewHolder.itemView;
                // dX is negative for a leftward swipe, and only LEFT swipes are enabled, so the
                // drawing happens in the else branch.
                if (dX > 0) {
                } else {
                    paint.setColor(getResources().getColor(R.color.dualcolor_start_color));
                    // The rectangle runs from the right edge minus the swiped distance to the
                    // right edge; for example, dX = -120 on a row whose right edge is at 720 fills
                    // x 600 to 720.
                    c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), paint);
                }
            }
            // The background is drawn first, so when super draws the item moved by dX, the row
            // paints over it.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance, and then playlist_id
        // must come from setPlaylistId.
        if (getArguments() != null) {
            playlist_id = getArguments().getString("playlist_id");
            playlistName = getArguments().getString("playlist_name");
        }
        // The cast throws ClassCastException if the host is not a MainActivity; every later
        // activity call depends on it.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playlist_detail_fragment, container, false);
        recyclerView = view.findViewById(R.id.tvsonglistRV);
        listAdapter = new PlaylistDetailAdapter(listData);
        listAdapter.setSongItemClickListner(new PlaylistDetailAdapter.SongItemClickListner() {
            @Override
            public void OnSongClickListner(View view, final int position) {

                Constant.sendAnalyticsData(activity.mFirebaseAnalytics, "Playlist Songs Fragment", "Songlist", "Play");
                // The adapter position is used both to read the song's fields from listData and as
                // the index passed to playSong.
                activity.playSong(listData.get(position).getSongID(), listData.get(position).getSongName(),
                        listData.get(position).getArtist(),
                        listData.get(position).getDuration(), position);
            }

            @Override
            public void OnDeleteSong(View view, final int position) {
                Constant.sendAnalyticsData(activity.mFirebaseAnalytics, "Playlist Songs Fragment", "Songlist", "Remove Song from playlist Dialog");
                Constant.displayDialog(getActivity(), "Delete Song", "Are you sure you want to remove Song from playlist ?",
                        "No", "Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The song is looked up by position when Yes is pressed, not when
                                // the delete button was tapped.
                                activity.deleteSongFromPlaylist(playlist_id, listData.get(position).getSongID());
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Rebinding every row redraws the list unchanged, so the rows stay
                                // as they were when the user cancels.
                                listAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }, false);
            }
        });
        ((TextView) view.findViewById(R.id.playlist_name)).setText(playlistName);
        playlistCount=view.findViewById(R.id.playlist_count);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(listAdapter);
        view.findViewById(R.id.deletePlaylist_btn).setOnClickListener(this);
        view.findViewById(R.id.playAllSongs_btn).setOnClickListener(this);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        addSongToPlayListFB = view.findViewById(R.id.addSongToPlayListFB);
        menuBtn = view.findViewById(R.id.menu_btn);
        menuBtn.setOnClickListener(this);
        addSongToPlayListFB.setOnClickListener(this);
        // The fetch is requested last, after listAdapter and playlistCount exist, because the
        // result arrives through upDateTvSongList, which writes to both.
        activity.getAllSongs(playlist_id);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // It has to follow the findViewById calls, since the showcases target addSongToPlayListFB
        // and menuBtn.
        setShowcaseList();
        return view;
    }


    /**
     * Builds two showcase steps for the add-songs button and the menu button.
     * Constant.totalShowcase and totalShowcaseCount are static state held in Constant, so they are
     * cleared and reset to 0 each time this view is created, and then the first step is shown.
     */
    private void setShowcaseList() {

        Showcase showcase_1 = new Showcase(getActivity());
        showcase_1.setViewID(String.valueOf(addSongToPlayListFB.getId()));
        showcase_1.setView(addSongToPlayListFB);
        showcase_1.setTitle("Open Add Songs Screen");
        showcase_1.setDescription("Click here to open screen for adding songs.");
        showcase_1.setColor(activity.getResources().getColor(R.color.dualcolor_end_color));


        Showcase showcase_2 = new Showcase(getActivity());
        // The "02" suffix keeps this step's id different from a plain view-id string; a view id of
        // 42 would give "4202".
        showcase_2.setViewID(String.valueOf(menuBtn.getId())+"02");
        showcase_2.setView(menuBtn);
        showcase_2.setTitle("Change Playlist Name");
        showcase_2.setDescription("Click here to change playlist name");
        showcase_2.setColor(activity.getResources().getColor(R.color.dualcolor_start_color));

        Constant.totalShowcase.clear();
        Constant.totalShowcase.add(showcase_1);
        Constant.totalShowcase.add(showcase_2);
        Constant.totalShowcaseCount = 0;

        Constant.setShowcase(getActivity(), showcase_1);

    }


    /**
     * Callers may be on any thread, so the work is posted to the UI thread. The items are copied
     * into listData rather than keeping the caller's list, and getActivity() must be non-null,
     * meaning the fragment must still be attached.
     */
    public void upDateTvSongList(final ArrayList<SongDetail> list) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listData.clear();
                listData.addAll(list);
                // The count label is the size plus a fixed word; 3 songs gives "3 Songs", and 1
                // gives "1 Songs".
                String item = String.valueOf(list.size()) + " " +  "Songs";
                playlistCount.setText(item);
                listAdapter.notifyDataSetChanged();

            }
        });
    }


    @Override
    public void onClick(final View view) {
        // Ids not listed here fall through and do nothing.
        switch (view.getId()) {
            case R.id.deletePlaylist_btn:
                Constant.sendAnalyticsData(activity.mFirebaseAnalytics, "Playlist Songs Fragment", "Playlist", "Delete Dialog");
                Constant.displayDialog(getActivity(), "Delete Playlist", "Are you sure you want to delete playlist ?",
                        "No", "Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Deleting the playlist and any navigation afterwards are left to
                                // the activity; this fragment does not touch listData here.
                                activity.deletePlaylist(playlist_id);
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                            }
                        }, false);
                break;
            case R.id.playAllSongs_btn:
                Constant.sendAnalyticsData(activity.mFirebaseAnalytics, "Playlist Songs Fragment", "Playlist", "Play All");
                activity.playAllPlaylistSong(playlist_id);
                break;
            case R.id.addSongToPlayListFB:
                // Opens the add-songs screen for the same playlist id; the list here refreshes
                // only when the activity calls upDateTvSongList again.
                activity.loadAddSongListFragment(playlist_id);
                break;
            case R.id.back_btn:
                activity.onBackPressed();
                break;
            case R.id.menu_btn:
                showMenuItem();
                break;
        }
    }


    private void showMenuItem() {
        PopupMenu popup = new PopupMenu(getActivity(), menuBtn);
        popup.getMenuInflater().inflate(R.menu.playlist_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.change_playlist_name) {
                    changePlaylistNameDialog();
                }
                // It returns true for every menu item, so each click counts as handled, even for
                // ids other than change_playlist_name.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Builds a custom input dialog for renaming. Because it is not cancelable, only the Ok and
     * Cancel buttons close it; back presses and outside taps do not.
     */
    private void changePlaylistNameDialog() {
        Constant.sendAnalyticsData(activity.mFirebaseAnalytics, "Playlist Songs Fragment", "Playlist", "Change Playlist Dialog");

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.input_dialog_layout);

        CustomTextView tvTitle = dialog.findViewById(R.id.dialogTitle);
        tvTitle.setText("Change Playlist Name");

        final EditText inputPlaylist = dialog.findViewById(R.id.dialogET);
        inputPlaylist.setHint("Playlist Name");
        inputPlaylist.setText(playlistName);
        // This puts the caret after the prefilled current name so the user can edit from the end.
        inputPlaylist.setSelection(inputPlaylist.length());

        Button dialogButtonCancel = dialog.findViewById(R.id.dialogCancelBtn);
        Button dialogButtonOk = dialog.findViewById(R.id.dialogOkBtn);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; a name of two spaces has length 2 and is
                // accepted as-is, with no trimming.
                if (inputPlaylist.getText().toString().length() != 0) {
                    // The old name comes from playlistName, which this method does not update, so
                    // the next dialog opens prefilled with the name the fragment was created with.
                    activity.changePlaylistName(playlist_id, playlistName, inputPlaylist.getText().toString());
                    dialog.dismiss();
                } else {
                    // The error is shown on the field and the dialog stays open until a non-empty
                    // name is entered or Cancel is pressed.
                    inputPlaylist.setError("Please Enter Playlist Name");
                }
            }
        });

        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A view holder that keeps a reference to the row's delete_song_btn view, which
     * getSwipableView returns.
     */
    public class RemovableViewHolder extends RecyclerView.ViewHolder {

        private View mRemoveableView;

        public RemovableViewHolder(View view) {
            super(view);
            mRemoveableView = view.findViewById(R.id.delete_song_btn);
        }

        public View getSwipableView() {
            return mRemoveableView;
        }

    }

    /**
     * If this is called before onCreate and the fragment has arguments, onCreate replaces this
     * value with the "playlist_id" argument.
     */
    public void setPlaylistId(String playlist_id){
        this.playlist_id=playlist_id;
    }

}
