/*
 * Formats a millisecond count as h:mm:ss from one hour up, otherwise as m:ss; under one second or
 * negative gives 0:00.
 */
package com.mivorio.dev281819.app309019;

public final class DurationFormat {

	// Byte size units
    static final long[] UNIT_SIZES = { 1L << 40, 1L << 30, 1L << 20, 1L << 10, 1L };

    static final String[] UNIT_NAMES = { "TB", "GB", "MB", "KB", "bytes"};

	public static String formatDuration(int ms) {
		int secs = ms / 1000;
		if (secs >= 3600) {
			// For example, 3725000 ms is 3725 s and gives 1:02:05.
			return String.format("%d:%02d:%02d", secs/3600, (secs % 3600) / 60, secs % 60);
		} else if (secs > 0) {
			return String.format("%d:%02d", secs/60, secs % 60);
		}
		
		return "0:00";
	}

}
