/*
 * Shows a survey's first question as a stand-alone star rating over a transparent activity, then
 * opens the survey once a rating is picked. newInstance stores both the survey and its first
 * question. The parent's onCreate restores the question, and this onCreate restores the survey. A
 * rating change writes the value onto the survey's first question and calls
 * handleOpenSurveyClicked instead of the survey callbacks, which this newInstance never sets.
 */
package com.instabug.survey.ui.survey.starrating.partial;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.instabug.library.util.OrientationUtils;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.custom.RatingAbstractView;
import com.instabug.survey.ui.survey.starrating.StarRatingQuestionFragment;

public class PartialStarRatingQuestionFragment extends StarRatingQuestionFragment {

    public static PartialStarRatingQuestionFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        bundle.putSerializable("question", survey.getQuestions().get(0));

        PartialStarRatingQuestionFragment partialStarRatingQuestionFragment =
                new PartialStarRatingQuestionFragment();
        partialStarRatingQuestionFragment.setArguments(bundle);
        return partialStarRatingQuestionFragment;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // Without an activity, the transparency and close-button setup below is skipped. The cast
        // requires the host to be a SurveyActivity.
        if (getActivity() == null) {
            return;
        }
        ((SurveyActivity) getActivity()).setBackgroundTransparent(true);

        // The shadow, close-button and landscape changes happen only when both the close button
        // and the shadow views exist.
        if (closeBtn != null && shadow != null) {
            shadow.setVisibility(View.VISIBLE);

            if (ratingBar != null) {
                traversCloseBtnAfter(ratingBar.getId());
            }

            if (OrientationUtils.isInLandscape(getActivity())) {
                if (ratingBar == null) {
                    return;
                }
                // The cast assumes the rating bar sits in a RelativeLayout. setMargins takes
                // pixels, so this sets 8 px above and below in landscape.
                RelativeLayout.LayoutParams ratingBarParams =
                        (RelativeLayout.LayoutParams) ratingBar.getLayoutParams();
                ratingBarParams.setMargins(0, 8, 0, 8);
                ratingBar.setLayoutParams(ratingBarParams);
                ratingBar.requestLayout();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    @Override
    public void onRatingChanged(RatingAbstractView ratingBar, float rating, boolean fromUser) {
        // Requires a bound rating bar and a survey with at least one question, since the rating is
        // written to question 0.
        if (this.ratingBar == null || survey == null || survey.getQuestions() == null ||
                survey.getQuestions().size() == 0) {
            return;
        }

        this.ratingBar.setRating(rating, false);
        // The rating is truncated, so 2.5 is stored as "2". Unlike the parent, a 0 rating is
        // stored as "0" and is not cleared.
        survey.getQuestions().get(0).setAnswer(String.valueOf((int) rating));
        handleOpenSurveyClicked(survey, false);
    }
}
