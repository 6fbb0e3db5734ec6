/*
 * Argument-free callback; its one call signals completion and carries no data.
 */
package listeners;

/**
 * Called when no legal text is pending, or when the pending ones have been accepted.
 */
public interface OnAcceptedListener {
    void onAccepted();
}
