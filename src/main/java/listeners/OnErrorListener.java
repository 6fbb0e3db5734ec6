/*
 * Single-method callback whose only payload is the error text, as a String.
 */
package listeners;

/**
 * Receives the error text of a failed legal-texts request.
 */
public interface OnErrorListener {
    void onError(String message);
}
