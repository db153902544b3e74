/*
 * HTTP and network failure whose user-facing message is chosen from string resources by code, or
 * taken from the caller when a message is given. The resources handle is read once in the static
 * initializer, so XddApp.appContext must be set before the class is first used.
 */
package com.brinotro.xdd.yuan.error;

import android.content.res.Resources;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;

public final class HttpException extends AppException {

    private static Resources resources;

    /**
     * Goes through the byte-marked cause constructor with a null cause, so codes 30000 and 10001
     * log but print no stack trace; the given message then replaces the generic one.
     */
    public HttpException(int errorCode, String message) {
        super(errorCode, (Throwable) null, (byte) 0);
        setErrorMessage(message);
    }

    /**
     * Code 404 gives the unavailable text, while 500, 502, 503 and 10003 give the server-error
     * text. Codes 10000 to 10007, except 10003, give the no-network text. Any other code of 400 or
     * more gets the bad-request text, and a lower code gets it with the code appended, so 302
     * yields the bad-request text plus "(302)".
     */
    public HttpException(int errorCode, Exception cause) {
        // Reaches the same logging constructor, so 10001 with a cause prints its stack trace.
        super(errorCode, cause);
        switch (errorCode) {
            case 400:
                setErrorMessage(resources.getString(R.string.err_http_bad_request));
                break;
            case 401:
                setErrorMessage(resources.getString(R.string.err_http_unauthorized));
                break;
            case 403:
                setErrorMessage(resources.getString(R.string.err_http_forbidden));
                break;
            case 404:
                setErrorMessage(resources.getString(R.string.err_http_unavailable));
                break;
            case 413:
                setErrorMessage(resources.getString(R.string.err_http_size_exceeded));
                break;
            case 500:
            case 502:
            case 503:
            case 10003:
                setErrorMessage(resources.getString(R.string.err_http_server_error));
                break;
            case 10000:
            case 10001:
            case 10002:
            case 10004:
            case 10005:
            case 10006:
            case 10007:
                setErrorMessage(resources.getString(R.string.err_network_not_available));
                break;
            default:
                if (errorCode >= 400) {
                    setErrorMessage(resources.getString(R.string.err_http_bad_request));
                } else {
                    setErrorMessage(resources.getString(R.string.err_http_bad_request) + "(" + errorCode + ")");
                }
                break;
        }
    }

    static {
        HttpException.resources = XddApp.appContext.getResources();
    }

}
