package com.instabug.library.core;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.instabug.library.InstabugColorTheme;
import com.instabug.library.model.v3Session.IBGInMemorySession;
import com.instabug.library.settings.SettingsManager;
import com.instabug.survey.R;

/**
 * The SDK's core state, shared by its features.
 */
public class InstabugCore {

    @Nullable
    private static IBGInMemorySession runningV3Session;
    @Nullable
    private static Context applicationContext;

    @Nullable
    public static IBGInMemorySession getRunningV3Session() {
        return runningV3Session;
    }

    /**
     * Null when no session is running.
     */
    public static void setRunningV3Session(@Nullable IBGInMemorySession session) {
        runningV3Session = session;
    }

    @Nullable
    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(@NonNull Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static InstabugColorTheme getTheme() {
        return SettingsManager.getInstance().getTheme();
    }

    @ColorInt
    public static int getPrimaryColor() {
        return SettingsManager.getInstance().getPrimaryColor();
    }

    /**
     * Shows the powered-by footer of a screen that has one.
     */
    public static void handlePbiFooter(@NonNull View rootView) {
        View footer = rootView.findViewById(R.id.instabug_pbi_footer);
        if (footer != null) {
            footer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The footer's text takes the dark colour on the light theme and the light colour on the dark
     * one, so that it stays readable.
     */
    public static void handlePbiFooterThemeColor(@NonNull View rootView, @ColorRes int darkColor, @ColorRes int lightColor) {
        TextView footer = rootView.findViewById(R.id.instabug_pbi_footer);
        if (footer != null) {
            int color = getTheme() == InstabugColorTheme.InstabugColorThemeLight ? darkColor : lightColor;
            footer.setTextColor(ContextCompat.getColor(rootView.getContext(), color));
        }
    }
}
