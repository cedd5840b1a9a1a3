package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.nio.charset.StandardCharsets;
import javax.security.auth.x500.X500Principal;

/**
 * A GeneralName (RFC 5280 4.2.1.6), the context tag telling its kind.
 */
public class GeneralName {

    private final DerValue der;

    /**
     * @param  der The encoded GeneralName
     */
    public GeneralName(DerValue der) {
      this.der = der;
    }

    /**
     * Writes this name's encoding.
     */
    public void encode(DerOutputStream out) {
      out.writeBytes(der.toByteArray());
    }

    /** @return The kind and value, one line */
    public String toString() {
      // US-ASCII suits the IA5String kinds: rfc822Name, dNSName and URI.
      String text = new String(der.getDataBytes(), StandardCharsets.US_ASCII);
      // The low five bits are the tag number, which selects the choice.
      int kind = der.getTag() & 0x1f;
      switch (kind) {
      case 1: return "RFC822Name: " + text + "\n";
      case 2: return "DNSName: " + text + "\n";
      // directoryName is explicitly tagged, so the contents are a whole Name encoding, which
      // X500Principal can read.
      case 4: return "DirectoryName: " + new X500Principal(der.getDataBytes()).getName() + "\n";
      case 6: return "URIName: " + text + "\n";
      default: return "GeneralName [" + kind + "]\n";
      }
    }
}
