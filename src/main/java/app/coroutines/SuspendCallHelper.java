/*
 * Completes the consumer first, then runs the block against it; a result identical to b_2.d()
 * passes through, any other becomes t_2.a.
 */
package app.coroutines;

import N3.t_2;
import Q3.e_2;
import R3.b_2;

abstract class SuspendCallHelper {
    public static final Object invokeAndComplete(SuspendConsumer consumer, SuspendBlock block, e_2 completion) {
        CoroutineHelpersKt.completeWith(consumer);
        Object result = block.execute(consumer, completion);
        return result == b_2.d() ? result : t_2.a;
    }
}
