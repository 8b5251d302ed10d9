package com.instabug.survey.settings;

/**
 * Survey settings, set by the app that uses the SDK.
 */
public class SurveysSettings {

    private static boolean appLive;

    /**
     * Whether the app is published in the store, so that a rating there can be asked for.
     */
    public static boolean isAppLive() {
        return appLive;
    }

    public static void setAppLive(boolean live) {
        appLive = live;
    }
}
