package com.instabug.survey.ui.gestures;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class GesturesHandler {

    private static final int SWIPE_DISTANCE_DP = 100;

    private static float downY;

    public interface GestureCallback {

        void close();

        void onClick();
    }

    /**
     * Follows one touch from down to up: a swipe up or down, where allowed, farther than the swipe
     * distance closes; a touch that barely moves is a click.
     */
    public static void handle(View view, MotionEvent event, boolean swipeUpEnabled, boolean swipeDownEnabled, GestureCallback callback) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float distance = event.getRawY() - downY;
            float swipe = SWIPE_DISTANCE_DP * view.getResources().getDisplayMetrics().density;
            if (Math.abs(distance) <= ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                callback.onClick();
            } else if ((distance <= -swipe && swipeUpEnabled) || (distance >= swipe && swipeDownEnabled)) {
                callback.close();
            }
        }
    }
}
