package app.model;

import java.security.cert.CertificateException;

/**
 * Thrown for a certificate that is not accepted.
 */
public class InvalidCertificateException extends CertificateException {
    /**
     * CertificateException is checked, so callers must declare or catch this too.
     */
    public InvalidCertificateException(String message) {
        super(message);
    }
}
