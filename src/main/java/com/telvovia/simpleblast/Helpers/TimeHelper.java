package com.telvovia.simpleblast.Helpers;

public class TimeHelper {

	/**
	 * Unix time in seconds.
	 */
	public static Long GetCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}
}
