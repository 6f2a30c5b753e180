/*
 * A certificate failure that keeps the offending X509 certificate and renders it through
 * NetworkUtils.certificateInfo in toString.
 */
package app.model;

import app.util.NetworkUtils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class CertificateCheckException extends CertificateException {
    private final X509Certificate certificate;

    public CertificateCheckException() {
        super();
        this.certificate = null;
    }

    public CertificateCheckException(X509Certificate cert, Throwable cause) {
        // Reuses the cause's message, so a null cause throws NullPointerException here.
        super(cause.getMessage(), cause);
        this.certificate = cert;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    @Override
    public String toString() {
        return NetworkUtils.certificateInfo(certificate);
    }
}
