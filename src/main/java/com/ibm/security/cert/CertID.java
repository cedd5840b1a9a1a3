/*
 * Reads a CertID's fields in encoded order from one stream and prints them. Only the hash
 * algorithm's OID is kept, not its parameters.
 */
package com.ibm.security.cert;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;

/**
 * The CertID of a Request (RFC 2560 4.1).
 */
public class CertID {

    private final String hashAlg;
    private final byte [] issuerNameHash;
    private final byte [] issuerKeyHash;
    private final BigInteger serialNumber;

    /**
     * @param  der The encoded CertID
     */
    public CertID(DerValue der) throws IOException {
      DerInputStream in = der.getData();
      // Element 0 of the AlgorithmIdentifier is its OID. The argument 2 only sizes the list.
      hashAlg = in.getSequence(2)[0].getOID();
      // Takes the contents without checking for an OCTET STRING tag.
      issuerNameHash = in.getDerValue().getDataBytes();
      issuerKeyHash = in.getDerValue().getDataBytes();
      // Needs tag 0x02 and non-empty contents, or throws IOException.
      serialNumber = in.getBigInteger();
    }

    /** @return The four fields, one line each */
    public String toString() {
      // The serial prints in upper-case hex, so 0x1001 shows as "1001".
      return "CertID\n  hashAlgorithm: " + hashAlg
          + "\n  issuerNameHash:" + OCSPRequest.toHexString(issuerNameHash)
          + "\n  issuerKeyHash:" + OCSPRequest.toHexString(issuerKeyHash)
          + "\n  serialNumber: " + serialNumber.toString(16).toUpperCase() + "\n";
    }
}
