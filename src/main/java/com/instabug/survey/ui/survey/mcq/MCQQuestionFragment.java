/*
 * Shows a multiple-choice question as a grid of its option strings and saves the tapped option as
 * the question's answer. newInstance puts the question and a container-height flag in the
 * arguments and sets the callbacks on the instance. onCreate reads the question back, and
 * initViews needs it by then to fill the title and grid. A tap writes the answer on the question
 * first and then hands the question to onAnswerMCQQuestion.
 */
package com.instabug.survey.ui.survey.mcq;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.ui.survey.QuestionFragment;
import com.instabug.survey.ui.survey.SurveyFragmentCallbacks;

/**
 * Multiple-choice question: its options in a grid, and the one tapped becomes the answer.
 */
public class MCQQuestionFragment extends QuestionFragment {

    @Nullable
    protected GridView optionalAnswersGridView;

    public static MCQQuestionFragment newInstance(boolean shouldChangeContainerHeight, Question question, SurveyFragmentCallbacks surveyFragmentCallbacks) {
        Bundle args = new Bundle();
        args.putBoolean("should_change_container_height", shouldChangeContainerHeight);
        // putSerializable takes a Serializable, so Question must be one; onCreate casts it back.
        args.putSerializable("question", question);
        MCQQuestionFragment fragment = new MCQQuestionFragment();
        fragment.setArguments(args);
        // The callbacks live only in a field, not in the arguments; setRetainInstance in onCreate
        // keeps this instance, and so the field, across configuration changes.
        fragment.setSurveyFragmentCallbacks(surveyFragmentCallbacks);
        return fragment;
    }

    @Override
    public String getAnswer() {
        return question == null ? null : question.getAnswer();
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_dialog_mcq_survey;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        optionalAnswersGridView = view.findViewById(R.id.instabug_survey_mcq_grid);
        // Without a question, its options or a context, the grid is looked up but left without an
        // adapter or a click listener.
        if (question == null || question.getOptions() == null || getContext() == null) return;

        if (questionTextView != null) questionTextView.setText(question.getTitle());
        if (optionalAnswersGridView != null) {
            optionalAnswersGridView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, question.getOptions()));
            // position indexes the same options list the adapter shows, so with options Yes and No
            // a tap at position 1 saves No.
            optionalAnswersGridView.setOnItemClickListener((parent, item, position, id) ->
                    onAnswerClicked(item, question.getOptions().get(position)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("question");
        }
    }

    /**
     * A later tap overwrites the earlier answer, and the callback is told again.
     */
    public void onAnswerClicked(View v, String answer) {
        if (question == null) return;
        question.setAnswer(answer);
        if (surveyFragmentCallbacks != null) {
            surveyFragmentCallbacks.onAnswerMCQQuestion(question);
        }
    }
}
