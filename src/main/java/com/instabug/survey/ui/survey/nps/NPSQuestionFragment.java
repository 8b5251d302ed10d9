package com.instabug.survey.ui.survey.nps;

/**
 * <h1> NPSQuestionFragment class </h1>
 * <p>
 * <p>
 * extends {@link NPSAbstractQuestionFragment}
 */
public class NPSQuestionFragment extends NPSAbstractQuestionFragment {
}
