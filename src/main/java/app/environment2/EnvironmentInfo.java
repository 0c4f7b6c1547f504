package app.environment2;

import com.fasterxml.jackson.annotation.JsonProperty;

import info.DeviceInfo;
import info.HardwareInfo;
import info.AppInfo;
import info.SecurityInfo;

/**
 * Immutable snapshot serialized by Jackson; the JsonProperty names form the wire contract, and
 * constructor argument order differs from field order.
 */
public final class EnvironmentInfo {
    @JsonProperty("manifest_info")
    public final AppInfo manifestInfo;

    @JsonProperty("ssl_info")
    public final SecurityInfo sslInfo;

    @JsonProperty("general_info")
    public final DeviceInfo generalInfo;

    @JsonProperty("hardware_info")
    public final HardwareInfo hardwareInfo;

    /**
     * Arguments are assigned by name, so the differing declaration order is harmless.
     */
    public EnvironmentInfo(
            AppInfo manifestInfo,
            HardwareInfo hardwareInfo,
            DeviceInfo generalInfo,
            SecurityInfo sslInfo) {
        this.manifestInfo = manifestInfo;
        this.sslInfo = sslInfo;
        this.generalInfo = generalInfo;
        this.hardwareInfo = hardwareInfo;
    }

}
