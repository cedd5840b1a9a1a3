package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One DER value (X.690): a tag and its contents.
 */
public class DerValue {

    /** The class bits of a context-specific tag. */
    public static final byte TAG_CONTEXT = (byte)0x80;

    private final byte tag;
    private final byte [] data;

    /**
     * @return The tag of the given class, constructed form (true) and number
     */
    public static byte createTag(byte tagClass, boolean form, byte val) {
      // val must stay below 31, or it spills into the form and class bits; e.g.
      // createTag(TAG_CONTEXT, false, 2) gives 0x82.
      return (byte)(tagClass | (form ? 0x20 : 0) | val);
    }

    /**
     * A value of the given tag and contents.
     */
    public DerValue(byte tag, byte [] value) {
      this.tag = tag;
      data = value;
    }

    /**
     * Reads the encoded value at the start of encoding.
     */
    public DerValue(byte [] encoding) throws IOException {
      // Any bytes after the first value are ignored.
      this(new DerInputStream(encoding).getDerValue());
    }

    private DerValue(DerValue other) {
      this(other.tag, other.data);
    }

    /** @return The tag */
    public byte getTag() {
      return tag;
    }

    /** @return A stream over the contents */
    public DerInputStream getData() {
      return new DerInputStream(data);
    }

    /** @return The contents */
    public byte [] getDataBytes() {
      return data;
    }

    /**
     * @return The OBJECT IDENTIFIER in this value, in dotted form
     */
    public String getOID() throws IOException {
      // A last byte with its high bit set would leave the final arc unfinished.
      if (tag != 0x06 || data.length == 0 || data[data.length - 1] < 0)
        throw new IOException("invalid OBJECT IDENTIFIER");
      StringBuilder oid = new StringBuilder();
      long arc = 0;
      for (byte b : data) {
        arc = (arc << 7) | (b & 0x7f);
        if (b >= 0) {  // the last byte of an arc
          if (oid.length() == 0) {  // the first two arcs share one number
            // 0 to 39 give first arc 0, 40 to 79 give 1, and 80 or more give 2 with the rest in
            // the second arc; e.g. 42 gives 1.2.
            long first = Math.min(arc / 40, 2);
            oid.append(first).append('.').append(arc - 40 * first);
          } else
            oid.append('.').append(arc);
          arc = 0;
        }
      }
      return oid.toString();
    }

    /**
     * @return The encoding: tag, length in short or long form, contents
     */
    public byte [] toByteArray() {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(tag);
      if (data.length < 0x80) {
        out.write(data.length);
      } else {
        // n is the number of length bytes: 300 has 9 significant bits, 23 leading zeros, and (39 -
        // 23) / 8 = 2.
        int n = (39 - Integer.numberOfLeadingZeros(data.length)) / 8;
        out.write(0x80 | n);
        for (int i = n - 1; i >= 0; i--)
          out.write(data.length >> (8 * i));
      }
      out.writeBytes(data);
      return out.toByteArray();
    }
}
