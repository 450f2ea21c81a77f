/*
 * Plain holder for one gradient: a start colour, an end colour and an orientation index, each set
 * and read through its own accessor pair.
 */
package com.welvenor.tvmusicbox_mobile.Model;

/**
 * A gradient background: two ARGB colours and an orientation index 0-7.
 */
public class SystemDefaultImages {
    /**
     * Packed ARGB ints, the form Color.parseColor returns, so they compare directly with such
     * values.
     */
    private int startColor;
    private int endColor;
    private int orientation;
    private boolean empty;

    public int getStartColor() {
        return startColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isEmpty() {
        return empty;
    }
}
