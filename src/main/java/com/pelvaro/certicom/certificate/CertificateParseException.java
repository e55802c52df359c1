/*
 * Signals that certificate data could not be parsed, for example by getEncoded.
 */
package com.pelvaro.certicom.certificate;

public class CertificateParseException extends CertificateException {

    public CertificateParseException() {

    }

    public CertificateParseException(String str) {
        super(str);
    }
}
