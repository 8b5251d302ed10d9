package com.instabug.library;

/**
 * Texts of the SDK's screens that the app may replace with its own (SettingsManager keeps them).
 */
public class InstabugCustomTextPlaceHolder {

    public enum Key {
        SURVEYS_WELCOME_SCREEN_TITLE,
        SURVEYS_WELCOME_SCREEN_SUBTITLE,
        SURVEYS_WELCOME_SCREEN_BUTTON
    }
}
