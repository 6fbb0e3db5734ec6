package fingerprint;

/**
 * Callbacks of FingerprintManager, all on the main thread.
 */
public interface FingerprintListener {

    /** The manager is set up (after the permission check). */
    void onFingerprintReady(FingerprintManager manager);

    /** Tells whether a fingerprint can be read now (sensor present, permission, finger enrolled). */
    void onFingerprintStatusChanged(boolean available);

    /** The scan started by authenticate() is over: an enrolled finger was recognised. */
    void onFingerprintAuthenticated(FingerprintManager manager);

    /** A reading was rejected or the scan stopped; exception carries the system's text, if any. */
    void onFingerprintError(FingerprintManager manager, FingerprintError error, Exception exception);
}
