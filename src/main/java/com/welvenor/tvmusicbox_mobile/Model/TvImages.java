/*
 * Plain holder for one TV background image's name, thumbnail path, adder and a list-empty flag,
 * read and written through accessors.
 */
package com.welvenor.tvmusicbox_mobile.Model;

/**
 * A background image on the TV; imagePath is its local thumbnail, "" until one is stored.
 */
public class TvImages {
    private String imageName;
    /**
     * Starting at the empty string means getImagePath returns non-null text before any
     * setImagePath call.
     */
    private String imagePath = "";
    private String addedBy;
    private boolean listEmpty;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public boolean isListEmpty() {
        return listEmpty;
    }

    public void setListEmpty(boolean listEmpty) {
        this.listEmpty = listEmpty;
    }
}
