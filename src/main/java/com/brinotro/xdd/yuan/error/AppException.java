/*
 * Runtime exception that pairs a numeric error code with a user-facing message, kept apart from
 * the exception's own detail text. Each public constructor delegates to a twin that takes an extra
 * byte, which is never read, and the twins do the work. The message defaults to the generic error
 * string resource, so XddApp.appContext must be set before one is built. A caller can pass its own
 * message instead, or a subclass can replace it through setErrorMessage. Every constructor sets
 * reportable to true, and nothing here changes it.
 */
package com.brinotro.xdd.yuan.error;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.util.Logger;

public class AppException extends RuntimeException {

    private String errorMessage;

    private final int errorCode;

    private boolean reportable = true;

    public AppException(int errorCode, byte b) {
        super();
        this.errorCode = errorCode;
        this.reportable = true;
        this.errorMessage = XddApp.appContext.getString(R.string.err_generic_error_message);
    }

    private AppException(int errorCode, String message, byte b) {
        super(message);
        this.errorCode = errorCode;
        this.reportable = true;
        this.errorMessage = message;
    }

    /**
     * With a cause, codes 30000 and 10001 also log an error line and print the cause's stack
     * trace; the trace is skipped when the cause is null.
     */
    public AppException(int errorCode, Throwable cause, byte b) {
        super(cause);
        this.errorCode = errorCode;
        this.reportable = true;
        this.errorMessage = XddApp.appContext.getString(R.string.err_generic_error_message);
        if (errorCode == 30000 || errorCode == 10001) {
            Logger.error(AppException.class.getSimpleName(), "Unhandled exception, check following log");
            if (cause != null) {
                cause.printStackTrace();
            }
        }
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public AppException(int errorCode) {
        this(errorCode, (byte) 0);
    }

    public AppException(int errorCode, String message) {
        this(errorCode, message, (byte) 0);
    }

    public AppException(int errorCode, Throwable cause) {
        this(errorCode, cause, (byte) 0);
    }

    /**
     * Puts the code first, so code 10004 gives "Error Code: 10004 - " followed by the class name
     * and detail message.
     */
    public String toString() {
        return "Error Code: " + this.errorCode + " - " + super.toString();
    }

    protected final void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    /**
     * Writes a debug line on every call.
     */
    public final boolean isReportable() {
        Logger.printDebug("isToReport, " + this.reportable);
        return this.reportable;
    }

}
