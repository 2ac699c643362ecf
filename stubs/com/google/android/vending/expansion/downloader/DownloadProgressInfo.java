// Stand-in for the downloader library's progress report (sizes in bytes, time in ms).
package com.google.android.vending.expansion.downloader;

/**
 * Lacks the library's mCurrentSpeed field.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
    }
}
