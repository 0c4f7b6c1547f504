/*
 * Reports the device's security providers and TLS setup as one SecurityInfo. collect creates a
 * fresh result in the securityInfo field, then fills its TLS, cipher-name and AES/EC service parts
 * in that order. The helpers write into that field, so they rely on collect having set it first.
 * The Context passed to the constructor is not kept.
 */
package collectors;

import android.content.Context;

import info.SecurityInfo;
import info.SslCipherInfo;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public class DeviceInfoProvider implements Collector<SecurityInfo> {

    private SecurityInfo securityInfo;

    public DeviceInfoProvider(final Context context) {

    }

    /**
     * Keys are "name/info/version" with the version printed by %f, so 1.0 becomes "1.000000".
     * Values are sorted "type/algorithm/class" entries whose algorithm contains the filter,
     * ignoring case, so "AES" also matches "AESWRAP". A null filter keeps every service, and
     * providers with no match are left out. LinkedHashMap keeps provider order, and if two
     * providers have the same key, only the later list remains.
     */
    private Map<String, List<String>> collectProviderServices(String filter) {
        String providerInfo;
        String filt;
        Map<String, List<String>> ret = new LinkedHashMap<>();
        for (Provider p : Security.getProviders()) {
            providerInfo = String.format(Locale.US, "%s/%s/%f", p.getName(), p.getInfo(), p.getVersion());
            Set<Provider.Service> ss = p.getServices();
            List<String> s = new ArrayList<>();
            for (Provider.Service service : ss) {
                if (filter != null) {
                    filt = filter.toLowerCase();
                    if (!service.getAlgorithm().toLowerCase().contains(filt)) {
                        continue;
                    }
                }
                s.add(String.format(Locale.US, "%s/%s/%s",
                        service.getType(), service.getAlgorithm(), service.getClassName()));
            }

            if (!s.isEmpty()) {
                Collections.sort(s);
                ret.put(providerInfo, s);
            }
        }
        return ret;
    }

    private void collectCiphers() {
        List<String> ciphers = new ArrayList<>();
        // Collects every algorithm name registered for the Cipher service across all providers; an
        // empty set gives an empty list.
        Set<String> s = Security.getAlgorithms("cipher");
        for (String se : s) {
            ciphers.add(se);
        }
        securityInfo.setSslAlgorithms(ciphers);
    }

    private void collectCryptoAlgorithms() {
        Map<String, List<String>> cryptoAlgorithmsAes = collectProviderServices("AES");
        Map<String, List<String>> cryptoAlgorithmsEc = collectProviderServices("EC");
        securityInfo.setCryptoAlgorithmsAes(cryptoAlgorithmsAes);
        securityInfo.setCryptoAlgorithmsEc(cryptoAlgorithmsEc);
    }

    private void collectSslInfo() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the defaults. The default
            // parameters are what new sockets enable; the supported ones are what could be
            // enabled.
            sc.init(null, null, new SecureRandom());
            SSLParameters defSSLParameters = sc.getDefaultSSLParameters();
            String[] defaultProtocols = defSSLParameters.getProtocols();
            String[] defaultCipherSuites = defSSLParameters.getCipherSuites();

            SSLParameters supSSLParameters = sc.getSupportedSSLParameters();
            String[] supportedProtocols = supSSLParameters.getProtocols();
            String[] supportedCipherSuites = supSSLParameters.getCipherSuites();

            SslCipherInfo sslCipherInfo = new SslCipherInfo.Builder()
                    .setProtocolsDefault(defaultProtocols)
                    .setCipherSuitesDefault(defaultCipherSuites)
                    .setProtocolsSupport(supportedProtocols)
                    .setCipherSuitesSupport(supportedCipherSuites)
                    .build();
            securityInfo.setSslCipherInfo(sslCipherInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public SecurityInfo collect() {
        securityInfo = new SecurityInfo();
        collectSslInfo();
        collectCiphers();
        collectCryptoAlgorithms();
        return securityInfo;
    }
}
