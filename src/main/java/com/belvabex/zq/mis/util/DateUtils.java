/*
 * Formats millisecond timestamps, or a file's last-modified time, as date strings in the default
 * time zone, with the day-only helper delegating to the pattern-based one.
 */
package com.belvabex.zq.mis.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class for dates
 */
public final class DateUtils {

    private static String formatDate(long timestamp) {
        return formatDateWithPattern(timestamp, "yyyy-MM-dd");
    }

    private static String formatDateWithPattern(long timestamp, String pattern) {
        // Built per call because SimpleDateFormat is not thread-safe to share.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        Date dateOld = new Date(timestamp);
        return sdf.format(dateOld);
    }

    /**
     * 拿到文件时间
     */
    private static String getFileModifiedDate(String path) {
        File file = new File(path);
        // Kept when the path does not exist, so missing files read as the epoch date.
        String formattedDate = "1970-01-01";
        if (file.exists()) {
            long lastModified = file.lastModified();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            formattedDate = sdf.format(new Date(lastModified));
        }
        return formattedDate;
    }
}
