/*
 * Stand-in for the Spotlight hint library, which the registries here do not serve. Only the calls
 * the app makes. A hint is a plain overlay over the activity in the mask colour, with the heading
 * and sub-heading next to the target view. A touch or Back dismisses it and tells the listener the
 * usage id. Each usage id is shown once: it is remembered across starts.
 */
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

public class SpotlightView extends FrameLayout {
    private static final String PREFS = "spotlight_shown";

    private final LinearLayout texts;
    private boolean dismissOnTouch;
    private boolean dismissOnBackPress;
    private String usageId;
    private SpotlightListener listener;
    private View target;

    private SpotlightView(Activity activity) {
        super(activity);
        texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(32, 32, 32, 32);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
        setFocusableInTouchMode(true);
    }

    public void setListener(SpotlightListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dismissOnBackPress && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Puts the texts just below the target, or just above it when it sits in the lower half. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] here = new int[2], there = new int[2];
        getLocationInWindow(here);
        target.getLocationInWindow(there);
        int y = there[1] - here[1];
        texts.setTranslationY(y < getHeight() / 2 ? y + target.getHeight() : y - texts.getHeight());
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    private void addText(String text, int color, int size) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(size);
        texts.addView(textView);
    }

    public static class Builder {
        private final Activity activity;
        private final SpotlightView view;
        private int headingColor, subHeadingColor, headingSize, subHeadingSize;
        private String heading, subHeading;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new SpotlightView(activity);
        }

        /**
         * The duration is ignored in this stub, which adds the hint at once, unlike the library,
         * which animates its entry.
         */
        public Builder introAnimationDuration(long duration) {
            return this;
        }

        /**
         * The reveal animation is never played here: the overlay simply appears.
         */
        public Builder enableRevealAnimation(boolean enable) {
            return this;
        }

        public Builder performClick(boolean performClick) {
            return this;
        }

        public Builder fadeinTextDuration(long duration) {
            return this;
        }

        public Builder lineAnimDuration(long duration) {
            return this;
        }

        /**
         * This stub draws no line or arc, so the colour is dropped.
         */
        public Builder lineAndArcColor(int color) {
            return this;
        }

        public Builder enableDismissAfterShown(boolean enable) {
            return this;
        }

        public Builder headingTvColor(int color) {
            headingColor = color;
            return this;
        }

        public Builder headingTvSize(int size) {
            headingSize = size;
            return this;
        }

        public Builder headingTvText(String text) {
            heading = text;
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            subHeadingColor = color;
            return this;
        }

        public Builder subHeadingTvSize(int size) {
            subHeadingSize = size;
            return this;
        }

        public Builder subHeadingTvText(String text) {
            subHeading = text;
            return this;
        }

        /**
         * The mask is a flat background colour over the whole content, with no cut-out around the
         * target as in the library.
         */
        public Builder maskColor(int color) {
            view.setBackgroundColor(color);
            return this;
        }

        public Builder target(View target) {
            view.target = target;
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            view.dismissOnTouch = dismiss;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismiss) {
            view.dismissOnBackPress = dismiss;
            return this;
        }

        public Builder usageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        /**
         * Shows the hint unless its usage id was shown before; either way the view is returned.
         */
        public SpotlightView show() {
            android.content.SharedPreferences shown = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (shown.getBoolean(view.usageId, false)) {
                return view;
            }
            shown.edit().putBoolean(view.usageId, true).apply();
            view.addText(heading, headingColor, headingSize);
            view.addText(subHeading, subHeadingColor, subHeadingSize);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            view.requestFocus();
            return view;
        }
    }
}
