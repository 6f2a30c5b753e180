/*
 * Wraps android.util.Log so each call writes only while logEnabled is true. Otherwise it writes
 * nothing and returns 0, the same as a call that writes no bytes.
 */
package com.altatro.elbetor.sdk;

import android.util.Log;

final class PayLog {

	/**
	 * Starts false, so nothing is logged until some code turns it on.
	 */
	protected static boolean logEnabled = false;
	protected static boolean traceEnabled = false;

	protected static int logDebug(String tag, String message) {
		return logEnabled ? Log.d(tag, message) : 0;

	}

	protected static int logErrorWithThrowable(String tag, String message, Throwable t) {
		return logEnabled ? Log.e(tag, message, t) : 0;
	}

	protected static int logError(String tag, String message) {
		return logEnabled ? Log.e(tag, message) : 0;
	}

	protected static int logInfo(String tag, String message) {
		return logEnabled ? Log.i(tag, message) : 0;
	}

	protected static int logVerbose(String tag, String message) {
		return logEnabled ? Log.v(tag, message) : 0;
	}
}
