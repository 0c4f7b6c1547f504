package com.cyrarix.sdk.monitors.performance.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One battery reading: charge level in percent, whether it is charging, and temperature in
 * degrees Celsius.
 */
public final class BatteryData {
    @JsonProperty("level")
    public final float level;
    @JsonProperty("charging")
    public final boolean charging;
    @JsonProperty("temperature")
    public final float temperature;

    /**
     * Values are stored unchecked; level is a percent from 0 to 100, not a fraction.
     */
    public BatteryData(float level, boolean charging, float temperature) {
        this.level = level;
        this.charging = charging;
        this.temperature = temperature;
    }
}
