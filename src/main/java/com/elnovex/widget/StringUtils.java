/*
 * Measures and cuts strings by their GBK byte count rather than their char count, where ASCII
 * takes one byte and Chinese characters take two. An InputFilter applies that byte limit to text
 * input.
 */
package com.elnovex.widget;

import android.text.InputFilter;
import android.text.Spanned;

public class StringUtils {
    private static final String ENCODING = "GBK";

    /**
     * A null string or an encoding failure counts as 0.
     */
    public static int length(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return s.getBytes(ENCODING).length;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String subString(String s, int len) {
        if (s == null || s.length() == 0) {
            return s;
        }
        try {
            int i = 0;
            // Grows the prefix while it still fits. For "ab中" with len 3, "ab" is 2 bytes but
            // "ab中" is 4, so "ab" is returned.
            while (i < s.length() && s.substring(0, i + 1).getBytes(ENCODING).length <= len) {
                i++;
            }
            return s.substring(0, i);
        } catch (Exception e) {
            return s;
        }
    }

    public static String subString(String s, int len, String suffix) {
        int len1 = length(s);
        if (len1 > len) {
            // Room for the suffix is taken first: "abcdef" with len 4 and suffix ".." gives
            // "ab..".
            s = subString(s, len - length(suffix));
            return s + suffix;
        }
        return s;
    }

    public static class LengthFilter implements InputFilter {
        private int mMax;

        public LengthFilter(int max) {
            mMax = max;
        }

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sdest = dest.toString();
            // The range dstart..dend is being replaced, so only the rest of dest counts.
            int dl = length(sdest.substring(0, dstart) + sdest.substring(dend));
            int sl = mMax - dl;
            // When no room is left, the inserted text is dropped entirely.
            if (sl <= 0) {
                return "";
            }
            return subString(source.subSequence(start, end).toString(), sl);
        }
    }
}
