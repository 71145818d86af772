/*
 * Routes log messages to Android logcat and, when the static debugEnabled switch is set, also to
 * an SLF4J logger named by the tag and to FileLogger.
 */
package app.util;

import android.util.Log;

import org.slf4j.LoggerFactory;

import app.logging.FileLogger;

public final class AppLog {

	/** Controls if debug logging is enabled. */
	public static boolean debugEnabled;

	/**
	 * Debug text never reaches logcat; with debugEnabled false this method does nothing at all.
	 */
	public static void logDebug(final String tag, final String text) {
		if (debugEnabled) {
			LoggerFactory.getLogger(tag).debug(text);
		}
		if (debugEnabled) {
            FileLogger.debug(tag, text);
		}
	}

	/**
	 * Errors and warnings always go to logcat, whatever debugEnabled holds; only the SLF4J and
	 * file copies depend on the flag.
	 */
	public static void logError(final String tag, final String text) {
		Log.e(tag, text);
		if (debugEnabled) {
			LoggerFactory.getLogger(tag).error(text);
		}
		if (debugEnabled) {
            FileLogger.error(tag, text);
		}
	}

	public static void logErrorWithException(final String tag, final String text, final Exception e) {
		Log.e(tag, text, e);
		if (debugEnabled) {
			LoggerFactory.getLogger(tag).error(text, e);
		}
		if (debugEnabled) {
            FileLogger.error(tag, text, e);
		}
	}

	public static void logWarning(final String tag, final String text) {
		Log.w(tag, text);
		if (debugEnabled) {
			LoggerFactory.getLogger(tag).warn(text);
		}
		if (debugEnabled) {
            FileLogger.warn(tag, text);
		}
	}

	/** Intentionally does nothing. */
	public static void logNoOp(final String tag, final String text) {
	}
}
