/*
 * Mutable holder filled step by step by the security collector. Each part stays null until its
 * setter runs, so a failed step shows up as a null part. The list and maps are kept by reference,
 * not copied.
 */
package info;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class SecurityInfo {

    @JsonProperty("sslCipherInfo") private SslCipherInfo sslCipherInfo;

    @JsonProperty("sslAlgorithms") private List<String> sslAlgorithms;

    /**
     * Maps a provider key to that provider's sorted service entries.
     */
    @JsonProperty("cryptoAlgorithmsAes") private Map<String, List<String>> cryptoAlgorithmsAes;

    @JsonProperty("cryptoAlgorithmsEc") private Map<String, List<String>> cryptoAlgorithmsEc;

    public void setSslCipherInfo(SslCipherInfo sslCipherInfo) {
        this.sslCipherInfo = sslCipherInfo;
    }

    public void setSslAlgorithms(List<String> sslAlgorithms) {
        this.sslAlgorithms = sslAlgorithms;
    }

    public void setCryptoAlgorithmsAes(Map<String, List<String>> cryptoAlgorithmsAes) {
        this.cryptoAlgorithmsAes = cryptoAlgorithmsAes;
    }

    public void setCryptoAlgorithmsEc(Map<String, List<String>> cryptoAlgorithmsEc) {
        this.cryptoAlgorithmsEc = cryptoAlgorithmsEc;
    }
}
