package com.elrilin.sharex.util;

import android.content.res.Resources;

/**
 * Unit conversion that uses the system display metrics, so no Context is needed.
 */
public class PixelUtil {

    public static int dp2px(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
