/*
 * Concrete rate-us screen that adds close-button and touch handling to the parent. The close
 * button is shown only while TalkBack is on, and a tap on it finishes the survey through
 * finishNPSSurvey(true). For a survey that cannot be dismissed, the container's touches go to
 * onTouch. onTouch consumes them unless the app is live and app store rating is enabled.
 */
package com.instabug.survey.ui.survey.rateus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.instabug.library.util.AccessibilityUtils;
import com.instabug.survey.settings.SurveysSettings;
import com.instabug.survey.ui.SurveyActivity;

/**
 * extends {@link RateUsAbstractFragment}.
 */

public class RateUsFragment extends RateUsAbstractFragment {

    public RateUsFragment() {

    }

    /**
     * Without TalkBack, the listener is cleared and the button removed from the layout. With
     * TalkBack, a tap finishes the survey if the activity is still attached.
     */
    private void initCloseBtn(@NonNull ImageView closeButton) {
        if (!AccessibilityUtils.isTalkbackEnabled()) {
            closeButton.setOnClickListener(null);
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setOnClickListener(view -> {
                SurveyActivity baseSurveyActivity = (SurveyActivity) getActivity();
                if (baseSurveyActivity != null) {
                    baseSurveyActivity.finishNPSSurvey(true);
                }
            });
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        // With no close button, the container touch setup below is skipped as well.
        if (closeBtn == null) return;

        initCloseBtn(closeBtn);

        // Only non-dismissible surveys route container touches here; removing the click listener
        // leaves touch handling as the container's only response.
        if (container != null && survey != null && !survey.isDismissible()) {
            container.setOnTouchListener(this);
            container.setOnClickListener(null);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        // Touches are consumed here unless the app is live and app store rating is enabled
        if (survey == null) return true;

        // Only in this case are touches passed to the inherited handler; every other path returns
        // true and swallows them.
        if (SurveysSettings.isAppLive() && survey.isAppStoreRatingEnabled()) {
            return super.onTouch(view, event);
        }

        return true;
    }

}
