/*
 * Injection factory for the database name: each get resolves a Context from the provider and
 * delegates to StoreModule.databaseName through a not-null check. The static form lets callers get
 * the name without any provider.
 */
package persistence;

import android.content.Context;

import javax.inject.Provider;

public final class DatabaseNameFactory implements inject.Factory {
    private final Provider contextProvider;

    public DatabaseNameFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DatabaseNameFactory create(Provider contextProvider) {
        return new DatabaseNameFactory(contextProvider);
    }

    public static String databaseName(Context context) {
        return (String) inject.Preconditions.checkNotNull(StoreModule.databaseName(context));
    }

    @Override
    public String get() {
        return databaseName((Context) this.contextProvider.get());
    }
}
