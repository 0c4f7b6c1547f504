/*
 * Handles the frontend disconnect command by asking the shared Session to disconnect the channel
 * the command arrived on. The request carries no fields, so the channel id is the only input.
 */
package f.a.b.m.encryption;

import app.rpc.handler.CommandCallback;
import app.rpc.handler.CommandHandler;
import lib.sdk.impl.security.Session;
import f.a.b.m.encryption.message.DisconnectRequest;

public final class DisconnectHandler implements CommandHandler<DisconnectRequest> {

    private final Session session;

    public DisconnectHandler(final Session session) {
        this.session = session;
    }

    @Override
    public void handle(final int channelId, final DisconnectRequest request, final CommandCallback callback) {
        session.disconnect(channelId);
    }
}
