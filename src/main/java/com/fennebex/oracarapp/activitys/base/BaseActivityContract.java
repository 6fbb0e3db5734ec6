/*
 * Declares the setup steps an activity supplies: finding views, loading external data and wiring
 * listeners. registerSteps hands those steps to the activity's executeFlow in a fixed order.
 * executeSafely runs a block, logs any Throwable it raises, and rethrows it only when
 * FeatureFlags.isEnabled() returns true.
 */
package com.fennebex.oracarapp.activitys.base;

import com.orhanobut.logger.Logger;

import config.FeatureFlags;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface BaseActivityContract {

    void findViews();

    void loadExternalData();

    Object executeFlow(Function0<Unit> block);

    void setListeners();

    abstract class BaseActivityHelper {

        /**
         * Each step gets its own executeFlow call, so views are handed over before data loading
         * and listeners come last. Whether a failing step stops the later ones depends on the
         * executeFlow implementation.
         */
        public static void registerSteps(BaseActivityContract contract) {
            contract.executeFlow(() -> {
                contract.findViews();
                return Unit.INSTANCE;
            });
            contract.executeFlow(() -> {
                contract.loadExternalData();
                return Unit.INSTANCE;
            });
            contract.executeFlow(() -> {
                contract.setListeners();
                return Unit.INSTANCE;
            });
        }

        // Errors are logged and swallowed unless the flag asks to rethrow them
        public static Object executeSafely(BaseActivityContract contract, Function0<Unit> block) {
                try {
                    return block.invoke();
                } catch (Throwable t) {
                    Logger.e(t, "flow Error");
                    if (FeatureFlags.isEnabled()) {
                        throw t;
                    }
                }
                // Reached only after a caught failure with the flag off, so the caller gets null
                // instead of the block's Unit.
                return null;
            }
    }
}
