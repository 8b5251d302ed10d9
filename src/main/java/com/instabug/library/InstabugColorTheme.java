/*
 * The SDK's two themes; SettingsManager starts with the light one.
 */
package com.instabug.library;

public enum InstabugColorTheme {
    InstabugColorThemeLight,
    InstabugColorThemeDark
}
