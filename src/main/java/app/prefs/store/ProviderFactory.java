/*
 * Factory for SharedPrefsProvider; create() returns an anonymous factory that builds a
 * SharedPrefsProviderImpl for a Context, with no excluded files.
 */
package app.prefs.store;

import android.content.Context;

public abstract class ProviderFactory {

    public static ProviderFactory create() {
        return new ProviderFactory() {
            @Override
            public SharedPrefsProvider createProvider(Context context) {
                return new SharedPrefsProviderImpl(context);
            }
        };
    }

    public abstract SharedPrefsProvider createProvider(Context context);
}
