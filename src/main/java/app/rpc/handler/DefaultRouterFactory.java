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
    private final Session encryptor;

    public DefaultRouterFactory(RequestRegistry requestRegistry,
                                Session encryptor) {
        this.requestRegistry = requestRegistry;
        this.encryptor = encryptor;
    }

    @Override
    public RequestRouter createRouter(MessageListener messageListener) {
        // Each router gets its own handler instances, all sharing one encryptor. Registering the same
        // request type twice on one router fails the state check, so each class appears once here.
        RequestRouter requestRouter = new DefaultRequestRouter(requestRegistry, messageListener);
        requestRouter.register(DisconnectRequest.class, new DisconnectHandler(encryptor));
        requestRouter.register(HandshakeRequest.class, new HandshakeHandler(encryptor));
        requestRouter.register(SdkKeyRequest.class, new SdkKeyHandler(encryptor));
        return requestRouter;
    }
}
