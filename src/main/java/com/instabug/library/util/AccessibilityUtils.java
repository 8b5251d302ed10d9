/*
 * Reads touch exploration from the context InstabugCore holds, which SurveyActivity sets in
 * onCreate.
 */
package com.instabug.library.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.instabug.library.core.InstabugCore;

public class AccessibilityUtils {

    /**
     * TalkBack turns on touch exploration; false before the SDK has a context.
     */
    public static boolean isTalkbackEnabled() {
        Context context = InstabugCore.getApplicationContext();
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing accessibility service also counts as TalkBack being off.
        return manager != null && manager.isTouchExplorationEnabled();
    }
}
