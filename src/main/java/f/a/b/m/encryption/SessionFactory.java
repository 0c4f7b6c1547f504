/*
 * Supplies the Session that the handlers delegate to, keyed by a server id.
 */
package f.a.b.m.encryption;

import lib.sdk.impl.security.Session;

public interface SessionFactory {

    Session createEncryptor(String serverId);
}
