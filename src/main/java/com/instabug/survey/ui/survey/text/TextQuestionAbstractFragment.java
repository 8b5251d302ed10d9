/*
 * Shows a free-text survey question and keeps the question's answer in step with what the user
 * types. newInstance packs the question and the height flag, onCreate restores the question, and
 * initViews finds the question text and the edit text. onViewCreated calls showTextQuestion, which
 * sets the title and hint, restores an earlier answer, and posts a runnable that attaches this
 * fragment as the TextWatcher 200 ms later. After that, afterTextChanged copies the text onto the
 * question and reports it through the callbacks. onDestroyView detaches the watcher and cancels
 * the pending runnable.
 */
package com.instabug.survey.ui.survey.text;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.ui.survey.QuestionFragment;
import com.instabug.survey.ui.survey.SurveyFragmentCallbacks;
import com.instabug.survey.utils.KeyboardUtils;

public abstract class TextQuestionAbstractFragment extends QuestionFragment implements TextWatcher {

    protected EditText answerEditText;
    private Runnable startTextWatcherRunnable;

    /**
     * This runs before the delayed watcher is attached, so putting back the old text within that
     * window is not reported as a new answer.
     */
    private void handleSelectedAnswer(@NonNull final Question question) {
        if (question.getAnswer() != null && !question.getAnswer().isEmpty() &&
                answerEditText != null) {
            answerEditText.setText(question.getAnswer());
        }
    }

    @NonNull
    public static TextQuestionAbstractFragment newInstance(boolean shouldChangeContainerHeight,
            Question question, SurveyFragmentCallbacks surveyFragmentCallbacks) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putBoolean("should_change_container_height", shouldChangeContainerHeight);

        TextQuestionFragment textFragment = new TextQuestionFragment();
        textFragment.setArguments(bundle);
        textFragment.setSurveyFragmentCallbacks(surveyFragmentCallbacks);

        return textFragment;
    }

    /**
     * Stores the full text, including an empty or whitespace-only string, even though getAnswer
     * treats those as no answer.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (question == null) {
            return;
        }
        question.setAnswer(s.toString());
        if (surveyFragmentCallbacks != null) {
            surveyFragmentCallbacks.onAnswerTextQuestion(question);
        }
    }

    /**
     * gets the user answer, {@code null} if not chosen
     */
    @Override
    public String getAnswer() {
        // Whitespace-only input counts as unanswered, so "  " gives null, while " hi " is returned
        // untrimmed.
        if (answerEditText != null &&
                !answerEditText.getText().toString().trim().equals("")) {
            return answerEditText.getText().toString();
        } else {
            return null;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_dialog_text_survey;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        questionTextView = view.findViewById(R.id.instabug_text_view_question);
        answerEditText = view.findViewById(R.id.instabug_edit_text_answer);

        if (answerEditText != null) {
            // Sets a fixed height from the dimension resource and a 10 px bottom margin. The cast
            // assumes a RelativeLayout parent.
            answerEditText.getLayoutParams().height =
                    getResources().getDimensionPixelSize(R.dimen.question_answer_text_height);
            ((RelativeLayout.LayoutParams) answerEditText.getLayoutParams()).bottomMargin = 10;
            handleTextViewMaxLines();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance across configuration changes, so the callbacks set by newInstance
        // survive.
        setRetainInstance(true);
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("question");
        }
    }

    @Override
    public void onDestroy() {
        // Drops the callbacks so a destroyed fragment cannot report answers.
        surveyFragmentCallbacks = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the watcher and cancels the pending runnable, so the watcher is not attached to
        // an edit text whose view is gone.
        if (answerEditText != null) {
            answerEditText.removeTextChangedListener(this);
            if (startTextWatcherRunnable != null) {
                answerEditText.removeCallbacks(startTextWatcherRunnable);
                startTextWatcherRunnable = null;
                answerEditText = null;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setFocusableInTouchMode(true);

        if (question != null) {
            showTextQuestion(question);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void showKeyboard() {
        // Ask focus to the edit text to open keyboard
        if (getActivity() != null && answerEditText != null) {
            answerEditText.requestFocus();

            KeyboardUtils.showKeyboard(getActivity(), answerEditText);
        }
    }

    public void showTextQuestion(Question question) {
        // Local final copies are needed because the anonymous runnable below captures the edit
        // text.
        final EditText editText = answerEditText;
        final TextView questionTextView = this.questionTextView;

        if (questionTextView != null && editText != null) {
            String questionTitle = null;

            if (question.getTitle() != null) {
                questionTitle = getQuestionTitle(question.getTitle());
            }

            if (questionTitle != null) {
                questionTextView.setText(questionTitle);
                // Makes the question text the accessibility label of the answer field.
                ViewCompat.setLabelFor(questionTextView, editText.getId());
            }

            editText.setHint(getLocalizedString(R.string.instabug_str_hint_enter_your_answer));
            startTextWatcherRunnable = new Runnable() {
                @Override
                public void run() {
                    editText.addTextChangedListener(TextQuestionAbstractFragment.this);
                }
            };
            // Delaying the watcher by 200 ms keeps the text restored just below from firing
            // afterTextChanged.
            editText.postDelayed(startTextWatcherRunnable, 200);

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
