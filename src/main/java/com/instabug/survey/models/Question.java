package com.instabug.survey.models;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question of a survey, with the answer given to it so far.
 */
public class Question implements Serializable {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_MCQ = 1;
    public static final int TYPE_STAR_RATING = 2;
    public static final int TYPE_NPS = 3;

    private final int type;
    @Nullable
    private final String title;
    /** The choices of a multiple-choice question; null for the other types. */
    @Nullable
    private final ArrayList<String> options;
    @Nullable
    private String answer;

    public Question(int type, @Nullable String title, @Nullable ArrayList<String> options) {
        this.type = type;
        this.title = title;
        this.options = options;
    }

    public int getType() {
        return type;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public ArrayList<String> getOptions() {
        return options;
    }

    @Nullable
    public String getAnswer() {
        return answer;
    }

    public void setAnswer(@Nullable String answer) {
        this.answer = answer;
    }
}
