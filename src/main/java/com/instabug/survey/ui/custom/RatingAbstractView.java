/*
 * Lays out five star characters, centred in a row, and keeps a single float rating that decides
 * how many of them are painted. Each tap calls setRating with the new value and fromUser true,
 * which stores it, repaints every star and reports it. The constructor's call passes false, so it
 * only paints all five grey.
 */
package com.instabug.survey.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.instabug.library.core.InstabugCore;

/**
 * Five stars. Tapping a star rates that many, and tapping the star of the current rating again
 * clears it; both are reported as coming from the user.
 */
public class RatingAbstractView extends LinearLayout {

    private static final int STARS = 5;

    public interface OnRatingBarChangeListener {
        void onRatingChanged(RatingAbstractView ratingBar, float rating, boolean fromUser);
    }

    private final TextView[] stars = new TextView[STARS];
    private float rating;
    @Nullable
    private OnRatingBarChangeListener onRatingBarChangeListener;

    public RatingAbstractView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < STARS; i++) {
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(40);
            star.setContentDescription(String.valueOf(i + 1));
            // Star i carries the value i + 1, the same number as its content description.
            final int value = i + 1;
            // Toggles: with rating 3, tapping the third star gives 0, and tapping the fourth gives
            // 4.
            star.setOnClickListener(v -> setRating(rating == value ? 0 : value, true));
            addView(star);
            stars[i] = star;
        }
        setRating(0, false);
    }

    public float getRating() {
        return rating;
    }

    /**
     * Only a rating from the user is reported to the listener.
     */
    public void setRating(float rating, boolean fromUser) {
        this.rating = rating;
        for (int i = 0; i < STARS; i++) {
            // A star is lit when its index is below the rating, so rating 2 lights stars 0 and 1,
            // and a fractional 2.5 lights three.
            stars[i].setTextColor(i < rating ? InstabugCore.getPrimaryColor() : Color.LTGRAY);
        }
        if (fromUser && onRatingBarChangeListener != null) {
            onRatingBarChangeListener.onRatingChanged(this, rating, true);
        }
    }

    public void setOnRatingBarChangeListener(@Nullable OnRatingBarChangeListener listener) {
        onRatingBarChangeListener = listener;
    }
}
