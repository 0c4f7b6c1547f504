/*
 * Hands a client's key bytes and client id to the shared Session for the channel, then completes
 * the command callback.
 */
package f.a.b.m.encryption;

import app.rpc.handler.CommandCallback;
import app.rpc.handler.CommandHandler;
import lib.sdk.impl.security.Session;
import f.a.b.m.encryption.message.SdkKeyRequest;

public final class SdkKeyHandler implements CommandHandler<SdkKeyRequest> {

    private final Session session;

    public SdkKeyHandler(final Session session) {
        this.session = session;
    }

    @Override
    public void handle(final int channelId, final SdkKeyRequest request, CommandCallback callback) {
        session.sdkKey(channelId, request.clientId.getBytes(), request.sdkKey);
        // The callback is completed only after sdkKey returns normally; an exception from the
        // Session leaves it uncompleted.
        callback.complete();
    }
}
