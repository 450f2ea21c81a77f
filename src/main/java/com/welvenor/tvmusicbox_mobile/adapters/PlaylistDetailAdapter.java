/*
 * Lists the songs of one playlist in a RecyclerView and reports two kinds of tap to a single
 * SongItemClickListner: a tap on the row layout and a tap on the delete icon. Both views register
 * the holder itself as their click listener, and onClick tells them apart by view id. Binding
 * fills the name, added-by, duration and artist text from the SongDetail at the position.
 */
package com.welvenor.tvmusicbox_mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvenor.tvmusicbox_mobile.Model.SongDetail;
import com.welvenor.tvmusicbox_mobile.R;

import java.util.List;

public class PlaylistDetailAdapter extends RecyclerView.Adapter<PlaylistDetailAdapter.MyViewHolder> {
    private List<SongDetail> playList = null;
    /**
     * Must be set through setSongItemClickListner before the user taps a row or the delete icon;
     * onClick calls it without a null check.
     */
    private SongItemClickListner itemClickListner;

    public PlaylistDetailAdapter(List<SongDetail> playList) {
        this.playList = playList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView songName;
        private TextView addedBy;
        private TextView songDuration;
        private TextView artistName;
        LinearLayout playlistItemDetailLL;
        private ImageView deleteSong_img;
        private ImageView visual_img;


        private MyViewHolder(View rootView) {
            super(rootView);
            songName = rootView.findViewById(R.id.songName);
            addedBy = rootView.findViewById(R.id.addedBy);
            songDuration = rootView.findViewById(R.id.songDuration);
            artistName = rootView.findViewById(R.id.artistName);
            playlistItemDetailLL = rootView.findViewById(R.id.playlistItemDetailLL);
            deleteSong_img = rootView.findViewById(R.id.delete_song);
            deleteSong_img.setOnClickListener(this);
            visual_img=rootView.findViewById(R.id.visual_img);
            playlistItemDetailLL.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id because one listener object serves both views;
            // any other id is ignored.
            switch (view.getId()) {
                case R.id.playlistItemDetailLL:
                    itemClickListner.OnSongClickListner(view, getAdapterPosition());
                    break;
                case R.id.delete_song:
                    // Only the position is reported. This adapter does not remove the item itself,
                    // so whoever handles the call must change the list and notify the adapter.
                    itemClickListner.OnDeleteSong(view, getAdapterPosition());
                    break;
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlistdetail_song_item_layout, parent, false);
        return new MyViewHolder(rootView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        SongDetail songDetail = playList.get(position);
        holder.songName.setText(songDetail.getSongName());
        holder.addedBy.setText(songDetail.getAddedBy());
        holder.songDuration.setText(songDetail.getDuration());
        // The match is case-sensitive and partial: an artist of "<unknown>" shows "unknown
        // artist", but "Unknown" is shown as it is. getArtist must not return null.
        if (songDetail.getArtist().contains("unknown"))
            holder.artistName.setText("unknown artist");
        else
            holder.artistName.setText(songDetail.getArtist());
    }

    @Override
    public int getItemCount() {
        return playList.size();
    }

    public interface SongItemClickListner {
        void OnSongClickListner(View view, int position);

        void OnDeleteSong(View view, int position);
    }

    public void setSongItemClickListner(SongItemClickListner itemClickListner) {
        this.itemClickListner = itemClickListner;
    }
}
