/*
 * Pairs sensor and screen results under two JSON keys. The fields are public and non-final, so
 * either can be replaced after construction.
 */
package info;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class HardwareInfo {

    @JsonProperty("sensorsInfo")
    public SensorsInfo sensorsInfo;

    @JsonProperty("screenInfo")
    public ScreenInfo screenInfo;

    public HardwareInfo(SensorsInfo sensorsInfo, ScreenInfo screenInfo) {
        this.sensorsInfo = sensorsInfo;
        this.screenInfo = screenInfo;
    }
}
