/*
 * Builds TransportScheduler instances from five providers. get asks each provider once per call,
 * in constructor order, and passes the values to newInstance, so every call yields a new
 * scheduler. create and newInstance are static entry points that wrap the two constructors. The
 * x_2 store it needs is the type StoreFactory produces, and its D0.d_2 uploader is the same type
 * StoreFactory takes as its clock.
 */
package transport;

import C0.x_2;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import x0.b_2;

public final class TransportSchedulerFactory implements b_2 {
  private final Provider<Executor> executorProvider;

  private final Provider<w0.e_2> backendsProvider;

  private final Provider<x_2> storeProvider;

  private final Provider<D0.d_2> uploaderProvider;

  private final Provider<E0.b_2> transactionProvider;

  public TransportSchedulerFactory(
      Provider<Executor> executorProvider,
      Provider<w0.e_2> backendsProvider,
      Provider<x_2> storeProvider,
      Provider<D0.d_2> uploaderProvider,
      Provider<E0.b_2> transactionProvider) {
    this.executorProvider = executorProvider;
    this.backendsProvider = backendsProvider;
    this.storeProvider = storeProvider;
    this.uploaderProvider = uploaderProvider;
    this.transactionProvider = transactionProvider;
  }

  public static TransportSchedulerFactory create(
      Provider<Executor> executorProvider,
      Provider<w0.e_2> backendsProvider,
      Provider<x_2> storeProvider,
      Provider<D0.d_2> uploaderProvider,
      Provider<E0.b_2> transactionProvider) {
    return new TransportSchedulerFactory(executorProvider,
        backendsProvider,
        storeProvider,
        uploaderProvider,
        transactionProvider);
  }

  /**
   * Forwards the arguments to the TransportScheduler constructor in the same order; store and
   * uploader are distinct types, so swapping them would not compile.
   */
  public static TransportScheduler newInstance(Executor executor,
      w0.e_2 backends,
      x_2 store,
      D0.d_2 uploader,
      E0.b_2 transactionRunner) {
    return new TransportScheduler(executor, backends, store, uploader, transactionRunner);
  }

  @Override
  public TransportScheduler get() {
    return newInstance(executorProvider.get(), backendsProvider.get(), storeProvider.get(), uploaderProvider.get(), transactionProvider.get());
  }
}
