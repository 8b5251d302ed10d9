package com.instabug.survey.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.instabug.library.core.InstabugCore;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.survey.QuestionFragment;
import com.instabug.survey.ui.survey.SurveyFragmentCallbacks;
import com.instabug.survey.ui.survey.mcq.partial.PartialMCQQuestionFragment;
import com.instabug.survey.ui.survey.nps.partial.PartialNpsQuestionFragment;
import com.instabug.survey.ui.survey.starrating.partial.PartialStarRatingQuestionFragment;
import com.instabug.survey.ui.survey.welcomepage.WelcomeAbstractFragment;

/**
 * Shows the survey passed as the "survey" extra. A first question with a partial form (NPS, star
 * rating, multiple choice) shows in it over the app; any other survey starts with the welcome
 * screen. Each answer moves on to the next question.
 */
public class SurveyActivity extends FragmentActivity implements SurveyFragmentCallbacks {

    public static final String KEY_SURVEY = "survey";

    private Survey survey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
            if (fragment instanceof QuestionFragment) {
                ((QuestionFragment) fragment).setSurveyFragmentCallbacks(this);
            }
        });
        super.onCreate(savedInstanceState);
        InstabugCore.setApplicationContext(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.instabug_fragment_container);
        setContentView(container);
        setBackgroundTransparent(false);

        survey = (Survey) getIntent().getSerializableExtra(KEY_SURVEY);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.instabug_fragment_container, firstScreen()).commit();
        }
    }

    private Fragment firstScreen() {
        switch (survey.getQuestions().get(0).getType()) {
            case Question.TYPE_NPS:
                return PartialNpsQuestionFragment.newInstance(survey);
            case Question.TYPE_STAR_RATING:
                return PartialStarRatingQuestionFragment.newInstance(survey);
            case Question.TYPE_MCQ:
                return PartialMCQQuestionFragment.newInstance(survey);
            default:
                return WelcomeAbstractFragment.newInstance(survey);
        }
    }

    /**
     * Transparent lets the app show around a partial question; otherwise the survey is on white.
     */
    public void setBackgroundTransparent(boolean transparent) {
        findViewById(R.id.instabug_fragment_container).setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
    }

    /**
     * The person closed the survey before its end.
     */
    public void dismissSurvey(Survey survey) {
        finish();
    }

    /**
     * The survey is over.
     */
    public void finishNPSSurvey(boolean submitted) {
        finish();
    }

    /**
     * A question with an answer moves on; one left blank or cleared stays.
     */
    private void onAnswer(Question question) {
        String answer = question.getAnswer();
        if (answer != null && !answer.trim().isEmpty()) {
            SurveyNavigator.navigateToQuestion(getSupportFragmentManager(), survey, survey.getQuestions().indexOf(question) + 1);
        }
    }

    @Override
    public void onAnswerTextQuestion(Question question) {
        onAnswer(question);
    }

    @Override
    public void onAnswerRateQuestion(Question question) {
        onAnswer(question);
    }

    @Override
    public void onAnswerNPSQuestion(Question question) {
        onAnswer(question);
    }

    @Override
    public void onAnswerMCQQuestion(Question question) {
        onAnswer(question);
    }
}
