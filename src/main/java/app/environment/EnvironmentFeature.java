package app.environment;

import android.content.Context;

import app.sdk.core.Monitor;
import app.sdk.core.monitors.environment.event.EnvironmentUpdate;
import app.environment2.EnvironmentInfo;
import app.environment2.EnvironmentInfoFactory;
import app.environment2.EnvironmentInfoRequest;
import app.sdk.core.monitors.environment.provider.AppInfoProvider;
import app.sdk.core.monitors.environment.provider.BuildInfoProvider;
import app.sdk.core.monitors.environment.provider.DeviceInfoProvider;
import app.sdk.core.monitors.environment.provider.EnvironmentInfoProvider;

/**
 * Answers environment info requests and sends one environment update each time the monitor starts.
 */
public class EnvironmentFeature extends Monitor {

    private final EnvironmentInfoFactory environment;
    private final ValueProvider<EnvironmentInfo> environmentValue;

    public EnvironmentFeature(Context context) {
        this(new EnvironmentInfoFactory(
                new EnvironmentInfoProvider(context),
                new BuildInfoProvider(context),
                new AppInfoProvider(context),
                new DeviceInfoProvider(context)
        ));
    }

    EnvironmentFeature(EnvironmentInfoFactory environment) {
        this.environment = environment;
        // Wraps the same factory used as the request handler so onStart can read a value without a
        // responder.
        this.environmentValue = new ValueProvider<EnvironmentInfo>(environment);
    }

    @Override
    public String getId() {
        return "environment";
    }

    @Override
    protected void start() {
        // The factory serves as the request handler directly, producing fresh info per request.
        registerRequestHandler(EnvironmentInfoRequest.class, environment);
    }

    @Override
    protected void onStart() {
        // If producing info fails, the event is still sent, carrying null.
        sendEvent(new EnvironmentUpdate(environmentValue.get()));
    }
}
