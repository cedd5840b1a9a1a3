package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * Collects DER encodings.
 */
public class DerOutputStream extends ByteArrayOutputStream {

    /**
     * Writes an INTEGER.
     */
    public void putInteger(BigInteger i) {
      // toByteArray gives the minimal two's complement that DER requires, e.g. 128 becomes 00 80.
      writeBytes(new DerValue((byte)0x02, i.toByteArray()).toByteArray());
    }

    /**
     * Writes a SEQUENCE of the given values.
     */
    public void putSequence(DerValue [] seq) {
      // Elements are encoded first because the SEQUENCE header needs their total length.
      DerOutputStream elements = new DerOutputStream();
      for (DerValue value : seq)
        elements.writeBytes(value.toByteArray());
      writeBytes(new DerValue((byte)0x30, elements.toByteArray()).toByteArray());
    }
}
