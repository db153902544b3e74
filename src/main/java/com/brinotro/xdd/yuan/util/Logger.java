/*
 * Logs through android.util.Log, with a threshold fixed at class load: VERBOSE when AppInfo
 * reports a beta or dev channel, WARN otherwise. Every level-passing call first walks the current
 * stack to find its caller. The caller's file name is the default tag, and the thread name, method
 * and line form a bracketed prefix. The warn and error methods write that prefix and the message
 * to Log.w or Log.e.
 */
package com.brinotro.xdd.yuan.util;

import android.util.Log;

public class Logger {
	/**
	 * Log levels rise from VERBOSE to ERROR, so under WARN only warn and error pass their checks.
	 */
	private static final int logLevel = AppInfo.isBetaOrDevChannel() ? Log.VERBOSE : Log.WARN;

	private static String[] getCallerInfo() {
		String[] result = null;
    	final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		if (stackTrace != null) {
			// The trace begins with VM and Thread frames. Skipping native frames, Thread and
			// Logger itself leaves the first match as the code that called the logger.
			for (StackTraceElement st : stackTrace) {
				if (!st.isNativeMethod()
						&& !(st.getClassName()).equals(Thread.class.getName())
						&& !(st.getClassName()).equals(Logger.class.getName())) {//屏蔽间接的调用
					String module = st.getFileName() != null ? st.getFileName() : "yuan";
					String info = "[ " + Thread.currentThread().getName() + "::" + st.getMethodName() + ":" + st.getLineNumber() + " ]";
					result = new String[]{module, info};
        		    break;
        }
			}
			// Fallback when no frame qualifies, so callers can always index [0] and [1].
			if (result == null) {
				result = new String[]{"yuan","" };
			}
    }
		return result;
}

	public static void info(Object msg) {
		printInfo(msg);
	}

	public static void printInfo(Object msg) {
		if (logLevel <= Log.INFO) {
			final String[] callerInfo = getCallerInfo();
			final StringBuilder sb = new StringBuilder();
			sb.append(callerInfo[1]).append(" -- ").append(msg.toString());
		}
	}
	
	public static void debug(Object msg) {
		printDebug(msg);
	}

	public static void printDebug(Object msg) {
		if (logLevel <= Log.DEBUG) {
			String[] callerInfo = getCallerInfo();
			StringBuilder sb = new StringBuilder();
			sb.append(callerInfo[1]).append(" -- ").append(msg.toString());
		}
	}

	public static void verbose(Object msg) {
		printVerbose(msg);
	}

	public static void printVerbose(Object msg) {
		if (logLevel <= Log.VERBOSE) {
			final String[] callerInfo = getCallerInfo();
			final StringBuilder sb = new StringBuilder();
			sb.append(callerInfo[1]).append(" -- ").append(msg.toString());
		}
	}
	
	public static void warn(Object msg) {
		Logger.warn(null, msg);
	}
	
	public static void warn(String tag, Object msg) {
		if (logLevel <= Log.WARN) {
			final String[] callerInfo = getCallerInfo();
			if (tag == null) {
				// Without an explicit tag, the caller's source file name, or "yuan", is used.
				tag = callerInfo[0];
			}
			Log.w(tag, callerInfo[1] + " -- " + msg.toString());
		}
	}

	public static void error(Object msg) {
		Logger.error(null, msg);
	}

	public static void error(String tag, Object msg) {
		if (logLevel <= Log.ERROR) {
			final String[] callerInfo = getCallerInfo();
			if (tag == null) {
				tag = callerInfo[0];
			}
			Log.e(tag, callerInfo[1] + " -- " + msg.toString());
		}
	}

	public static void error(Throwable tr) {
		// The fixed text "Exception: " serves as the message, and the throwable's stack goes to
		// Log.e.
		Logger.error(null, "Exception: ", tr);
	}

	public static void error(String msg, Throwable tr) {
		Logger.error(null, msg, tr);
	}
	
	public static void error(String tag, String msg, Throwable tr) {
		if (logLevel <= Log.ERROR) {
			final String[] callerInfo = getCallerInfo();
			if (tag == null) {
				tag = callerInfo[0];
			}
			Log.e(tag, callerInfo[1] + " -- " + msg, tr);
		}
	}
}
