/*
 * Shows a RecyclerView of gradient swatches, each built in code from a SystemDefaultImages entry's
 * orientation index and two colors rather than loaded from a file. A list holding exactly one
 * entry whose isEmpty is true is shown as a single placeholder message instead. getItemViewType
 * picks the type, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it.
 * Taps on a swatch go to the listener set through setOnItemClickListner.
 */
package com.welvenor.tvmusicbox_mobile.adapters;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvenor.tvmusicbox_mobile.Model.SystemDefaultImages;
import com.welvenor.tvmusicbox_mobile.R;

import java.util.ArrayList;

public class SystemDefaultImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private onItemClickListner onItemClickListener;
    private ArrayList<SystemDefaultImages> imagesList = null;
    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private final int DEFAULT_HOLDER = 0;
    private final int EMPTY_DATA_HOLDER = 1;
    /**
     * Direction names in the same order as the cases in getGradientdrawable, so index n here names
     * the direction drawn for orientation n.
     */
    public String[] orientationValue = {"BL_TR", "BOTTOM_TOP", "BR_TL", "LEFT_RIGHT", "RIGHT_LEFT", "TL_BR", "TOP_BOTTOM", "TR_BL"};


    public SystemDefaultImagesAdapter(ArrayList<SystemDefaultImages> imagesList) {
        this.imagesList = imagesList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;

        View rootView;
        switch (viewType) {
            case DEFAULT_HOLDER:
                rootView = inflater.inflate(R.layout.system_default_images_item, parent, false);
                holder = new MyViewHolder(rootView);
                break;
            case EMPTY_DATA_HOLDER:
                rootView = inflater.inflate(R.layout.empty_data_layout, parent, false);
                holder = new EmptyDataViewHolder(rootView);
                break;
            // Not reached with the two codes getItemViewType returns; it falls back to the swatch
            // layout.
            default:
                rootView = inflater.inflate(R.layout.system_default_images_item, parent, false);
                holder = new MyViewHolder(rootView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, so the cast below matches the holder built in
        // onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case DEFAULT_HOLDER:
                SystemDefaultImages images = imagesList.get(position);
                MyViewHolder defaultViewHolder = (MyViewHolder) holder;
                // A new drawable is built on every bind rather than cached.
                defaultViewHolder.imageView.setImageDrawable(getGradientdrawable(images.getOrientation(), images.getStartColor(), images.getEndColor()));

                break;
            case EMPTY_DATA_HOLDER:
                EmptyDataViewHolder emptyDataViewHolder = (EmptyDataViewHolder) holder;
                emptyDataViewHolder.message_textview.setText("Images Not Found \n \nAdd some Image");
                break;
        }

    }


    private class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private RelativeLayout item_main_layout;

        private MyViewHolder(View rootView) {
            super(rootView);
            imageView = rootView.findViewById(R.id.tv_images_item_img);
            item_main_layout = rootView.findViewById(R.id.item_main_layout);
            item_main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onItemClickListener must be set before any tap, as it is called without a
                    // null check. The position can be NO_POSITION (-1) if the tap lands during a
                    // data change.
                    onItemClickListener.onItemClicked(view, getAdapterPosition());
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


    /**
     * The placeholder type is used only when the list has exactly one entry and that entry reports
     * isEmpty. A one-entry empty list shows the message, while a two-entry list shows two swatches
     * whatever isEmpty says. imagesList.get(position) runs only after the size check, when the
     * only position is 0.
     */
    public int getItemViewType(int position) {
        if (imagesList.size() == 1 && imagesList.get(position).isEmpty())
            return EMPTY_DATA_HOLDER;
        else
            return DEFAULT_HOLDER;
    }

    /**
     * Any orientation outside 0 to 7 falls back to BL_TR. For example, orientation 3 with a red
     * start color and a blue end color gives a left-to-right fade from red to blue. The colors are
     * always passed in start, end order.
     */
    private GradientDrawable getGradientdrawable(int orientation, int Start_Color, int End_Color) {
        GradientDrawable gradientDrawable = null;
        // map the orientation index to a gradient direction
        switch (orientation) {
            case 0:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                        new int[]{Start_Color, End_Color});

                break;
            case 1:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[]{Start_Color, End_Color});

                break;
            case 2:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BR_TL,
                        new int[]{Start_Color, End_Color});

                break;
            case 3:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{Start_Color, End_Color});

                break;
            case 4:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                        new int[]{Start_Color, End_Color});

                break;
            case 5:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        new int[]{Start_Color, End_Color});

                break;
            case 6:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{Start_Color, End_Color});

                break;
            case 7:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL,
                        new int[]{Start_Color, End_Color});

                break;

            default:
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                        new int[]{Start_Color, End_Color});
                break;

        }
        // A radius of 0 keeps the corners square.
        gradientDrawable.setCornerRadius(0);

        return gradientDrawable;
    }

    @Override
    public int getItemCount() {
        // Counts the placeholder entry too, so the empty state still yields one row.
        return imagesList.size();
    }


    public interface onItemClickListner {
        void onItemClicked(View view, int position);
    }

    public void setOnItemClickListner(onItemClickListner onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
