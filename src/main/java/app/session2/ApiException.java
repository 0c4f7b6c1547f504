/*
 * Checked error for a rejected request, carrying the server's error category; the cause is null in
 * the two-argument form.
 */
package app.session2;

import app.session2.model.ErrorResponse;

public class ApiException extends Exception {
    public final ErrorResponse.ErrorType errorType;
    public ApiException(ErrorResponse.ErrorType errorType, int code) {
        this(errorType, code, null);
    }

    public ApiException(ErrorResponse.ErrorType errorType, int code, Throwable throwable) {
        super(throwable);
        this.errorType = errorType;
    }
}
