/*
 * Signals a certificate used before its validity period begins; CertificateException handlers
 * catch it too.
 */
package com.pelvaro.certicom.certificate;

public class CertificateNotYetValidException extends CertificateException {

    public CertificateNotYetValidException() {

    }

    public CertificateNotYetValidException(String str) {
        super(str);
    }
}
