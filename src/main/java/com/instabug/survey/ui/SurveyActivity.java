/*
 * Builds its own layout in code, a weighted fragment container above a next button, then commits
 * the survey's first screen into the container. Listeners registered before super.onCreate wire
 * each attaching QuestionFragment back to this activity and set the button's visibility whenever a
 * fragment view is created. SurveyNavigator swaps later questions into the same container; answers
 * come back through the four callback methods, which gate the button, and a press moves on only
 * when the shown question has an answer.
 */
package com.instabug.survey.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.instabug.library.core.InstabugCore;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.survey.QuestionFragment;
import com.instabug.survey.ui.survey.SurveyFragmentCallbacks;
import com.instabug.survey.ui.survey.mcq.partial.PartialMCQQuestionFragment;
import com.instabug.survey.ui.survey.nps.partial.PartialNpsQuestionFragment;
import com.instabug.survey.ui.survey.rateus.RateUsAbstractFragment;
import com.instabug.survey.ui.survey.starrating.partial.PartialStarRatingQuestionFragment;
import com.instabug.survey.ui.survey.welcomepage.WelcomeAbstractFragment;

/**
 * Shows the survey passed as the "survey" extra. A first question with a partial form (NPS, star
 * rating, multiple choice) shows in it over the app; any other survey starts with the welcome
 * screen. Under a full-form question, a next button goes on once the question has an answer.
 */
public class SurveyActivity extends FragmentActivity implements SurveyFragmentCallbacks {

    public static final String KEY_SURVEY = "survey";

    private Survey survey;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered ahead of super.onCreate so fragments the manager restores there also get this
        // activity as their callbacks.
        getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
            if (fragment instanceof QuestionFragment) {
                ((QuestionFragment) fragment).setSurveyFragmentCallbacks(this);
            }
        });
        // With false, only fragments added directly to this manager toggle the button, not their
        // child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, @NonNull View view, Bundle savedInstanceState) {
                nextButton.setVisibility(isFullFormQuestion(fragment) ? View.VISIBLE : View.GONE);
                // Every new screen starts enabled; a press with no answer is still stopped by
                // onNextClicked's own check, and onAnswer disables the button once a blank answer
                // is reported.
                nextButton.setEnabled(true);
            }
        }, false);
        super.onCreate(savedInstanceState);
        // Sets the application context that AccessibilityUtils.isTalkbackEnabled reads; before
        // this it reports false.
        InstabugCore.setApplicationContext(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.instabug_fragment_container);
        // Height 0 with weight 1 gives the container all the height the button's wrapped height
        // leaves.
        content.addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        nextButton = new Button(this);
        nextButton.setId(R.id.instabug_survey_next_button);
        nextButton.setText(R.string.instabug_survey_next_button);
        // Stays hidden until a full-form question's view is created.
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(button -> onNextClicked());
        content.addView(nextButton, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setContentView(content);
        setBackgroundTransparent(false);

        survey = (Survey) getIntent().getSerializableExtra(KEY_SURVEY);
        // On recreation the manager restores the shown fragment, and another replace would put the
        // first screen back over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.instabug_fragment_container, firstScreen()).commit();
        }
    }

    private Fragment firstScreen() {
        // Needs at least one question, or get(0) throws. With the Example survey, whose first
        // question is TYPE_TEXT, the default branch picks the welcome screen.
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

    private static boolean isFullFormQuestion(Fragment fragment) {
        // A partial question or the rate-us screen counts as not full form even when it is a
        // QuestionFragment, so the button stays hidden under it.
        return fragment instanceof QuestionFragment && !(fragment instanceof RateUsAbstractFragment
                || fragment instanceof PartialNpsQuestionFragment || fragment instanceof PartialStarRatingQuestionFragment
                || fragment instanceof PartialMCQQuestionFragment);
    }

    /**
     * Transparent lets the app show around a partial question; otherwise the survey is on white.
     */
    public void setBackgroundTransparent(boolean transparent) {
        // android.R.id.content is the frame that holds the view passed to setContentView.
        findViewById(android.R.id.content).setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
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
     * The shown question goes on to the next one when it has an answer; without one it stays.
     */
    private void onNextClicked() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container);
        // The answer check repeats the button gating, so a press on the enabled button before any
        // answer does nothing.
        if (shown instanceof QuestionFragment && ((QuestionFragment) shown).getAnswer() != null) {
            // indexOf uses Question's equals, which Question does not override, so the fragment's
            // question argument must be the same object the survey holds. Answering the last of
            // three questions gives index 2, and 3 leads to the thank-you screen.
            int index = survey.getQuestions().indexOf(shown.requireArguments().getSerializable("question"));
            SurveyNavigator.navigateToQuestion(getSupportFragmentManager(), survey, index + 1);
        }
    }

    /**
     * A reported answer enables the next button; a blank or cleared one disables it.
     */
    private void onAnswer(Question question) {
        String answer = question.getAnswer();
        // A null, empty or whitespace-only answer such as "  " disables the button.
        nextButton.setEnabled(answer != null && !answer.trim().isEmpty());
    }

    @Override
    public void onAnswerTextQuestion(Question question) {
        // All four answer kinds share one rule, so a rating or NPS answer is judged by its text
        // too.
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
