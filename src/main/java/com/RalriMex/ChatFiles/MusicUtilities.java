package com.RalriMex.ChatFiles;

/**
 * Converts between a media player's position in milliseconds and a 0-100 seek bar value.
 */
public class MusicUtilities {

    /**
     * Position as a percentage of the total, e.g. 30000 of 120000 ms gives 25. A total of 0 gives 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * Seek bar value (0-100) back to a position in milliseconds, e.g. 25 of 120000 ms gives 30000.
     */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
