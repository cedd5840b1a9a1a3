package com.ibm.security.cert;

import com.ibm.security.util.DerValue;

import java.io.IOException;

/**
 * One Request of an OCSP request (RFC 2560 4.1):
 *  Request ::= SEQUENCE {
 *   reqCert CertID,
 *   singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }
 */
public class SingleRequest {

    private final DerValue der;
    private final CertID certID;

    /**
     * @param  der The encoded Request
     */
    public SingleRequest(DerValue der) throws IOException {
      // The encoding is kept so encode() returns this Request unchanged, including any
      // singleRequestExtensions, which are never parsed.
      this.der = der;
      // Only reqCert, the first element, is read.
      certID = new CertID(der.getData().getDerValue());
    }

    /** @return The CertID of the certificate asked about */
    public CertID getCertID() {
      return certID;
    }

    /** @return The DER encoding of this Request */
    public byte [] encode() {
      return der.toByteArray();
    }
}
