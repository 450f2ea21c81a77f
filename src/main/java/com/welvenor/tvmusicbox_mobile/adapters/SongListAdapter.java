/*
 * Shows songs as a multi-select list in a RecyclerView. Tapping a row flips its toggle and adds or
 * removes that song in a selection map keyed by song id. After each tap the listener gets the
 * position, the new checked state and the selection's size. Holders are recycled, so
 * onBindViewHolder sets each toggle from the map rather than trusting the view's last state.
 * setData must supply the list before the RecyclerView lays out, since getItemCount reads its
 * size.
 */
package com.welvenor.tvmusicbox_mobile.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvenor.tvmusicbox_mobile.Model.SongDetail;
import com.welvenor.tvmusicbox_mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.MyViewHolder> {
    private List<SongDetail> playList = null;
    private SongItemClickListner itemClickListner;
    private Activity activity;
    /**
     * Keyed by song id, so selecting the same song twice keeps one entry. getSelectedListItem
     * returns this same map, not a copy.
     */
    private ArrayMap<String, SongDetail> selectedListItem = new ArrayMap<>();

    public SongListAdapter(Activity activity) {
        this.activity = activity;
    }

    public ArrayMap<String, SongDetail> getSelectedListItem() {
        return selectedListItem;
    }

    public void setData(ArrayList<SongDetail> playList) {
        this.playList = playList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView songName;
        TextView addedBy;
        TextView songDuration;
        TextView artistName;
        LinearLayout playlistItemDetailLL;
        ToggleButton addSongToggle;

        public MyViewHolder(View rootView) {
            super(rootView);
            playlistItemDetailLL = rootView.findViewById(R.id.playlistItemDetailLL);
            songName = rootView.findViewById(R.id.songName);
            songDuration = rootView.findViewById(R.id.songDuration);
            artistName = rootView.findViewById(R.id.artistName);
            addSongToggle = rootView.findViewById(R.id.addSongIV);
            playlistItemDetailLL.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            boolean check = false;
            // performClick flips the ToggleButton's checked state, so isChecked below reads the
            // state after the tap.
            addSongToggle.performClick();

            if (addSongToggle.isChecked()) {
                check = true;
                selectedListItem.put(playList.get(getAdapterPosition()).getSongID(), playList.get(getAdapterPosition()));
            } else {
                check = false;
                selectedListItem.remove(playList.get(getAdapterPosition()).getSongID());
            }
            // itemClickListner must have been set through setSongItemClickListner, as it is called
            // without a null check.
            itemClickListner.OnSongClickListner(view, getAdapterPosition(), check, selectedListItem.size());

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.songdetail_layout, parent, false);
        return new MyViewHolder(rootView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        SongDetail songDetail = playList.get(position);
        holder.songName.setText(songDetail.getSongName());
        holder.songDuration.setText(songDetail.getDuration());
        if (songDetail.getArtist().contains("unknown")) {
            holder.artistName.setText("unknown artist");
        } else
            holder.artistName.setText(songDetail.getArtist());

        // A recycled holder keeps the toggle state of its previous song, so the toggle is set on
        // every bind.
        if (selectedListItem.containsKey(songDetail.getSongID()))
            holder.addSongToggle.setChecked(true);
        else
            holder.addSongToggle.setChecked(false);


    }


    /**
     * Scales the image so its longer side equals maxSize and keeps the aspect ratio. A 400x200
     * bitmap with maxSize 100 has ratio 2 and becomes 100x50, and a 200x400 one becomes 50x100. A
     * square has ratio 1, takes the else branch and becomes maxSize on both sides. The int cast
     * truncates the shorter side.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    @Override
    public int getItemCount() {
        return playList.size();
    }

    public interface SongItemClickListner {
        void OnSongClickListner(View view, int position, boolean isChecking, int selectedSize);
    }

    public void setSongItemClickListner(SongItemClickListner itemClickListner) {
        this.itemClickListner = itemClickListner;
    }
}
