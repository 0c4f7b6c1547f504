/*
 * Signals a 5xx reply, always with category UNKNOWN and code 502 whatever the actual status.
 */
package app.session2;

import app.session2.model.ErrorResponse;

import java.net.HttpURLConnection;

public class ServerErrorException extends ApiException {
    public ServerErrorException() {
        super(ErrorResponse.ErrorType.UNKNOWN, HttpURLConnection.HTTP_BAD_GATEWAY);
    }
}
