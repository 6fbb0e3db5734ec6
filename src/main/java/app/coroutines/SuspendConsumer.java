package app.coroutines;

import Q3.e_2;

/**
 * Receives the values produced by a suspendable block.
 */
public interface SuspendConsumer {
    /**
     * Called with each value in turn. The return value is decided by implementations.
     */
    Object resume(Object value, e_2 completion);
}
