// Stand-in for the com.black.tools utility library (not served by any registry): device language.
package com.black.tools.runtime;

import java.util.Locale;

public class LanguageUtils {

    public static String getSystemLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static Locale getLocaleDefault() {
        return Locale.getDefault();
    }
}
