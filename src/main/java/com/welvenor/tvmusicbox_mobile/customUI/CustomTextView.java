/*
 * A TextView that reads a font file name from its XML attributes and loads that typeface from the
 * app's assets/fonts folder.
 */
package com.welvenor.tvmusicbox_mobile.customUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvenor.tvmusicbox_mobile.R;

public class CustomTextView extends TextView {
    Context _context;

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        // A view created from code has no attributes, so it keeps the default typeface.
        init(context, null);
    }


    private void init(Context context, AttributeSet attrs) {
        this._context = context;
        if (attrs != null) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            try {
                // Index 0 is the first attribute declared in the CustomTextView styleable; if it
                // is unset, the text keeps its default typeface.
                String typefaceString = typedArray.getString(0);
                if (typefaceString != null) {
                    Typeface typeface = Typeface.createFromAsset(_context.getAssets(), "fonts/" + typefaceString);
                    this.setTypeface(typeface);
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if loading the font
                // throws.
                typedArray.recycle();
            }
        }
    }
}
