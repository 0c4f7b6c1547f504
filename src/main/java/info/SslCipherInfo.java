/*
 * Holds the default and supported TLS protocols and cipher suites as string arrays, copied on the
 * way in, so later changes to the caller's arrays do not reach it.
 */
package info;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SslCipherInfo {

    @JsonProperty("protocolsDefault") private String[] protocolsDefault;

    @JsonProperty("cipherSuitesDefault") private String[] cipherSuitesDefault;

    @JsonProperty("protocolsSupport") private String[] protocolsSupport;

    @JsonProperty("cipherSuitesSupport") private String[] cipherSuitesSupport;


    /**
     * Every argument must be non-null, since each one is cloned; calling build with any setter
     * skipped throws NullPointerException here.
     */
    private SslCipherInfo(String[] protocolsDefault, String[] cipherSuitesDefault,
            String[] protocolsSupport, String[] cipherSuitesSupport) {
        this.protocolsDefault = protocolsDefault.clone();
        this.cipherSuitesDefault = cipherSuitesDefault.clone();
        this.protocolsSupport = protocolsSupport.clone();
        this.cipherSuitesSupport = cipherSuitesSupport.clone();
    }

    /**
     * Each setter clones its array, so arrays are copied twice before they are stored, and a null
     * argument throws at the setter.
     */
    public static class Builder {
        private String[] protocolsDefault;

        private String[] cipherSuitesDefault;

        private String[] protocolsSupport;

        private String[] cipherSuitesSupport;

        public Builder setCipherSuitesDefault(String[] cipherSuitesDefault) {
            this.cipherSuitesDefault = cipherSuitesDefault.clone();
            return this;
        }

        /**
         * Returns a fresh object with its own copies on each call.
         */
        public SslCipherInfo build() {
            return new SslCipherInfo(protocolsDefault, cipherSuitesDefault,
                    protocolsSupport, cipherSuitesSupport);
        }

        public Builder setCipherSuitesSupport(String[] cipherSuitesSupport) {
            this.cipherSuitesSupport = cipherSuitesSupport.clone();
            return this;
        }

        public Builder setProtocolsDefault(String[] protocolsDefault) {
            this.protocolsDefault = protocolsDefault.clone();
            return this;
        }

        public Builder setProtocolsSupport(String[] protocolsSupport) {
            this.protocolsSupport = protocolsSupport.clone();
            return this;
        }
    }
}
