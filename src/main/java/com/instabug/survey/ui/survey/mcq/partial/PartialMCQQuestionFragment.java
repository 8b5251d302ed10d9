/*
 * Shows a survey's first multiple-choice question as a partial, in-place prompt, and opens the
 * full survey once the user picks an answer or starts dragging the option list. newInstance puts
 * the survey and its first question into the arguments, and onCreate reads the survey back.
 * initViews turns the host activity's background transparent, shows the shadow and adds a fade
 * overlay that matches the theme. onViewCreated attaches the scroll listener that opens the
 * survey.
 */
package com.instabug.survey.ui.survey.mcq.partial;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.instabug.library.InstabugColorTheme;
import com.instabug.library.core.InstabugCore;
import com.instabug.survey.R;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.survey.mcq.MCQQuestionFragment;

import org.jetbrains.annotations.NotNull;

public class PartialMCQQuestionFragment extends MCQQuestionFragment {

    private View fadeView;

    public PartialMCQQuestionFragment() {
    }

    /**
     * The survey must be non-null with at least one question, or the get(0) call throws.
     */
    public static PartialMCQQuestionFragment newInstance(Survey survey) {
        Bundle args = new Bundle();
        args.putSerializable("survey", survey);
        args.putSerializable("question", survey.getQuestions().get(0));
        PartialMCQQuestionFragment fragment = new PartialMCQQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        fadeView = findViewById(R.id.survey_mcq_fade);

        // With no activity, everything after this point is skipped, including the fade overlay and
        // the close-button call.
        if (getActivity() == null) return;

        ((SurveyActivity) getActivity()).setBackgroundTransparent(true);
        if (shadow != null) shadow.setVisibility(View.VISIBLE);
        if (optionalAnswersGridView != null) {
            optionalAnswersGridView.setEnabled(true);
            optionalAnswersGridView.setVerticalScrollBarEnabled(false);
        }

        // A missing fade view also skips the traversCloseBtnAfter call at the end.
        if (fadeView == null) return;

        // The light theme gets the light fade drawable, and every other theme gets the dark one.
        if (InstabugCore.getTheme() == InstabugColorTheme.InstabugColorThemeLight) {
            fadeView.setBackgroundResource(R.drawable.ibg_survey_mcq_fade_light);
        } else {
            fadeView.setBackgroundResource(R.drawable.ibg_survey_mcq_fade_dark);
        }
        fadeView.setVisibility(View.VISIBLE);

        traversCloseBtnAfter(R.id.instabug_survey_mcq_grid_container);
    }

    @Override
    public void onAnswerClicked(View v, String answer) {
        // The answer goes on the survey's own first question, the same object that
        // handleOpenSurveyClicked receives, so the choice travels with the survey.
        if (survey != null && survey.getQuestions() != null && survey.getQuestions().size() != 0) {
            survey.getQuestions().get(0).setAnswer(answer);
            handleOpenSurveyClicked(survey, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without the grid, no scroll listener is attached, and only a click on an answer can open
        // the survey.
        if (optionalAnswersGridView == null) {
            return;
        }

        optionalAnswersGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the start of a finger-drag scroll opens the survey; idle and fling state
                // changes are ignored.
                if (survey != null && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    handleOpenSurveyClicked(survey, false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
