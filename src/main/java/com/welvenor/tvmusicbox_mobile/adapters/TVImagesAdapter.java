/*
 * Shows TV images in a RecyclerView, loading each from its path with Glide, and forwards both taps
 * and long presses on an item to one listener. A list of exactly one entry whose isListEmpty is
 * true is drawn as a placeholder message instead of an image. onBindViewHolder branches on the
 * view type that getItemViewType returned, so each cast matches the holder that onCreateViewHolder
 * built.
 */
package com.welvenor.tvmusicbox_mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvenor.tvmusicbox_mobile.Model.TvImages;
import com.welvenor.tvmusicbox_mobile.R;

import java.util.ArrayList;

public class TVImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private onItemClickListner onItemClickListener;
    private ArrayList<TvImages> imagesList = null;
    private final int DEFAULT_HOLDER = 0;
    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private final int EMPTY_DATA_HOLDER = 1;

    public TVImagesAdapter(ArrayList<TvImages> imagesList) {
        this.imagesList = imagesList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;

        View rootView;
        switch (viewType) {
            case DEFAULT_HOLDER:
                rootView = inflater.inflate(R.layout.tv_images_item, parent, false);
                holder = new MyViewHolder(rootView);
                break;
            case EMPTY_DATA_HOLDER:
                rootView = inflater.inflate(R.layout.empty_data_layout, parent, false);
                holder = new EmptyDataViewHolder(rootView);
                break;
            default:
                rootView = inflater.inflate(R.layout.tv_images_item, parent, false);
                holder = new MyViewHolder(rootView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case DEFAULT_HOLDER:
                TvImages images = imagesList.get(position);
                MyViewHolder defaultViewHolder = (MyViewHolder) holder;
                defaultViewHolder.addedBy.setText("Added by " + images.getAddedBy());
                // An empty path falls back to a bundled drawable. getImagePath must not return
                // null, since equals is called on it.
                if (!images.getImagePath().equals("")) {
                    // Glide loads off the main thread and sets the image when it is ready; a new
                    // request into the same recycled view replaces the earlier one.
                    Glide.with(defaultViewHolder.imageView.getContext()).load(images.getImagePath()).into(defaultViewHolder.imageView);
                } else {
                    Glide.with(defaultViewHolder.imageView.getContext()).load(R.drawable.bicycle).into(defaultViewHolder.imageView);
                }
                break;
            case EMPTY_DATA_HOLDER:
                EmptyDataViewHolder emptyDataViewHolder = (EmptyDataViewHolder) holder;
                emptyDataViewHolder.message_textview.setText("Images Not Found \n \nAdd some Image");
                break;
        }

    }


    private class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView addedBy;
        private ImageView imageView;
        private RelativeLayout item_main_layout;

        private MyViewHolder(View rootView) {
            super(rootView);
            addedBy = rootView.findViewById(R.id.tv_images_item_text);
            addedBy.setVisibility(View.GONE);
            imageView = rootView.findViewById(R.id.tv_images_item_img);
            item_main_layout = rootView.findViewById(R.id.item_main_layout);
            item_main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both callbacks need onItemClickListener set beforehand, as neither checks
                    // for null.
                    onItemClickListener.onItemClicked(view, getAdapterPosition());
                }
            });
            item_main_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemClickListener.onItemLongClicked(view, getAdapterPosition());
                    // Returning true consumes the long press, so no ordinary click is delivered
                    // after it.
                    return true;
                }
            });
        }
    }


    private class EmptyDataViewHolder extends RecyclerView.ViewHolder {

        private TextView message_textview;

        private EmptyDataViewHolder(View itemView) {
            super(itemView);
            message_textview = itemView.findViewById(R.id.message_textview);
        }

    }


    public int getItemViewType(int position) {
        // Only a one-entry list whose entry reports isListEmpty gets the placeholder; with two or
        // more entries every row is an image. get(position) runs only after the size check, when
        // position is 0.
        if (imagesList.size() == 1 && imagesList.get(position).isListEmpty())
            return EMPTY_DATA_HOLDER;
        else
            return DEFAULT_HOLDER;
    }

    @Override
    public int getItemCount() {
        // The placeholder entry is counted, giving one row for the empty state.
        return imagesList.size();
    }


    public interface onItemClickListner {
        void onItemClicked(View view, int position);

        void onItemLongClicked(View view, int position);
    }

    public void setOnItemClickListner(onItemClickListner onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
