/*
 * Picks the full-form fragment for a question by its type and replaces whatever the shared
 * container shows; the welcome path enters at index 0 and SurveyActivity's next button calls in
 * with the following index. An index at or past the question count ends the survey with the
 * rate-us fragment instead.
 */
package com.instabug.survey.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.survey.mcq.MCQQuestionFragment;
import com.instabug.survey.ui.survey.nps.NPSAbstractQuestionFragment;
import com.instabug.survey.ui.survey.rateus.RateUsAbstractFragment;
import com.instabug.survey.ui.survey.rateus.RateUsFragment;
import com.instabug.survey.ui.survey.starrating.StarRatingQuestionAbstractFragment;
import com.instabug.survey.ui.survey.text.TextQuestionAbstractFragment;

/**
 * Shows the survey's questions in full form, one after another, then the thank-you screen. The
 * SurveyActivity that holds the fragment manager receives their answers.
 */
public class SurveyNavigator {

    public static void navigateToSurveyFromWelcomeScreen(FragmentManager fragmentManager, Survey survey) {
        navigateToQuestion(fragmentManager, survey, 0);
    }

    /**
     * Past the last question, the thank-you screen shows.
     */
    static void navigateToQuestion(FragmentManager fragmentManager, Survey survey, int index) {
        // With three questions, index 3 is the first one past the end.
        if (index >= survey.getQuestions().size()) {
            RateUsFragment thanks = RateUsAbstractFragment.newInstance(survey, null);
            // commitNow attaches the fragment and runs its lifecycle at once, so
            // showRateUsQuestion acts on an added fragment rather than one still waiting in a
            // queue.
            fragmentManager.beginTransaction().replace(R.id.instabug_fragment_container, thanks).commitNow();
            thanks.showRateUsQuestion();
            return;
        }
        Question question = survey.getQuestions().get(index);
        Fragment fragment;
        switch (question.getType()) {
            case Question.TYPE_MCQ:
                fragment = MCQQuestionFragment.newInstance(false, question, null);
                break;
            case Question.TYPE_STAR_RATING:
                fragment = StarRatingQuestionAbstractFragment.newInstance(false, question, null);
                break;
            case Question.TYPE_NPS:
                fragment = NPSAbstractQuestionFragment.newInstance(false, question, null);
                break;
            // TYPE_TEXT and any unknown type get the text question screen.
            default:
                fragment = TextQuestionAbstractFragment.newInstance(false, question, null);
        }
        // A plain commit runs later on the main looper; SurveyActivity's fragment callbacks then
        // set the next button for the new screen.
        fragmentManager.beginTransaction().replace(R.id.instabug_fragment_container, fragment).commit();
    }
}
