/*
 * Schedules an event off the caller's thread: a hands the work to the executor and returns at
 * once. The worker looks up a backend by the context's b() value and lets it turn the event into a
 * new i_2. Then, within one transactionRunner.a call, that i_2 goes to uploader.k before
 * eventStore.b runs with the context and 1. The callback learns the outcome only through its a
 * method.
 */
package transport;

import C0.x_2;

import E0.b_2;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import t0.k_2;

import v0.i_2;
import v0.p_2;
import v0.u_2;

import w0.m_2;

public class TransportScheduler implements B0.e_2 {
    private static final Logger logger = Logger.getLogger(u_2.class.getName());

    private final Executor executor;
    private final w0.e_2 backends;

    private final x_2 eventStore;
    private final D0.d_2 uploader;
    private final b_2 transactionRunner;

    public TransportScheduler(
            Executor executor,
            w0.e_2 backends,
            x_2 eventStore,
            D0.d_2 uploader,
            b_2 transactionRunner) {
        this.executor = executor;
        this.backends = backends;
        this.eventStore = eventStore;
        this.uploader = uploader;
        this.transactionRunner = transactionRunner;
    }

    @Override
    public void a(p_2 transportContext, i_2 event, k_2 callback) {
        executor.execute(() -> {
            try {
                m_2 backend = backends.a(transportContext.b());
                // An unregistered backend name is logged and reported as an
                // IllegalArgumentException, and nothing reaches the uploader or store.
                if (backend == null) {
                    String errorMessage = String.format(
                            "Transport backend '%s' is not registered", transportContext.b());
                    logger.warning(errorMessage);
                    callback.a(new IllegalArgumentException(errorMessage));
                    return;
                }
                i_2 encodedEvent = backend.a(event);
                transactionRunner.a(() -> {
                    uploader.k(transportContext, encodedEvent);
                    eventStore.b(transportContext, 1);
                    return null;
                });
                callback.a(null);
            } catch (Exception e) {
                logger.warning("Error scheduling event " + e.getMessage());
                callback.a(e);
            }
        });
    }
}
