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

    /**
     * Keeps only printable ASCII, so a value can go into an HTTP header. Null gives an empty string.
     */
    public static String sanitize(String string) {
        if (string == null) {
            return "";
        }

        StringBuilder result = new StringBuilder(string.length());
        for (char c : string.toCharArray()) {
            if (c >= ' ' && c <= '~') {
                result.append(c);
            }
        }
        return result.toString();
    }
}
