package com.ibm.security.cert;

/**
 * OCSP checking; here only the OIDs that OCSP requests use.
 */
public class OCSPChecker {

    /** id-pkix-ocsp-nonce (RFC 2560 4.4.1) */
    public static final String NONCE_EXTENSION_OID = "1.3.6.1.5.5.7.48.1.2";
}
