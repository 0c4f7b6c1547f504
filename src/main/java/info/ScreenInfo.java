/*
 * Record of screen measurements and resource qualifier strings with no setters, serialized from
 * its private fields. The constructor is private, so the nested Builder is the only way to make
 * one. Its setters can be called in any order, and build passes their values positionally.
 */
package info;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ScreenInfo {

    @JsonProperty("density") private int density;

    @JsonProperty("widthDpi") private int widthDpi;

    @JsonProperty("heightDpi") private int heightDpi;

    @JsonProperty("width") private int width;

    @JsonProperty("height") private int height;

    @JsonProperty("sizeQualifier") private String sizeQualifier;

    @JsonProperty("dpiQualifier") private String dpiQualifier;

    @JsonProperty("screenClass") private String screenClass;

    /**
     * Stored as the full double, with no rounding.
     */
    @JsonProperty("diagInches") private double diagInches;


    /**
     * Five ints, three strings and a double in a fixed order, with several of the same type, so a
     * swapped argument in build would compile without complaint.
     */
    private ScreenInfo(int density, int widthDpi, int heightDpi, int width, int height,
            String sizeQualifier, String dpiQualifier, String screenClass, double diagInches) {
        this.density = density;
        this.widthDpi = widthDpi;
        this.heightDpi = heightDpi;
        this.width = width;
        this.height = height;
        this.sizeQualifier = sizeQualifier;
        this.dpiQualifier = dpiQualifier;
        this.screenClass = screenClass;
        this.diagInches = diagInches;
    }

    /**
     * Fields left unset keep their defaults: 0 for the ints, null for the strings and 0.0 for the
     * diagonal. Nothing distinguishes these from real values.
     */
    public static class Builder {
        private int density;

        private int widthDpi;

        private int heightDpi;

        private int width;

        private int height;

        private String sizeQualifier;

        private String dpiQualifier;

        private String screenClass;

        private double diagInches;

        public Builder setDiagInches(double diagInches) {
            this.diagInches = diagInches;
            return this;
        }

        public Builder setDensity(int density) {
            this.density = density;
            return this;
        }

        public Builder setDpiQualifier(String dpiQualifier) {
            this.dpiQualifier = dpiQualifier;
            return this;
        }

        /**
         * Returns a new object on each call, so one builder can produce several snapshots.
         */
        public ScreenInfo build() {
            return new ScreenInfo(density, widthDpi, heightDpi, width, height,
                    sizeQualifier, dpiQualifier, screenClass, diagInches);
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setScreenClass(String screenClass) {
            this.screenClass = screenClass;
            return this;
        }

        public Builder setHeightDpi(int heightDpi) {
            this.heightDpi = heightDpi;
            return this;
        }

        public Builder setSizeQualifier(String sizeQualifier) {
            this.sizeQualifier = sizeQualifier;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setWidthDpi(int widthDpi) {
            this.widthDpi = widthDpi;
            return this;
        }
    }
}
