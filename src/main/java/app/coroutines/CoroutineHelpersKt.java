/*
 * Gives one public static entry point per helper in the package, so callers can wrap, transform,
 * create, await or collect a SuspendBlock and complete a SuspendConsumer. Each method only
 * forwards its arguments to a single helper and returns that helper's result unchanged.
 */
package app.coroutines;

import Q3.e_2;
import Y3.p_2;
import Y3.q_2;

/**
 * Static entry points that delegate to the package's helper classes.
 */
public abstract class CoroutineHelpersKt {
    public static final SuspendBlock wrapBlock(SuspendBlock source, q_2 transform) {
        return CollectHelper.wrapBlock(source, transform);
    }

    public static final Object collectWith(SuspendBlock source, SuspendConsumer consumer, e_2 continuation) {
        return CollectHelper.collectWith(source, consumer, continuation);
    }

    public static final SuspendBlock transformBlock(SuspendBlock source, p_2 transformer) {
        return TransformHelper.transformBlock(source, transformer);
    }

    /**
     * The helper calls completeWith on the consumer first and only then runs the block with that
     * same consumer.
     */
    public static final Object produceWith(SuspendConsumer consumer, SuspendBlock block, e_2 continuation) {
        return SuspendCallHelper.invokeAndComplete(consumer, block, continuation);
    }

    public static final void completeWith(SuspendConsumer consumer) {
        CompletionHelper.completeWith(consumer);
    }

    public static final Object awaitBlock(SuspendBlock block, e_2 continuation) {
        return AwaitHelper.awaitBlock(block, continuation);
    }

    public static final SuspendBlock createBlock(p_2 transformer) {
        return SuspendWrapperFactory.fromStep(transformer);
    }
}
