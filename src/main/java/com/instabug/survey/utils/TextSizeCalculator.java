package com.instabug.survey.utils;

import android.util.TypedValue;
import android.widget.TextView;

public class TextSizeCalculator {

    private static final int LONG_TEXT_LENGTH = 60;
    private static final float TEXT_SIZE_SP = 24;
    private static final float LONG_TEXT_SIZE_SP = 18;

    /**
     * A long text gets a smaller size, so that it fits the screen.
     */
    public static void resize(TextView textView) {
        float size = textView.length() > LONG_TEXT_LENGTH ? LONG_TEXT_SIZE_SP : TEXT_SIZE_SP;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
