package app.session2.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's answer when a session cannot be started.
 */
public final class ErrorResponse {

    /**
     * Constant names are matched against the server's errorType text, so renaming one changes
     * which error it decodes.
     */
    public enum ErrorType {
        APP_LOCKED,
        APP_NOT_FOUND,
        INVALID_PARAMS,
        BILLING_REQUIRED,
        PLATFORM_MISMATCH,
        ENCRYPTION_REQUIRED,
        MISSING_SDK_PUBLIC_KEY,
        UNKNOWN
    }

    @JsonProperty("errorType")
    public ErrorType errorType;

    public ErrorType getErrorType() {
        return errorType;
    }
}
