/*
 * Record of eleven hardware feature flags, each serialized from a private field under a "has..."
 * JSON key. Objects come only from the nested Builder, since the constructor is private. The
 * builder gathers flags one setter at a time, and build passes all eleven to the constructor in
 * one fixed order.
 */
package info;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SensorsInfo {

    /**
     * The JSON key is "hasNFC", with NFC in capitals, unlike the field name.
     */
    @JsonProperty("hasNFC") private boolean hasNfc;

    @JsonProperty("hasBluetooth") private boolean hasBluetooth;

    @JsonProperty("hasAccelerometer") private boolean hasAccelerometer;

    @JsonProperty("hasBarometer") private boolean hasBarometer;

    @JsonProperty("hasCompass") private boolean hasCompass;

    @JsonProperty("hasGyroscope") private boolean hasGyroscope;

    @JsonProperty("hasCamera") private boolean hasCamera;

    @JsonProperty("hasFlash") private boolean hasFlash;

    @JsonProperty("hasFrontCamera") private boolean hasFrontCamera;

    @JsonProperty("hasGps") private boolean hasGps;

    @JsonProperty("hasNetworkLoc") private boolean hasNetworkLoc;

    /**
     * Eleven booleans in a row, so a swapped pair would compile without complaint. Note that
     * hasFlash comes before hasFrontCamera, both here and in build.
     */
    private SensorsInfo(boolean hasNfc, boolean hasBluetooth, boolean hasAccelerometer,
            boolean hasBarometer, boolean hasCompass, boolean hasGyroscope, boolean hasCamera,
            boolean hasFlash, boolean hasFrontCamera, boolean hasGps,
            boolean hasNetworkLoc) {
        this.hasNfc = hasNfc;
        this.hasBluetooth = hasBluetooth;
        this.hasAccelerometer = hasAccelerometer;
        this.hasBarometer = hasBarometer;
        this.hasCompass = hasCompass;
        this.hasGyroscope = hasGyroscope;
        this.hasCamera = hasCamera;
        this.hasFlash = hasFlash;
        this.hasFrontCamera = hasFrontCamera;
        this.hasGps = hasGps;
        this.hasNetworkLoc = hasNetworkLoc;
    }

    /**
     * Any flag never set stays false, which reads the same as a feature the device lacks.
     */
    public static class Builder {
        private boolean hasNfc;

        private boolean hasBluetooth;

        private boolean hasAccelerometer;

        private boolean hasBarometer;

        private boolean hasCompass;

        private boolean hasGyroscope;

        private boolean hasCamera;

        private boolean hasFlash;

        private boolean hasFrontCamera;

        private boolean hasGps;

        private boolean hasNetworkLoc;

        /**
         * Setters return the builder so calls chain, and their order does not matter.
         */
        public Builder setHasAccelerometer(boolean hasAccelerometer) {
            this.hasAccelerometer = hasAccelerometer;
            return this;
        }

        /**
         * To add a flag, add a builder field, a setter, a constructor parameter and the matching
         * argument here, in the same position.
         */
        public SensorsInfo build() {
            return new SensorsInfo(hasNfc, hasBluetooth, hasAccelerometer, hasBarometer,
                    hasCompass, hasGyroscope, hasCamera, hasFlash, hasFrontCamera, hasGps,
                    hasNetworkLoc);
        }

        public Builder setHasBarometer(boolean hasBarometer) {
            this.hasBarometer = hasBarometer;
            return this;
        }

        public Builder setHasBluetooth(boolean hasBluetooth) {
            this.hasBluetooth = hasBluetooth;
            return this;
        }

        public Builder setHasCamera(boolean hasCamera) {
            this.hasCamera = hasCamera;
            return this;
        }

        public Builder setHasFrontCamera(boolean hasFrontCamera) {
            this.hasFrontCamera = hasFrontCamera;
            return this;
        }

        public Builder setHasCompass(boolean hasCompass) {
            this.hasCompass = hasCompass;
            return this;
        }

        public Builder setHasFlash(boolean hasFlash) {
            this.hasFlash = hasFlash;
            return this;
        }

        public Builder setHasGps(boolean hasGps) {
            this.hasGps = hasGps;
            return this;
        }

        public Builder setHasGyroscope(boolean hasGyroscope) {
            this.hasGyroscope = hasGyroscope;
            return this;
        }

        public Builder setHasNfc(boolean hasNfc) {
            this.hasNfc = hasNfc;
            return this;
        }

        public Builder setHasNetworkLoc(boolean hasNetworkLoc) {
            this.hasNetworkLoc = hasNetworkLoc;
            return this;
        }
    }
}
