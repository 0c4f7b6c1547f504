package app.rpc.handler;

import lib.sdk.impl.security.Session;
import app.socket.MessageListener;

import com.cyrarix.sdk.core.message.RequestRegistry;

import f.a.b.m.encryption.DisconnectHandler;
import f.a.b.m.encryption.HandshakeHandler;
import f.a.b.m.encryption.SdkKeyHandler;
import f.a.b.m.encryption.message.DisconnectRequest;
import f.a.b.m.encryption.message.HandshakeRequest;
import f.a.b.m.encryption.message.SdkKeyRequest;

public class DefaultRouterFactory implements RouterFactory {

    private final RequestRegistry requestRegistry;
    private final Session codec;

    public DefaultRouterFactory(RequestRegistry requestRegistry,
                                Session codec) {
        this.requestRegistry = requestRegistry;
        this.codec = codec;
    }

    @Override
    public RequestRouter createRouter(MessageListener messageListener) {
        // Each router gets its own handler instances, all sharing one codec. Registering the same
        // request type twice on one router fails the state check, so each class appears once here.
        RequestRouter requestRouter = new DefaultRequestRouter(requestRegistry, messageListener);
        requestRouter.register(DisconnectRequest.class, new DisconnectHandler(codec));
        requestRouter.register(HandshakeRequest.class, new HandshakeHandler(codec));
        requestRouter.register(SdkKeyRequest.class, new SdkKeyHandler(codec));
        return requestRouter;
    }
}
