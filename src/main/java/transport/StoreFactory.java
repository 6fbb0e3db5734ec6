/*
 * Produces an x_2 by passing a Context, a D0.d_2, a C0.f_2 and an F0.a_2 to B0.h_2.a, then running
 * the result through x0.d_2.d with a cast. get asks each of the four providers once per call, in
 * that order, so every call builds a new x_2 from the providers' current values. The C0.f_2 it
 * takes is the type BackendFactory produces, and the x_2 it returns is the store type
 * TransportScheduler uses.
 */
package transport;

import C0.x_2;

import F0.a_2;

import android.content.Context;

import javax.inject.Provider;

import x0.b_2;

public final class StoreFactory implements b_2 {

    private final Provider<Context> contextProvider;

    private final Provider<D0.d_2> clockProvider;

    private final Provider<C0.f_2> uploaderProvider;

    private final Provider<a_2> sourceProvider;

    public StoreFactory(
            Provider<Context> contextProvider,
            Provider<D0.d_2> clockProvider,
            Provider<C0.f_2> uploaderProvider,
            Provider<a_2> sourceProvider) {
        this.contextProvider = contextProvider;
        this.clockProvider = clockProvider;
        this.uploaderProvider = uploaderProvider;
        this.sourceProvider = sourceProvider;
    }

    public static StoreFactory create(
            Provider<Context> contextProvider,
            Provider<D0.d_2> clockProvider,
            Provider<C0.f_2> uploaderProvider,
            Provider<a_2> sourceProvider) {
        return new StoreFactory(contextProvider, clockProvider, uploaderProvider, sourceProvider);
    }

    public static x_2 provideStore(Context context, D0.d_2 clock, C0.f_2 uploader,
                                   a_2 source) {
        return (x_2) x0.d_2.d(B0.h_2.a(context, clock, uploader, source));
    }

    @Override
    public x_2 get() {
        return provideStore(contextProvider.get(), clockProvider.get(), uploaderProvider.get(), sourceProvider.get());
    }
}
