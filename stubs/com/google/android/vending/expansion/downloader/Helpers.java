// Stand-in for the downloader library's text helpers.
package com.google.android.vending.expansion.downloader;

import java.util.Locale;

/**
 * Formats download progress text; the library's Helpers also handles file names and storage
 * checks.
 */
public final class Helpers {
    static final float ONE_MB = 1024f * 1024f;

    private Helpers() {
    }

    /** "1.50MB / 10.00MB" */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / ONE_MB,
                overallTotal / ONE_MB);
    }

    /** "15%" */
    public static String getDownloadProgressPercent(long overallProgress, long overallTotal) {
        return overallTotal == 0 ? "" : overallProgress * 100 / overallTotal + "%";
    }

    /** minutes and seconds: 125000 ms is "2:05" */
    public static String getTimeRemaining(long timeRemainingMillis) {
        long seconds = timeRemainingMillis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
