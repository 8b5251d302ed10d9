/*
 * One process-wide instance, made when the class loads, holds what the app set; InstabugCore reads
 * the theme and primary colour from it and PlaceHolderUtils reads its custom texts.
 */
package com.instabug.library.settings;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.instabug.library.InstabugColorTheme;
import com.instabug.library.InstabugCustomTextPlaceHolder;

import java.util.EnumMap;
import java.util.Map;

/**
 * The SDK's settings, set by the app that uses it.
 */
public class SettingsManager {

    private static final SettingsManager INSTANCE = new SettingsManager();

    @Nullable
    private String appToken;
    /**
     * Light unless the app changes it, which gives the pbi footer the dark text colour.
     */
    private InstabugColorTheme theme = InstabugColorTheme.InstabugColorThemeLight;
    @ColorInt
    private int primaryColor = Color.rgb(0x1D, 0x82, 0xDC);
    /**
     * EnumMap accepts null values, so setting a key to null makes get return null as for a
     * never-set key, and PlaceHolderUtils falls back to the default either way.
     */
    private final Map<InstabugCustomTextPlaceHolder.Key, String> customPlaceHolders = new EnumMap<>(InstabugCustomTextPlaceHolder.Key.class);

    /**
     * Private, so INSTANCE is the only one.
     */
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

    public InstabugColorTheme getTheme() {
        return theme;
    }

    public void setTheme(InstabugColorTheme theme) {
        this.theme = theme;
    }

    @ColorInt
    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(@ColorInt int primaryColor) {
        this.primaryColor = primaryColor;
    }

    /**
     * The app's own text for a placeholder; null keeps the default.
     */
    @Nullable
    public String getCustomPlaceHolder(InstabugCustomTextPlaceHolder.Key key) {
        return customPlaceHolders.get(key);
    }

    public void setCustomPlaceHolder(InstabugCustomTextPlaceHolder.Key key, @Nullable String text) {
        customPlaceHolders.put(key, text);
    }
}
