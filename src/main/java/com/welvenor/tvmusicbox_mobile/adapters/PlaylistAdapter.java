/*
 * Shows playlists in a RecyclerView, one row per PlayListDetails entry, and forwards taps on a row
 * to a listener. The holder registers itself on the row's container layout in its constructor.
 * Each bind fills the name, creator, date and a song count from the entry at that position. The
 * list is kept by reference, so the caller must notify the adapter after changing it.
 */
package com.welvenor.tvmusicbox_mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvenor.tvmusicbox_mobile.Model.PlayListDetails;
import com.welvenor.tvmusicbox_mobile.R;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.MyViewHolder> {
    private List<PlayListDetails> playList = null;
    /**
     * Must be set through setItemClickListner before any row is tapped, since onClick calls it
     * without a null check.
     */
    ItemClickListner itemClickListner;

    public PlaylistAdapter(List<PlayListDetails> playList) {
        this.playList = playList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView playlistName;
        public TextView createdBy;
        public TextView createdDate;
        public TextView totalSongsCount;
        LinearLayout playlistItemLL;

        public MyViewHolder(View view) {
            super(view);
            playlistName = view.findViewById(R.id.playlistName);
            createdBy = view.findViewById(R.id.createdBy);
            createdDate = view.findViewById(R.id.createdDate);
            totalSongsCount = view.findViewById(R.id.totalSongs);
            playlistItemLL = view.findViewById(R.id.playlistItemLL);
            playlistItemLL.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the tap lands while the
            // data is changing; the listener receives it unchanged.
            PlaylistAdapter.this.itemClickListner.OnItemClickListner(view, getAdapterPosition());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tvplaylist_item_layout, parent, false);
        return new MyViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PlayListDetails playListDetails = playList.get(position);
        holder.playlistName.setText(playListDetails.getPlaylistName());
        holder.createdBy.setText(playListDetails.getCreatedBy());
        holder.createdDate.setText(playListDetails.getCreatedDate());
        // The count is joined with a label, so a playlist of 12 songs shows "12 Songs".
        String songCounts = playListDetails.getTotalSongsInPlayList() + " Songs";
        holder.totalSongsCount.setText(songCounts);
    }

    @Override
    public int getItemCount() {
        // Throws if the list passed to the constructor is null.
        return playList.size();
    }

    public interface ItemClickListner {
        void OnItemClickListner(View view, int position);
    }

    public void setItemClickListner(ItemClickListner itemClickListner) {
        this.itemClickListner = itemClickListner;
    }
}
