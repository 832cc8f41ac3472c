package com.jalvedex.utils;

public final class LangUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * The decimal value of s, or fallback when s is null or no number.
     */
    public static int intValue(String s, int fallback) {
        try {
            // A null s fails in trim and gives the fallback; " 42 " gives 42, "4.2" the fallback.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * A number's int value, or the decimal value of its text; 0 when it has none.
     */
    public static int intValue(Object o) {
        // A Double 3.9 gives 3; null reads as the text "null" and gives 0.
        return o instanceof Number ? ((Number) o).intValue() : intValue(String.valueOf(o), 0);
    }

    private LangUtils() {
    }
}
