package com.instabug.survey.ui.survey;

import com.instabug.survey.models.Question;

/**
 * Told of each answer that a question screen saves on its question.
 */
public interface SurveyFragmentCallbacks {

    void onAnswerTextQuestion(Question question);

    void onAnswerRateQuestion(Question question);

    void onAnswerNPSQuestion(Question question);

    void onAnswerMCQQuestion(Question question);
}
