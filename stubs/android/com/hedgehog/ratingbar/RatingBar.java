/*
 * Stand-in for the hedgehog RatingBar view, which no registry here serves. It hands the work on
 * to android.widget.RatingBar and reports each change as the app's rate dialogs expect.
 */
package com.hedgehog.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        setOnRatingBarChangeListener((bar, rating, fromUser) -> listener.onRatingChange(rating));
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float RatingCount);
    }
}
