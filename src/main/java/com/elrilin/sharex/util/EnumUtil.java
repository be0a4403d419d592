/*
 * Wraps one nested enum listing three action values.
 */
package com.elrilin.sharex.util;

public class EnumUtil {
    public static enum SystemAction{
        SEND,RECEIVES,SCAN
    }

}
