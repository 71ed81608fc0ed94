package com.lanlador.khudarjidriver.tools.utils;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

public class LocaleUtils {

    /**
     * The language code ("ar", "en") of the context's configuration, which the API takes as its
     * lang parameter and header.
     */
    public static String getLanguage(Context context) {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage();
    }
}
