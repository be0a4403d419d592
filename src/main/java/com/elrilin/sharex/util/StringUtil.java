package com.elrilin.sharex.util;

import java.security.SecureRandom;
import java.text.DecimalFormat;

/**
 * String helpers for empty checks, file sizes, durations and hotspot passwords.
 */
public class StringUtil {

    private static final String PASSWORD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    /**
     * Null, "" and text made only of whitespace all count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * For example 1536 gives "1.5 KB"; zero or a negative size gives "0 B".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups >= units.length) digitGroups = units.length - 1;
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Takes the "mm:ss" text of FileUtils.getDuration, where minutes do not wrap into hours. An
     * hour or more becomes "hh:mm:ss", for example "62:05" gives "01:02:05"; shorter times keep
     * "mm:ss". Empty or unreadable text gives "00:00".
     */
    public static String PadTime(String time) {
        if (isEmpty(time)) return "00:00";
        String[] parts = time.trim().split(":");
        if (parts.length != 2) return "00:00";
        long minutes;
        long seconds;
        try {
            minutes = Long.parseLong(parts[0]);
            seconds = Long.parseLong(parts[1]);
        } catch (NumberFormatException e) {
            return "00:00";
        }
        if (minutes >= 60) {
            return String.format("%02d:%02d:%02d", minutes / 60, minutes % 60, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Random letters and digits, leaving out look-alikes such as 0/O and 1/l/I so the password is
     * easy to type from the screen.
     */
    public static String generatePassword(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        return builder.toString();
    }
}
