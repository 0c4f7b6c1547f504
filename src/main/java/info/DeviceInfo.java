/*
 * Record of device identity and OS strings with no getters, serialized to JSON through the
 * annotations on its private fields. The nested Builder collects values one setter at a time and
 * passes them to the constructor in one fixed order.
 */
package info;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceInfo {

    @JsonProperty("date") private final String date;

    @JsonProperty("timeZone") private final String timeZone;

    @JsonProperty("manufacturer") private final String manufacturer;

    @JsonProperty("model") private final String model;

    @JsonProperty("product") private final String product;

    @JsonProperty("apiLevel") private final String apiLevel;

    @JsonProperty("osVersion") private final String osVersion;

    /**
     * Serialized under "serialNumber", although the constructor parameter is named serial.
     */
    @JsonProperty("serialNumber") private final String serialNumber;

    @JsonProperty("secureId") private final String secureId;


    /**
     * The arguments are positional and all strings, so the compiler cannot catch a swap. build
     * must pass them in exactly this order, and serial lands in serialNumber.
     */
    public DeviceInfo(
            String date,
            String timeZone,
            String manufacturer,
            String model,
            String product,
            String apiLevel,
            String osVersion,
            String serial,
            String secureId) {
        this.date = date;
        this.timeZone = timeZone;
        this.manufacturer = manufacturer;
        this.model = model;
        this.product = product;
        this.apiLevel = apiLevel;
        this.osVersion = osVersion;
        this.serialNumber = serial;
        this.secureId = secureId;
    }

    /**
     * Any field never set stays null in the result. Setters return the builder for chaining, and
     * build can be called again, each time making a new DeviceInfo from the current values.
     */
    public static class Builder {
        private String date;

        private String timeZone;

        private String manufacturer;

        private String model;

        private String product;

        private String apiLevel;

        private String osVersion;

        private String serialNumber;

        private String secureId;

        public Builder setDate(String date) {
            this.date = date;
            return this;
        }

        public Builder setTimeZone(String timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public Builder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public Builder setProduct(String product) {
            this.product = product;
            return this;
        }

        public Builder setApiLevel(String apiLevel) {
            this.apiLevel = apiLevel;
            return this;
        }

        public Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder setSecureId(String secureId) {
            this.secureId = secureId;
            return this;
        }

        /**
         * To add a field, add it to the builder, the constructor and this call, in matching
         * positions.
         */
        public DeviceInfo build() {
            return new DeviceInfo(date, timeZone, manufacturer, model, product, apiLevel,
                    osVersion, serialNumber, secureId);
        }
    }
}
