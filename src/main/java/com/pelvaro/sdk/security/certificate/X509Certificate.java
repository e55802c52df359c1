package com.pelvaro.sdk.security.certificate;

import com.pelvaro.certicom.certificate.Certificate;

/**
 * An X.509 certificate.
 */
public abstract class X509Certificate extends Certificate {
}
