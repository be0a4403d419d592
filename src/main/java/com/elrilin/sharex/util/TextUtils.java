package com.elrilin.sharex.util;

import java.util.Locale;
import java.util.Random;

/**
 * Text helpers for the chat file size and the random hotspot name suffix.
 */
public class TextUtils {

    private static final Random random = new Random();

    /**
     * For example 2048 gives "2.00 KB"; sizes under 1 KB are shown in bytes.
     */
    public static String getDataSize(long size) {
        if (size < 0) size = 0;
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.getDefault(), "%.2f KB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2f MB", size / 1024f / 1024f);
        } else {
            return String.format(Locale.getDefault(), "%.2f GB", size / 1024f / 1024f / 1024f);
        }
    }

    /**
     * n random digits, leading zeros allowed, for example "04821" for 5.
     */
    public static String getRandomNumStr(int n) {
        StringBuilder builder = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }
}
