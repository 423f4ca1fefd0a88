package com.sk.weichat.util;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Guards against repeated taps.
 */
public class UiUtils {
    private static final Map<View, Long> sLastClick = new WeakHashMap<>();

    /**
     * false when the same view was tapped (and accepted) less than 1000 ms ago.
     */
    public static boolean isNormalClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Long last = sLastClick.get(view);
        if (last != null && now - last < 1000) {
            return false;
        }
        sLastClick.put(view, now);
        return true;
    }
}
