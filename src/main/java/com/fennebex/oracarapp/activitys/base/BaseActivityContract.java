package com.fennebex.oracarapp.activitys.base;

import N3.t_2;

import Y3.a_2;

import config.FeatureFlags;

import j3.f_2;

public interface BaseActivityContract {

    void findViews();

    void loadExternalData();

    Object executeFlow(a_2 block);

    void setListeners();

    abstract class BaseActivityHelper {

        /**
         * Steps run in a fixed order: views first, then external data, then listeners. Each step
         * goes through its own executeFlow call, so whether an error in one step stops the later
         * steps depends on how executeFlow handles it.
         */
        public static void registerSteps(BaseActivityContract contract) {
            contract.executeFlow(() -> {
                contract.findViews();
                return t_2.a;
            });
            contract.executeFlow(() -> {
                contract.loadExternalData();
                return t_2.a;
            });
            contract.executeFlow(() -> {
                contract.setListeners();
                return t_2.a;
            });
        }

        // Errors are logged and swallowed unless the flag asks to rethrow them
        public static Object executeSafely(BaseActivityContract contract, a_2 block) {
                try {
                    return block.invoke();
                } catch (Throwable t) {
                    f_2.d(t, "flow Error");
                    if (FeatureFlags.isEnabled()) {
                        throw t;
                    }
                }
                // Reached only after a swallowed error. A null result can also come from a block
                // that itself returned null, so callers cannot treat null as a failure signal on
                // its own.
                return null;
            }
    }
}
