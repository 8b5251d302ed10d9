/*
 * Concrete star-rating fragment that the parent's newInstance creates; it adds nothing to its
 * parent.
 */
package com.instabug.survey.ui.survey.starrating;

public class StarRatingQuestionFragment extends StarRatingQuestionAbstractFragment {
}
