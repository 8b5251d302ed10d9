/*
 * Serializable, like Question and ArrayList, so the whole survey can ride in an Intent extra;
 * SurveyActivity reads it back from the survey key and SurveyNavigator walks its questions by
 * index.
 */
package com.instabug.survey.models;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A survey: its questions and what the thank-you screen shows at the end.
 */
public class Survey implements Serializable {

    /**
     * Kept as the list passed in, not a copy, so changes made through the caller's list show here.
     */
    private final ArrayList<Question> questions;
    @Nullable
    private String thankYouTitle;
    @Nullable
    private String thankYouMessage;
    /**
     * Surveys can be dismissed unless set otherwise, and rating in the store is off by default.
     */
    private boolean dismissible = true;
    private boolean appStoreRatingEnabled;

    public Survey(ArrayList<Question> questions) {
        this.questions = questions;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    @Nullable
    public String getThankYouTitle() {
        return thankYouTitle;
    }

    public void setThankYouTitle(@Nullable String thankYouTitle) {
        this.thankYouTitle = thankYouTitle;
    }

    @Nullable
    public String getThankYouMessage() {
        return thankYouMessage;
    }

    public void setThankYouMessage(@Nullable String thankYouMessage) {
        this.thankYouMessage = thankYouMessage;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public boolean isAppStoreRatingEnabled() {
        return appStoreRatingEnabled;
    }

    public void setAppStoreRatingEnabled(boolean appStoreRatingEnabled) {
        this.appStoreRatingEnabled = appStoreRatingEnabled;
    }
}
