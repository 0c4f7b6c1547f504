/*
 * Starts a session for a process id and returns the server's app configuration.
 */
package app.session2;

import app.session2.model.AppConfig;

import java.net.ConnectException;

public interface SessionStarter {
    AppConfig startSession(String processId) throws ConnectException, ApiException, SessionException;
}
