/*
 * Stand-in for the app's school server: an answer other than 200, with the code and message the
 * app's onServerError reads.
 */
package xddserver;

final class ApiError extends RuntimeException {
    final int status;
    final int code;

    ApiError(int status, int code, String msg) {
        super(msg);
        this.status = status;
        this.code = code;
    }
}
