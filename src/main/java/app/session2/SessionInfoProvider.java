/*
 * Source of the device and SDK description used to build start requests.
 */
package app.session2;

import app.session2.model.SessionInfo;

public interface SessionInfoProvider {
    SessionInfo getSessionInfo();
}
