package app.environment2;

import com.fasterxml.jackson.annotation.JsonProperty;

import app.environment.model.GeneralInfo;
import app.environment.model.HardwareInfo;
import app.environment.model.ManifestInfo;
import app.environment.model.SslInfo;

/**
 * Immutable snapshot serialized by Jackson; the JsonProperty names form the wire contract, and
 * constructor argument order differs from field order.
 */
public final class EnvironmentInfo {
    @JsonProperty("manifest_info")
    public final ManifestInfo manifestInfo;

    @JsonProperty("ssl_info")
    public final SslInfo sslInfo;

    @JsonProperty("general_info")
    public final GeneralInfo generalInfo;

    @JsonProperty("hardware_info")
    public final HardwareInfo hardwareInfo;

    /**
     * Arguments are assigned by name, so the differing declaration order is harmless.
     */
    public EnvironmentInfo(
            ManifestInfo manifestInfo,
            HardwareInfo hardwareInfo,
            GeneralInfo generalInfo,
            SslInfo sslInfo) {
        this.manifestInfo = manifestInfo;
        this.sslInfo = sslInfo;
        this.generalInfo = generalInfo;
        this.hardwareInfo = hardwareInfo;
    }

}
