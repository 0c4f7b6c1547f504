/*
 * Fieldless message type bound to the frontend disconnect request name.
 */
package f.a.b.m.encryption.message;

import com.cyrarix.sdk.core.message.RequestType;

@RequestType("system.disconnect-frontend")
public final class DisconnectRequest {
}
