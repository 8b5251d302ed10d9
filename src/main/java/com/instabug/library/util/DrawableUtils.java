package com.instabug.library.util;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.annotation.ColorInt;

public class DrawableUtils {

    /**
     * Tints the view's background, keeping its shape.
     */
    public static void setColor(View view, @ColorInt int color) {
        view.setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
