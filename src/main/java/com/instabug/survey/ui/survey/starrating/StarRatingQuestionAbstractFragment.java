/*
 * Shows one star-rating survey question and stores the chosen rating as that question's answer.
 * newInstance puts the question into the arguments bundle, and onCreate reads it back. initViews
 * finds the rating bar and registers this fragment as its listener. onViewCreated sets the title
 * and restores an earlier answer. Each rating change writes a whole-number string onto the
 * question and reports the question through the survey callbacks.
 */
package com.instabug.survey.ui.survey.starrating;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.ui.custom.RatingAbstractView;
import com.instabug.survey.ui.survey.QuestionFragment;
import com.instabug.survey.ui.survey.SurveyFragmentCallbacks;

public abstract class StarRatingQuestionAbstractFragment extends QuestionFragment implements RatingAbstractView.OnRatingBarChangeListener {

    protected RatingAbstractView ratingBar;

    /**
     * Puts a saved answer back into the bar, for example "4" becomes 4.0f. It does nothing when
     * the answer is null or empty or the bar was not found.
     */
    private void handleSelectedAnswer(@NonNull final Question question) {
        if (question.getAnswer() != null && !question.getAnswer().isEmpty() && ratingBar != null) {
            ratingBar.setRating(Float.valueOf(question.getAnswer()), false);
        }
    }

    /**
     * Always builds the concrete StarRatingQuestionFragment. The callbacks are set on the instance
     * and are not stored in the bundle.
     */
    @NonNull
    public static StarRatingQuestionAbstractFragment newInstance(boolean shouldChangeContainerHeight,
            Question question,
            SurveyFragmentCallbacks surveyFragmentCallbacks) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putSerializable("should_change_container_height", shouldChangeContainerHeight);

        StarRatingQuestionFragment starRatingQuestionFragment = new StarRatingQuestionFragment();
        starRatingQuestionFragment.setArguments(bundle);
        starRatingQuestionFragment.setSurveyFragmentCallbacks(surveyFragmentCallbacks);

        return starRatingQuestionFragment;
    }

    @Override
    public String getAnswer() {
        if (ratingBar != null) {
            // The cast truncates a fractional rating, so 3.7 is returned as "3".
            return Integer.toString((int) ratingBar.getRating());
        } else {
            return null;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_star_rating_question;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        ratingBar = view.findViewById(R.id.ib_ratingbar);
        if (ratingBar != null) {
            ratingBar.setOnRatingBarChangeListener(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes also keeps the callbacks, which were
        // set outside the arguments bundle.
        setRetainInstance(true);
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("question");
        }
    }

    @Override
    public void onRatingChanged(RatingAbstractView ratingBar, float rating, boolean fromUser) {
        if (question == null) {
            return;
        }

        // A rating below one clears the answer, so 0 counts as unanswered, while 4.0 is stored as
        // "4".
        if (rating >= 1) {
            question.setAnswer(Integer.toString((int) rating));
        } else {
            question.setAnswer(null);
        }

        if (surveyFragmentCallbacks != null) {
            surveyFragmentCallbacks.onAnswerRateQuestion(question);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showRatingQuestion(question);
    }

    protected void showRatingQuestion(Question question) {
        // A previous answer is restored only when the title view, the question and its title are
        // all present.
        if (questionTextView != null && question != null && question.getTitle() != null) {
            questionTextView.setText(getQuestionTitle(question.getTitle()));
            handleSelectedAnswer(question);
        }
    }

    /**
     * Hook that returns the title unchanged, so subclasses can reformat it.
     */
    protected String getQuestionTitle(String question) {
        return question;
    }
}
