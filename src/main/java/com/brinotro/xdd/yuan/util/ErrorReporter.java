/*
 * Formats errors and caught throwables as text and passes them, with the app context, to
 * com.umeng.a.f.a. reportException writes the stack trace into a string and skips AppExceptions
 * marked not reportable. It also drops an OutOfMemoryError that arrives within 10 seconds of the
 * last one sent.
 */
package com.brinotro.xdd.yuan.util;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.error.AppException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public final class ErrorReporter {
    private static long lastOomReportTime = 0l;

    public static void reportError(String category, String description) {
        com.umeng.a.f.a(XddApp.appContext, category + "\n\n" + description);
    }

    public static void reportException(String markPrefix, String category,
            Throwable throwable) {
        if (throwable instanceof OutOfMemoryError) {
	    long now = Calendar.getInstance().getTimeInMillis();
	    Logger.printDebug(" "+ String.valueOf(now) + "-" + String.valueOf(lastOomReportTime) + " = " + String.valueOf(now - lastOomReportTime));
	    // lastOomReportTime moves only when a report goes out: OOMs at 0, 4000 and 12000 ms send
	    // the first and the third.
	    if (now - lastOomReportTime < 10000) {
		// drop frequent oom report
		return;
	    }
	    lastOomReportTime = now;
        }
        if (throwable instanceof AppException && !((AppException) throwable).isReportable()) {
            return;
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        printWriter.close();
        String stackFrames = writer.getBuffer().toString();
        // Resulting text: markPrefix, a caught-exception banner, the category line, then the stack
        // trace.
        String body = "\n=== This exception has been caught.=== \n\nCategory: " + category + "\n" + stackFrames;
        com.umeng.a.f.a(XddApp.appContext, markPrefix + body);
    }

    public static void reportThrowable(Throwable throwable) {
        reportException("[UM_ERROR]: ", "Exception: ", throwable);
    }
}
