/*
 * Declares the heartbeat check and its result levels. Each level carries a fixed integer code,
 * from 0 for NONE to 3 for COMBINED.
 */
package app.heartbeat;

public interface HeartbeatChecker {
    HeartbeatResult checkHeartbeat(String str);

    public enum HeartbeatResult {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int code;

        private HeartbeatResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}
