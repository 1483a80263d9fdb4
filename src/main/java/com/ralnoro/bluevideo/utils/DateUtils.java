package com.ralnoro.bluevideo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Android's DateUtils (its formatDateTime and FORMAT_* flags stay reachable under this name) plus
 * timedate for the backend's dates.
 */
public class DateUtils extends android.text.format.DateUtils {

    /**
     * A unix time in seconds, as the backend sends it in a String, as yyyy-MM-dd. Any other text
     * is given back as it is (null as "").
     */
    public static String timedate(String seconds) {
        if (seconds == null) {
            return "";
        }
        String s = seconds.trim();
        if (!s.matches("\\d{1,12}")) {
            return seconds;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return format.format(new Date(Long.parseLong(s) * 1000L));
    }
}
