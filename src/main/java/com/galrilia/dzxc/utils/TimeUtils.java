package com.galrilia.dzxc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Time formatting for the album list. */
public final class TimeUtils {
    private static final String[] ISO_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};

    private TimeUtils() {
    }

    /** Turns an ISO-8601 time ("2021-08-10T12:34:56.000Z") into local "yyyy-MM-dd HH:mm"; unparsable text comes back as is. */
    public static String parseISOTimeString(String iso) {
        if (iso == null) return "";
        for (String pattern : ISO_PATTERNS) {
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
            if (!pattern.endsWith("X")) in.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = in.parse(iso);
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
            } catch (ParseException ignored) {
            }
        }
        return iso;
    }
}
