/*
 * Tints a drawable with the SDK's primary colour from SettingsManager.
 */
package com.instabug.library.util;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.instabug.library.core.InstabugCore;

public class Colorizer {

    public static Drawable getPrimaryColorTintedDrawable(Drawable drawable) {
        // mutate keeps the filter off other drawables sharing its state; SRC_IN keeps the shape's
        // alpha while replacing its colour.
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(new PorterDuffColorFilter(InstabugCore.getPrimaryColor(), PorterDuff.Mode.SRC_IN));
        return tinted;
    }
}
