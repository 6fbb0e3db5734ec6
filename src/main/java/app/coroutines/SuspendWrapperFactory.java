/*
 * Wraps a p_2 step in a new WrappedSuspendBlock on every call.
 */
package app.coroutines;

import Y3.p_2;

abstract class SuspendWrapperFactory {
    public static final SuspendBlock fromStep(p_2 step) {
        return new WrappedSuspendBlock(step);
    }
}
