/*
 * Reads a handler's value outside any request, logging and returning null if produce throws.
 */
package app.environment;

import app.util.Logger;

public class ValueProvider<R> {

    private EnvironmentRequestHandler<?, R> provider;

    public ValueProvider(EnvironmentRequestHandler<?, R> provider) {
        this.provider = provider;
    }

    public R get() {
        try {
            return provider.produce();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
