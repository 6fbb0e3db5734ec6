/*
 * Produces a C0.f_2 from an F0.a_2 source: get pulls a source from the provider on each call and
 * passes it to provideBackend, which runs B0.f_2.a(source) through x0.d_2.d and casts the result.
 */
package transport;

import F0.a_2;

import javax.inject.Provider;

import x0.b_2;

public final class BackendFactory implements b_2 {
    private final Provider<a_2> sourceProvider;

    public BackendFactory(Provider<a_2> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public static C0.f_2 provideBackend(a_2 source) {
        return (C0.f_2) x0.d_2.d(B0.f_2.a(source));
    }

    public static BackendFactory create(Provider<a_2> sourceProvider) {
        return new BackendFactory(sourceProvider);
    }

    @Override
    public C0.f_2 get() {
        return provideBackend(sourceProvider.get());
    }
}
