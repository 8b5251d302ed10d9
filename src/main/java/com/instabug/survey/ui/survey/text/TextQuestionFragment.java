/*
 * Concrete text-question fragment that the parent's newInstance creates; it adds nothing to its
 * parent.
 */
package com.instabug.survey.ui.survey.text;

public class TextQuestionFragment extends TextQuestionAbstractFragment {
}
