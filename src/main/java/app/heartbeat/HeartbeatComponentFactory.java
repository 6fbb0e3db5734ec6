/*
 * Passes a new anonymous HeartbeatDependency and its class to c_2.l, and returns the result.
 */
package app.heartbeat;

import Y1.c_2;

public abstract class HeartbeatComponentFactory {
    public static c_2 createStoreComponent() {
        return c_2.l(new HeartbeatDependency() {}, HeartbeatDependency.class);
    }
}
