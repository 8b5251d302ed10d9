/*
 * Gives the selected score the primary colour from InstabugCore, read again on each setScore call
 * that selects a cell.
 */
package com.instabug.survey.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.instabug.library.core.InstabugCore;

/**
 * The NPS scale in the app's primary colour.
 */
public class NpsView extends NpsAbstractView {

    public NpsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getSelectedColor() {
        return InstabugCore.getPrimaryColor();
    }
}
