package com.instabug.survey.ui.survey;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.instabug.library.core.ui.BasePresenter;
import com.instabug.library.core.ui.InstabugBaseFragment;
import com.instabug.library.util.OrientationUtils;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.SurveyNavigator;

/**
 * A screen of one question, in full form or as a partial first question, shown in SurveyActivity.
 */
public abstract class QuestionFragment extends InstabugBaseFragment<BasePresenter<QuestionFragment>> implements View.OnTouchListener {

    private static final int LANDSCAPE_QUESTION_MAX_LINES = 2;

    @Nullable
    protected Question question;
    /** Set for a partial first question and the thank-you screen. */
    @Nullable
    protected Survey survey;
    @Nullable
    protected TextView questionTextView;
    @Nullable
    protected View shadow;
    @Nullable
    protected ImageView closeBtn;
    @Nullable
    protected View container;
    @Nullable
    protected SurveyFragmentCallbacks surveyFragmentCallbacks;

    public void setSurveyFragmentCallbacks(@Nullable SurveyFragmentCallbacks surveyFragmentCallbacks) {
        this.surveyFragmentCallbacks = surveyFragmentCallbacks;
    }

    /**
     * The answer given, or null when there is none.
     */
    @Nullable
    public abstract String getAnswer();

    @Override
    protected void initViews(View rootView, @Nullable Bundle savedInstanceState) {
        questionTextView = rootView.findViewById(R.id.instabug_text_view_question);
        shadow = rootView.findViewById(R.id.survey_shadow);
        closeBtn = rootView.findViewById(R.id.survey_partial_close_btn);
        container = rootView.findViewById(R.id.instabug_dialog_survey_container);
    }

    /**
     * In landscape the question keeps to a few lines, leaving room for the answer.
     */
    protected void handleTextViewMaxLines() {
        if (questionTextView != null && getContext() != null && OrientationUtils.isInLandscape(getContext())) {
            questionTextView.setMaxLines(LANDSCAPE_QUESTION_MAX_LINES);
            questionTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Accessibility services read the close button after the view with this id.
     */
    protected void traversCloseBtnAfter(@IdRes int viewId) {
        if (closeBtn != null) {
            closeBtn.setAccessibilityTraversalAfter(viewId);
        }
    }

    /**
     * Opens the whole survey, from its first question in full form, over an opaque background.
     * The second argument is kept in the callers' form; the survey opens the same way either way.
     */
    protected void handleOpenSurveyClicked(Survey survey, boolean fromWelcomeScreen) {
        if (getActivity() == null) {
            return;
        }
        ((SurveyActivity) getActivity()).setBackgroundTransparent(false);
        SurveyNavigator.navigateToSurveyFromWelcomeScreen(getActivity().getSupportFragmentManager(), survey);
    }

    /**
     * Leaves the touch to the view.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
