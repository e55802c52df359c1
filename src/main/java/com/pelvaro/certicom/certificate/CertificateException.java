/*
 * Checked base exception that the expired, not-yet-valid and parse certificate exceptions extend.
 */
package com.pelvaro.certicom.certificate;

public class CertificateException extends Exception {

    public CertificateException() {

    }

    public CertificateException(String str) {
        super(str);
    }
}
