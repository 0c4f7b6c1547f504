package app.rpc.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.message.Payload;
import app.message.Response;
import app.session.SessionException;

import com.cyrarix.sdk.core.message.Message;
import com.cyrarix.sdk.core.message.RequestRegistry;
import com.cyrarix.sdk.core.message.RequestType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DefaultRequestRouterTest {

    @RequestType("test.fail")
    static final class Fail {
    }

    @RequestType("test.echo")
    static final class Echo {
    }

    private final BlockingQueue<Message> sent = new LinkedBlockingQueue<>();
    /**
     * Whatever the router sends lands in the queue, so each answer can be awaited and counted.
     */
    private final RequestRouter router = new DefaultRequestRouter(new RequestRegistry(), sent::add);

    private Message.ResponseMessage dispatch(String type, int payloadId) throws InterruptedException {
        // The payload id must come back as the answer's requestId, and channel 3 as its channelId.
        router.dispatch(new Message.Request(type, 20, 3, new Payload<Object>(payloadId, null)));
        return (Message.ResponseMessage) sent.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void answersOnceWithTheOutcomeOfTheHandler() throws Exception {
        router.register(Fail.class, new CommandHandler<Fail>() {
            @Override
            public void handle(int channelId, Fail data, CommandCallback callback) throws SessionException {
                // The exception's message becomes the answer's error, and success becomes false.
                throw new SessionException("no such file");
            }
        });
        router.register(Echo.class, new RequestHandler<Echo, String>() {
            @Override
            public void handle(int channelId, Echo data, Responder<String> responder) {
                responder.respond("channel " + channelId);
                // A second answer to the same request is refused and not sent.
                responder.complete();
            }
        });

        Message.ResponseMessage failed = dispatch("test.fail", 7);
        Response failure = (Response) failed.payload;
        assertEquals(30, failed.type);
        assertEquals(3, failed.channelId);
        assertEquals("test.fail.response", failed.messageId);
        assertEquals(7, failure.requestId);
        assertFalse(failure.success);
        assertEquals("no such file", failure.error);

        Response echo = (Response) dispatch("test.echo", 8).payload;
        assertTrue(echo.success);
        assertEquals("channel 3", echo.data);
        // Only one answer per request: complete() after respond() must send nothing within 500 ms.
        assertEquals(null, sent.poll(500, TimeUnit.MILLISECONDS));
    }
}
