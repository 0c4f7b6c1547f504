/*
 * Monitor feature with id "environment" that publishes device and app details. The public
 * constructor builds an EnvironmentInfoFactory from four providers over the Android Context. start
 * registers that factory as the EnvironmentInfoRequest handler, and onStart pushes one
 * EnvironmentUpdate event computed through ValueProvider.
 */
package app.environment;

import android.content.Context;

import app.sdk.Monitor;
import events.EnvironmentUpdate;
import app.environment2.EnvironmentInfo;
import app.environment2.EnvironmentInfoFactory;
import app.environment2.EnvironmentInfoRequest;
import collectors.AppInfoProvider;
import collectors.BuildInfoProvider;
import collectors.DeviceInfoProvider;
import collectors.EnvironmentInfoProvider;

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

    /**
     * Package-private so a prepared factory can be supplied directly; the same factory serves both
     * RPC requests and the start-up event.
     */
    EnvironmentFeature(EnvironmentInfoFactory environment) {
        this.environment = environment;
        this.environmentValue = new ValueProvider<EnvironmentInfo>(environment);
    }

    @Override
    public String getId() {
        return "environment";
    }

    @Override
    protected void start() {
        registerRequestHandler(EnvironmentInfoRequest.class, environment);
    }

    @Override
    protected void onStart() {
        // If producing the info fails, ValueProvider logs the failure and the event carries null
        // instead of throwing here.
        sendEvent(new EnvironmentUpdate(environmentValue.get()));
    }
}
