/*
 * Failure under the fixed code 50000 with the generic message, optionally keeping a cause.
 */
package com.brinotro.xdd.yuan.error;

public final class GenericException extends AppException {
    public GenericException() {
        super(50000);
    }

    public GenericException(Throwable cause) {
        super(50000, cause);
    }
}
