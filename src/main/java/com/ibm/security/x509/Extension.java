package com.ibm.security.x509;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;

/**
 * An X.509 extension (RFC 5280 4.1):
 *  Extension ::= SEQUENCE {
 *   extnID OBJECT IDENTIFIER,
 *   critical BOOLEAN DEFAULT FALSE,
 *   extnValue OCTET STRING }
 */
public class Extension {

    private final DerValue der;
    private final String id;
    private final byte [] value;

    /**
     * @param  der The encoded Extension
     */
    public Extension(DerValue der) throws IOException {
      // The encoding is kept so encode() writes the original bytes, including the critical flag.
      this.der = der;
      DerInputStream in = der.getData();
      id = in.getDerValue().getOID();
      DerValue field = in.getDerValue();
      // critical is omitted when false, so the second field is either the BOOLEAN or already
      // extnValue.
      if (field.getTag() == 0x01)  // critical
        field = in.getDerValue();
      // Only the contents of the OCTET STRING are kept, without its tag and length.
      value = field.getDataBytes();
    }

    /** @return The extnID, in dotted form */
    public String getExtensionId() {
      return id;
    }

    /** @return The contents of extnValue */
    public byte [] getExtensionValue() {
      return value;
    }

    /**
     * Writes this extension's encoding.
     */
    public void encode(DerOutputStream out) {
      out.writeBytes(der.toByteArray());
    }
}
