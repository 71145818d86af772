/*
 * Provides integer arithmetic for media progress and formats durations as h:m:ss or m:ss. Each
 * helper truncates to whole seconds before computing.
 */
package app.util;

import android.app.AlarmManager;

public final class TimeUtils {

	/**
	 * Gives percentage from given value, and given total
	 * */
	public static int percentage(final long valueMillis, final long totalMillis) {
		// Both values are cut to whole seconds first, so 1500 ms of 4000 ms is 1/4, giving 25. A
		// total under 1000 ms divides by zero in double arithmetic, which gives Infinity (int
		// MAX_VALUE) or NaN (0) and does not throw.
		final double percentage = (double) ((int) (valueMillis / 1000)) / ((int) (totalMillis / 1000));
		return Double.valueOf(percentage * 100).intValue();
	}

	/** Function to convert milliseconds time to Hours, Minutes and Seconds. */
	public static String formatDurationMillis(final long totalTimeMillis) {
		// INTERVAL_HOUR is 3,600,000 ms. For 3,725,000 ms: 1 hour, a remainder of 125,000 giving 2
		// minutes, then 5 seconds, so the result is "1:2:05".
		final int hours = (int) (totalTimeMillis / AlarmManager.INTERVAL_HOUR);
		final long hourRemainder = totalTimeMillis % AlarmManager.INTERVAL_HOUR;
		final int minutes = (int) hourRemainder / (60 * 1000);
		final long minuteRemainder = hourRemainder % (60 * 1000);
		final int seconds = (int) (minuteRemainder / 1000);
		String finalTimerString = "";

		// Hours
		if (hours > 0) {
			// Hours appear only when non-zero, and minutes are never zero-padded, so 65,000 ms
			// gives "1:05".
			finalTimerString += hours + ":";
		}
		// Minutes
		finalTimerString += minutes + ":";

		// Seconds
		if (seconds < 10) {
			finalTimerString += "0" + seconds;
		} else {
			finalTimerString += "" + seconds;
		}
		return finalTimerString;
	}
    
    /**
     * Same layout as formatDurationMillis but in seconds: 3725 gives "1:2:05", and 5 gives "0:05".
     */
    public static String formatDurationSeconds(final long totalTimeSeconds) {
        final int hours = (int) (totalTimeSeconds / 3600);
        final long hourRemainder = totalTimeSeconds % 3600;
        final int minutes = (int) hourRemainder / 60;
        final long minuteRemainder = hourRemainder % 60;
        final int seconds = (int) (minuteRemainder);
        String finalTimerString = "";

        // Hours
        if (hours > 0) {
            finalTimerString += hours + ":";
        }
        // Minutes
        finalTimerString += minutes + ":";
        
        // Seconds
        if (seconds < 10) {
            finalTimerString += "0" + seconds;
        } else {
            finalTimerString += "" + seconds;
        }
        return finalTimerString;
    }

	/** Function to get Progress percentage.
     * @param progress percentage of total duration
	 * returns duration in milliseconds
	 * */
	public static int percentOf(final int progress, final int totalDuration) {
		// totalDuration is cut to whole seconds by integer division first.
		double percentage = (progress / 100.0) * (totalDuration / 1000);
		// The int cast applies before the multiplication, so the result is whole seconds in ms:
		// progress 50 of 9500 ms gives 9 × 0.5 = 4.5, then 4, then 4000.
		return (int) percentage * 1000;
	}

}
