package app.util;

import android.text.TextUtils;

public final class Strings {

    public static String capitalize(String string) {
        // Null or empty input gives an empty string rather than null.
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        char first = string.charAt(0);
        if (Character.isUpperCase(first)) {
            return string;
        } else {
            return Character.toUpperCase(first) + string.substring(1);
        }
    }

}
