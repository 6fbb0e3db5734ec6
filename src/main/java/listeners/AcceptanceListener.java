/*
 * Single-method callback whose only payload is one boolean outcome.
 */
package listeners;

/**
 * Told whether RgpdManager.sendAcceptances reached the server with a 2xx answer.
 */
public interface AcceptanceListener {
    void onResult(boolean ok);
}
