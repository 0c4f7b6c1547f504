package app.environment2;

import app.environment.EnvironmentRequestHandler;
import info.DeviceInfo;
import info.HardwareInfo;
import info.AppInfo;
import info.SecurityInfo;
import collectors.Collector;

/**
 * Answers EnvironmentInfoRequest by gathering each section from its own provider on every call, so
 * nothing is cached between requests.
 */
public class EnvironmentInfoFactory extends EnvironmentRequestHandler<EnvironmentInfoRequest, EnvironmentInfo> {
    private final Collector<AppInfo> manifestProvider;
    private final Collector<HardwareInfo> hardwareProvider;
    private final Collector<DeviceInfo> generalProvider;
    private final Collector<SecurityInfo> sslProvider;

    public EnvironmentInfoFactory(
            Collector<AppInfo> manifestProvider,
            Collector<HardwareInfo> hardwareProvider,
            Collector<DeviceInfo> generalProvider,
            Collector<SecurityInfo> sslProvider
    ) {
        this.manifestProvider = manifestProvider;
        this.hardwareProvider = hardwareProvider;
        this.generalProvider = generalProvider;
        this.sslProvider = sslProvider;
    }

    @Override
    public EnvironmentInfo produce() {
        AppInfo manifestInfo = manifestProvider.collect();
        HardwareInfo hardwareInfo = hardwareProvider.collect();
        DeviceInfo generalInfo = generalProvider.collect();
        SecurityInfo sslInfo = sslProvider.collect();

        return new EnvironmentInfo(manifestInfo, hardwareInfo, generalInfo, sslInfo);
    }
}
