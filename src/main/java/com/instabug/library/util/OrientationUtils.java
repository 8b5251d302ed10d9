/*
 * True only for landscape; portrait, square or undefined orientation all give false.
 */
package com.instabug.library.util;

import android.content.Context;
import android.content.res.Configuration;

public class OrientationUtils {

    public static boolean isInLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
