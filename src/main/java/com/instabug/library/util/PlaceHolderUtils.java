package com.instabug.library.util;

import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.settings.SettingsManager;

public class PlaceHolderUtils {

    /**
     * The app's custom text for the key when it set one, else the default.
     */
    public static String getPlaceHolder(InstabugCustomTextPlaceHolder.Key key, String defaultValue) {
        String custom = SettingsManager.getInstance().getCustomPlaceHolder(key);
        return custom != null ? custom : defaultValue;
    }
}
