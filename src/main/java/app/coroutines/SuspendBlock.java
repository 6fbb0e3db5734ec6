package app.coroutines;

import Q3.e_2;

/**
 * Suspendable block that runs against a consumer.
 */
public interface SuspendBlock {
    /**
     * Callers compare the result with b_2.d() and replace any other result with t_2.a.
     */
    Object execute(SuspendConsumer collector, e_2 completion);
}
