/*
 * Supplies the encoded heartbeats payload to callers as an l_2 result.
 */
package app.heartbeat;

import y1.l_2;

public interface HeartbeatPayloadSource {
    l_2 getHeartbeatsPayload();
}
