package fingerprint;

/**
 * Kinds of error reported by FingerprintManager through FingerprintListener.onFingerprintError.
 */
public enum FingerprintError {
    /** A finger was read but does not match an enrolled one; the scan goes on. */
    FINGERPRINT_NOT_RECOGNIZED,
    /** The reading was not good enough (dirty sensor, finger moved too fast…); the scan goes on. */
    HELP_ERROR,
    /** The sensor stopped the scan (lockout, hardware error, timeout). */
    AUTHENTICATION_ERROR
}
