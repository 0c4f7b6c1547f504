package example;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.commands.BaseCommand;
import app.commands.CommandExecutor;
import app.commands.CommandRegistry;
import app.commands.CommandResponder;
import app.commands.annotation.Command;
import app.commands.annotation.Required;
import app.events.EventListenerHolder;
import app.events.model.CustomEvent;
import app.http.Channel;
import app.http.HttpChannels;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.logs.LogFacade;
import app.sdk.Sdk;
import app.sdk.util.config.SdkConfig;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * An app that starts the SDK from its Application and makes each call an app makes, once.
 * Server url and token come from the system properties example.url and example.token.
 */
public class ExampleApplication extends Application {

    /**
     * Tag for this app's own log lines, written both through LogFacade and straight to Log.
     */
    private static final String TAG = "Example";

    /**
     * The plugins forward only once the session has started, so the calls run a little later.
     */
    private static final long CALLS_DELAY_MS = 3000;

    @Override
    public void onCreate() {
        super.onCreate();
        String url = System.getProperty("example.url", "http://127.0.0.1:8765/");
        String token = System.getProperty("example.token", "example-token");
        // Writes a preferences file so the SDK has stored values to show; apply saves it in the
        // background.
        getSharedPreferences("settings", MODE_PRIVATE).edit().putString("user", "Ann").putInt("launches", 1).apply();
        // On a store install this registry comes back with no plugin behind it, but registering
        // into it still works.
        final CommandRegistry commands = Sdk.start(this, new SdkConfig(token, "example", url, true));

        // Posted to the main looper, so the calls run on the main thread after the delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                makeCalls(commands);
            }
        }, CALLS_DELAY_MS);
    }

    private void makeCalls(CommandRegistry commands) {
        // An HTTP exchange; request and response share the uid, which pairs them.
        String uid = UUID.randomUUID().toString();
        // Both exchanges go through one channel, so they show under the same name.
        Channel channel = HttpChannels.channelFor("example");
        channel.sendRequest(new HttpRequest.HttpRequestBuilder()
                .setUid(uid)
                .setUrl("https://example.com/api/items?page=1")
                .setMethod("GET", null)
                .addHeaders(Collections.singletonMap("Accept", "application/json"))
                .build());
        // Sent right after the request, with a made-up duration of 42 ms.
        channel.sendResponse(new HttpResponse.HttpResponseBuilder()
                .setRequestUid(uid)
                .setCode(200)
                .setTookMs(42L)
                .addHeaders(Collections.singletonMap("Content-Type", "application/json"))
                .setBody("{\"items\":[]}".getBytes(StandardCharsets.UTF_8))
                .build());

        // A download whose body is over the 200 KiB limit: the SDK caches it, flags the response
        // as large_body, and http.get-body with this uid returns it.
        String download = UUID.randomUUID().toString();
        channel.sendRequest(new HttpRequest.HttpRequestBuilder()
                .setUid(download)
                .setUrl("https://example.com/files/archive.bin")
                .setMethod("GET", null)
                .build());
        // 256 KiB is 262144 bytes, over the 204800 bytes of 200 KiB, so this body takes the
        // large_body path.
        byte[] archive = new byte[256 * 1024];
        Arrays.fill(archive, (byte) 'x');
        channel.sendResponse(new HttpResponse.HttpResponseBuilder()
                .setRequestUid(download)
                .setCode(200)
                .setTookMs(310L)
                .addHeaders(Collections.singletonMap("Content-Type", "application/octet-stream"))
                .setBody(archive)
                .build());

        LogFacade.log(Log.INFO, TAG, "Hello from LogFacade");

        EventListenerHolder.sendEvent(new CustomEvent() {
            @Override
            public Map<String, Object> getPayload() {
                Map<String, Object> payload = new HashMap<>();
                payload.put("screen", "main");
                payload.put("count", 1);
                return payload;
            }

            @Override
            public String getCategory() {
                return "Example";
            }

            @Override
            public String getName() {
                return "opened";
            }
        });

        // Registered after the other calls, so the command exists only once the delay has passed.
        commands.register(GreetCommand.class, new CommandExecutor<String, GreetCommand>() {
            @Override
            public void execute(GreetCommand command, CommandResponder<String> responder) {
                StringBuilder greeting = new StringBuilder();
                // An int field left unset reads 0, so at least one greeting is sent; a negative
                // count also gives one.
                for (int i = 0; i < Math.max(command.times, 1); i++) {
                    greeting.append("Hello, ").append(command.name).append("! ");
                }
                // Trim drops the last space: name Ann, times 2 gives "Hello, Ann! Hello, Ann!".
                responder.send(greeting.toString().trim());
            }
        });

        Log.i(TAG, "Example calls made");
    }

    /**
     * The app's own command: greets a name, a given number of times.
     */
    @Command(value = "greet", category = "Example")
    public static class GreetCommand extends BaseCommand<String> {
        /**
         * name has to be given; times may be left out and then reads 0.
         */
        @Required(isRequired = true)
        public String name;
        @Required
        public int times;
    }
}
