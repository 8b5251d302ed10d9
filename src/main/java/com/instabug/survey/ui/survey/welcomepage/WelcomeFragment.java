/*
 * Adds a dismiss button and gesture handling to the shared welcome page. Dismissing goes through
 * close(), which asks the hosting SurveyActivity to end the survey. The take-survey button uses
 * the primary colour from InstabugCore.
 */
package com.instabug.survey.ui.survey.welcomepage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.instabug.library.core.InstabugCore;
import com.instabug.survey.R;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.gestures.GesturesHandler;

public class WelcomeFragment extends WelcomeAbstractFragment implements View.OnTouchListener, GesturesHandler.GestureCallback {


    @Override
    public void close() {
        // The cast to SurveyActivity assumes that activity hosts this fragment.
        if (getActivity() == null || survey == null) {
            return;
        }
        ((SurveyActivity) getActivity()).dismissSurvey(survey);
    }


    @Override
    protected int getTakeSurveyButtonColor() {
        return InstabugCore.getPrimaryColor();
    }


    public void handleDismissButtonClicked() {
        close();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        ImageView dismissButton = (ImageView) findViewById(R.id.survey_partial_close_btn);
        LinearLayout container = (LinearLayout) findViewById(R.id.instabug_dialog_survey_container);
        if (container != null) {
            container.setOnTouchListener(this);
        }

        if (dismissButton != null) {
            dismissButton.setOnClickListener(this);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The container consumes every touch, so touches never reach views behind it.
        GesturesHandler.handle(view, motionEvent, true, true, this);
        return true;
    }

    @Override
    public void onClick() {
        //no op
    }

    @Override
    public void onClick(View view) {
        // The parent handles the take-survey button; only the dismiss id is checked here.
        super.onClick(view);
        if (view.getId() == R.id.survey_partial_close_btn) {
            handleDismissButtonClicked();
        }

    }

}
