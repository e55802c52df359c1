/*
 * Signals a certificate past its validity period; catching CertificateException also catches it.
 */
package com.pelvaro.certicom.certificate;

public class CertificateExpiredException extends CertificateException {

    public CertificateExpiredException() {

    }

    public CertificateExpiredException(String str) {
        super(str);
    }

}
