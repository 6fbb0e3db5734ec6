/*
 * Dependency-injection factory that builds a new BackgroundWorker from a context, a name and a
 * limit. Each of these is pulled from its provider at the moment get is called.
 */
package persistence;

import android.content.Context;

import javax.inject.Provider;

public final class BackendFactory implements inject.Factory {
    private final Provider contextProvider;
    private final Provider nameProvider;
    private final Provider limitProvider;

    public BackendFactory(Provider contextProvider, Provider nameProvider, Provider limitProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.limitProvider = limitProvider;
    }

    public static BackendFactory create(Provider contextProvider, Provider nameProvider, Provider limitProvider) {
        return new BackendFactory(contextProvider, nameProvider, limitProvider);
    }

    public static BackgroundWorker newInstance(Context context, String name, int limit) {
        return new BackgroundWorker(context, name, limit);
    }

    @Override
    public BackgroundWorker get() {
        // The raw providers are cast at use. The limit must be a non-null Integer, because
        // unboxing null throws NullPointerException.
        return newInstance((Context) this.contextProvider.get(), (String) this.nameProvider.get(), ((Integer) this.limitProvider.get()).intValue());
    }
}
