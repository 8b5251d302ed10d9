/*
 * Shows a survey's first NPS question as a partial prompt, and opens the full survey as soon as a
 * score is picked. It reuses the parent's NPS view and title display. It also makes the host
 * activity's background transparent, shows the shadow and calls traversCloseBtnAfter with the
 * NpsView's id.
 */
package com.instabug.survey.ui.survey.nps.partial;

import android.os.Bundle;
import android.view.View;

import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.survey.nps.NPSQuestionFragment;

import org.jetbrains.annotations.NotNull;

public class PartialNpsQuestionFragment extends NPSQuestionFragment {


    public PartialNpsQuestionFragment() {
    }

    /**
     * The survey must be non-null and have at least one question, or get(0) throws.
     */
    public static PartialNpsQuestionFragment newInstance(Survey survey) {
        Bundle args = new Bundle();
        args.putSerializable("survey", survey);
        args.putSerializable("question", survey.getQuestions().get(0));
        PartialNpsQuestionFragment fragment = new PartialNpsQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        // With no activity, the background, shadow and close-button steps are all skipped.
        if (getActivity() == null) return;

        ((SurveyActivity) getActivity()).setBackgroundTransparent(true);
        if (shadow != null) shadow.setVisibility(View.VISIBLE);

        if (npsLayout != null) {
            traversCloseBtnAfter(npsLayout.getId());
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
    public void onScoreSelected(int score) {
        // This override replaces the parent's behavior, so the survey callbacks are never
        // notified. The score goes on the survey's first question as a string, for example 4
        // becomes "4", and the survey is then opened.
        if (survey != null && survey.getQuestions() != null && survey.getQuestions().size() > 0) {
            survey.getQuestions().get(0).setAnswer(String.valueOf(score));
            handleOpenSurveyClicked(survey, false);
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        // Only delegates, so the parent still shows the title and any existing score.
        super.onViewCreated(view, savedInstanceState);
    }
}
