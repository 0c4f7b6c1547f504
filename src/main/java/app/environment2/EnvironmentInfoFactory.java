package app.environment2;

import app.environment.EnvironmentRequestHandler;
import app.environment.model.GeneralInfo;
import app.environment.model.HardwareInfo;
import app.environment.model.ManifestInfo;
import app.environment.model.SslInfo;
import app.environment.provider.Provider;

/**
 * Answers EnvironmentInfoRequest by gathering each section from its own provider on every call, so
 * nothing is cached between requests.
 */
public class EnvironmentInfoFactory extends EnvironmentRequestHandler<EnvironmentInfoRequest, EnvironmentInfo> {
    private final Provider<ManifestInfo> manifestProvider;
    private final Provider<HardwareInfo> hardwareProvider;
    private final Provider<GeneralInfo> generalProvider;
    private final Provider<SslInfo> sslProvider;

    public EnvironmentInfoFactory(
            Provider<ManifestInfo> manifestProvider,
            Provider<HardwareInfo> hardwareProvider,
            Provider<GeneralInfo> generalProvider,
            Provider<SslInfo> sslProvider
    ) {
        this.manifestProvider = manifestProvider;
        this.hardwareProvider = hardwareProvider;
        this.generalProvider = generalProvider;
        this.sslProvider = sslProvider;
    }

    @Override
    public EnvironmentInfo produce() {
        ManifestInfo manifestInfo = manifestProvider.get();
        HardwareInfo hardwareInfo = hardwareProvider.get();
        GeneralInfo generalInfo = generalProvider.get();
        SslInfo sslInfo = sslProvider.get();

        return new EnvironmentInfo(manifestInfo, hardwareInfo, generalInfo, sslInfo);
    }
}
