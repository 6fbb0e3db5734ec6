/*
 * Contract for a scheduler that exposes its SchedulerStore, accepts schedule entries and starts.
 */
package persistence;

import scheduling.Schedule;
import scheduling.SchedulerStore;

public interface SchedulerBackend {
    SchedulerStore getStore();

    void schedule(long value, Schedule.Interval forInterval, String name);

    void start();
}
