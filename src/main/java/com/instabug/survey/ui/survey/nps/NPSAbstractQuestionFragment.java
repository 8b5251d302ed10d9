/*
 * Base screen for a Net Promoter Score question, shown through an NpsView. newInstance stores the
 * height flag and the question in the arguments and sets the callbacks directly on the instance;
 * onCreate restores the question and retains the instance. initViews binds the NpsView and
 * registers this fragment as its selection listener. onViewCreated shows the title and any saved
 * score. A selected score is stored on the question as a string and then reported to the
 * callbacks.
 */
package com.instabug.survey.ui.survey.nps;

import android.os.Bundle;
import android.view.View;

import com.instabug.library.util.AccessibilityUtils;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.ui.custom.NpsAbstractView;
import com.instabug.survey.ui.custom.NpsView;
import com.instabug.survey.ui.survey.QuestionFragment;
import com.instabug.survey.ui.survey.SurveyFragmentCallbacks;

import org.jetbrains.annotations.NotNull;

public abstract class NPSAbstractQuestionFragment extends QuestionFragment implements NpsAbstractView.OnNpsSelectionListener {
    protected NpsView npsLayout;

    public NPSAbstractQuestionFragment() {
    }

    /**
     * Returns the concrete NPSQuestionFragment. The callbacks are set on the object rather than
     * put in the Bundle, so they live only as long as this instance.
     */
    public static NPSQuestionFragment newInstance(boolean shouldChangeContainerHeight, Question question, SurveyFragmentCallbacks surveyFragmentCallbacks) {
        NPSQuestionFragment fragment = new NPSQuestionFragment();
        Bundle args = new Bundle();
        args.putBoolean("should_change_container_height", shouldChangeContainerHeight);
        args.putSerializable("question", question);
        fragment.setArguments(args);
        fragment.setSurveyFragmentCallbacks(surveyFragmentCallbacks);
        return fragment;
    }

    @Override
    public String getAnswer() {
        return question == null ? null : question.getAnswer();
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_dialog_nps_survey;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        npsLayout = view.findViewById(R.id.instabug_survey_nps_layout);

        if (AccessibilityUtils.isTalkbackEnabled()) {
            if (questionTextView != null && questionTextView.getContentDescription() != null) {
                // With TalkBack on, the two scale-end descriptions are appended to the question's
                // description, giving "<description> <less likely>. <very likely>".
                String newContentDescription = questionTextView.getContentDescription() + " " + getString(R.string.ibg_surveys_nps_less_likely_content_description) + ". " + getString(R.string.ibg_surveys_nps_very_likely_content_description);

                if (questionTextView != null)
                    questionTextView.setContentDescription(newContentDescription);
            }
        }

        if (npsLayout != null)
            npsLayout.setOnSelectionListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the same object across configuration changes, so the callbacks
        // set in newInstance survive them.
        setRetainInstance(true);
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("question");
        }
    }

    @Override
    public void onScoreSelected(int score) {

        if (question == null) return;

        // A score of 7 is stored as "7", which showNPSQuestion later parses back with
        // Integer.parseInt.
        question.setAnswer(String.valueOf(score));
        if (surveyFragmentCallbacks != null) {
            surveyFragmentCallbacks.onAnswerNPSQuestion(question);
        }

    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showNPSQuestion(question);
    }


    void showNPSQuestion(Question question) {
        if (question == null)
            return;
        if (questionTextView != null && question.getTitle() != null)
            questionTextView.setText(getQuestionTitle(question.getTitle()));
        // A null or empty answer leaves the NpsView without a score; otherwise it expects the
        // decimal string written by onScoreSelected.
        if (npsLayout != null && question.getAnswer() != null && question.getAnswer().length() > 0)
            npsLayout.setScore(Integer.parseInt(question.getAnswer()));
    }

    /**
     * Hook for subclasses to change the displayed title; by default the title is shown unchanged.
     */
    protected String getQuestionTitle(String title) {
        return title;
    }
}
