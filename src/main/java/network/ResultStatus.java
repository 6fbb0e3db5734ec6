/*
 * Two-value outcome that ResponseCallback picks by status code: OK for 2xx, FAIL otherwise.
 */
package network;

public enum ResultStatus {
    OK,
    FAIL
}
