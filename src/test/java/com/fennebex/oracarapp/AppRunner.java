/*
 * Custom JUnit runner that makes Robolectric build a fresh sandbox for every test method by giving
 * each method a distinct instrumentation configuration.
 */
package com.fennebex.oracarapp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with one app process per test: the app keeps its Application in process-wide
 * singletons, as on a device, so each test gets a sandbox (class loader) of its own instead of
 * sharing one with the tests before it.
 */
public class AppRunner extends RobolectricTestRunner {
    /**
     * Counter shared by every test in the JVM run; each configuration bumps it, so the class name
     * passed below is unique per method: process1, process2 and so on.
     */
    private static int processes;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A configuration of its own is what makes Robolectric build a new sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process" + (++processes)).build();
    }
}
