package com.welvenor.tvmusicbox_mobile.Model;

import android.content.Context;
import android.view.View;

/**
 * One hint of a hint tour: the view it points at, its texts and colour, and the id that marks it shown.
 */
public class Showcase {
    private String viewID;
    private View view;
    private String title;
    private String description;
    private int color;

    public Showcase(Context context) {
    }

    public String getViewID() {
        return viewID;
    }

    public void setViewID(String viewID) {
        this.viewID = viewID;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
