package com.sk.weichat.util;

import android.content.Context;

import com.sk.weichat.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Message times and last-login texts. Times are seconds since the epoch.
 */
public class TimeUtils {

    public static double sk_time_current_time_double() {
        return System.currentTimeMillis() / 1000.0;
    }

    /**
     * The exact time, "yyyy-MM-dd HH:mm".
     */
    public static String getFriendTimeDesc(Context context, long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * A coarse text: within a day, a week, a month, or long ago.
     */
    public static String getFriendHideTimeDesc(Context context, long seconds) {
        long ago = System.currentTimeMillis() / 1000 - seconds;
        long day = 24 * 60 * 60;
        if (ago < day) {
            return context.getString(R.string.time_recently);
        } else if (ago < 7 * day) {
            return context.getString(R.string.time_within_week);
        } else if (ago < 30 * day) {
            return context.getString(R.string.time_within_month);
        }
        return context.getString(R.string.time_long_ago);
    }
}
