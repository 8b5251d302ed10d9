package com.instabug.library.settings;

import androidx.annotation.Nullable;

/**
 * The SDK's settings, set by the app that uses it.
 */
public class SettingsManager {

    private static final SettingsManager INSTANCE = new SettingsManager();

    @Nullable
    private String appToken;

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(@Nullable String appToken) {
        this.appToken = appToken;
    }
}
