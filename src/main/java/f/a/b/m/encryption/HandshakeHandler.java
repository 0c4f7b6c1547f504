/*
 * Answers handshake requests on a channel. A null or empty handshake gets an empty-bytes response
 * and a log line at once. Otherwise the client id and handshake bytes go to the shared Session,
 * and this method sends no response of its own.
 */
package f.a.b.m.encryption;

import app.rpc.handler.RequestHandler;
import app.rpc.handler.Responder;
import app.util.Logger;
import lib.sdk.impl.security.Session;
import f.a.b.m.encryption.message.HandshakeRequest;
import f.a.b.m.encryption.message.HandshakeRequest.HandshakeResponse;

public final class HandshakeHandler implements RequestHandler<HandshakeRequest, HandshakeResponse> {

    private final Session session;

    public HandshakeHandler(final Session session) {
        this.session = session;
    }

    @Override
    public void handle(final int channelId, final HandshakeRequest request, final Responder<HandshakeResponse> responder) {
        if (request.handshake == null || request.handshake.length <= 0) {
            responder.respond(new HandshakeResponse(new byte[]{}));
            Logger.info("Handshake request is empty. Response OK");
        } else {
            // getBytes() encodes the client id with the platform default charset; a null clientId
            // fails here before the Session is reached.
            session.handshake(channelId, request.clientId.getBytes(), request.handshake);
            // the handshake call is not expected to return normally
            throw null;
        }
    }
}
