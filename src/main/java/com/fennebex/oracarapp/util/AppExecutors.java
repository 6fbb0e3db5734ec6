/*
 * Holds a lazily created, process-wide set of executors: a single-thread background executor, a
 * three-thread scheduled pool, and a main-thread executor that posts through a Handler on the main
 * Looper. Every task submitted through either wrapper first passes through runSafely, which
 * catches any Throwable and logs it with Logger. A failing task therefore neither ends a worker
 * thread nor crashes the main thread.
 */
package com.fennebex.oracarapp.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import com.orhanobut.logger.Logger;

public class AppExecutors {
    private static AppExecutors instance;
    private BackgroundExecutor backgroundExecutor = new BackgroundExecutor(Executors.newSingleThreadScheduledExecutor());
    private BackgroundExecutor poolExecutor = new BackgroundExecutor(Executors.newScheduledThreadPool(3));
    private MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    public class BackgroundExecutor {
        private ScheduledExecutorService executor;

        public BackgroundExecutor(ScheduledExecutorService scheduledExecutorService) {
            this.executor = scheduledExecutorService;
        }

        public void execute(Runnable runnable) {
            // The task is wrapped before it is queued, so an exception thrown inside it is logged
            // and never reaches the executor.
            this.executor.execute(() -> AppExecutors.runSafely(runnable));
        }
    }

    public class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadExecutor() {
        }

        @Override // java.util.concurrent.Executor
        public void execute(Runnable runnable) {
            // A zero delay still goes through the message queue, so the runnable runs later even
            // when the caller is already on the main thread.
            postDelayed(0, runnable);
        }

        public Runnable postDelayed(long delayMillis, Runnable runnable) {
            Runnable safeRunnable = () -> AppExecutors.runSafely(runnable);
            this.handler.postDelayed(safeRunnable, delayMillis);
            // The returned object is the wrapped runnable the Handler actually holds, so a caller
            // that wants to remove the pending post must pass this value, not its own runnable.
            return safeRunnable;
        }
    }

    static void runSafely(Runnable runnable) {
        runAndLogErrors(runnable);
    }

    private static void runAndLogErrors(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable th) {
            Logger.e(th, "Error en executor");
        }
    }

    /**
     * Synchronized, so two threads calling this at the same time for the first time still share
     * one instance and one set of thread pools.
     */
    public static synchronized AppExecutors getInstance() {
        AppExecutors appExecutors = instance;
        if (appExecutors != null) {
            return appExecutors;
        }
        AppExecutors appExecutors2 = new AppExecutors();
        instance = appExecutors2;
        return appExecutors2;
    }

    public BackgroundExecutor getBackgroundExecutor() {
        return this.backgroundExecutor;
    }

    public MainThreadExecutor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }
}
