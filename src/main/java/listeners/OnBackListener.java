/*
 * Single-method callback; the only value it delivers is one reason string.
 */
package listeners;

/**
 * Called when the user leaves the legal notice with Back.
 */
public interface OnBackListener {
    void onBack(String reason);
}
