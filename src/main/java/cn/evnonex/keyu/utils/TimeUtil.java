package cn.evnonex.keyu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /** A video's length as m:ss, or null when it is unknown (0 or less). */
    public static String formatDuration(int millis) {
        if (millis <= 0) {
            return null;
        }
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** An article's time from its epoch milliseconds as text. */
    public static String formatTime(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis)));
    }
}
