/*
 * Adapts a p_2 step to SuspendBlockBase by forwarding process to the step's g method with the same
 * collector and completion.
 */
package app.coroutines;

import N3.t_2;
import Q3.e_2;
import R3.b_2;
import Y3.p_2;

final class WrappedSuspendBlock extends SuspendBlockBase {
    private final p_2 delegate;

    public WrappedSuspendBlock(p_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object process(SuspendConsumer collector, e_2 completion) {
        Object result = delegate.g(collector, completion);
        // Only the identical b_2.d() object is returned as is; every other result collapses to
        // t_2.a, so the step's own value is not passed on.
        return result == b_2.d() ? result : t_2.a;
    }
}
