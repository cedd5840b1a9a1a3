package com.ibm.security.util;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads DER values in turn from a byte array.
 */
public class DerInputStream {

    private final byte [] buf;
    private int pos = 0;

    /**
     * @param  data The encoded values
     */
    public DerInputStream(byte [] data) {
      buf = data;
    }

    /**
     * @return The next value
     */
    public DerValue getDerValue() throws IOException {
      // A tag byte and one length byte are the least any value needs.
      if (buf.length - pos < 2)
        throw new IOException("DER value truncated");
      byte tag = buf[pos++];
      int len = buf[pos++] & 0xff;
      if (len >= 0x80) {  // long form: the low bits count the length bytes
        int n = len & 0x7f;
        // n == 0 is the indefinite form, which DER forbids; more than 4 length bytes would
        // overflow an int.
        if (n == 0 || n > 4 || n > buf.length - pos)
          throw new IOException("invalid DER length");
        for (len = 0; n > 0; n--)
          len = (len << 8) | (buf[pos++] & 0xff);
      }
      // Four length bytes can set the sign bit, e.g. 80 00 00 00, so a negative len is rejected
      // here.
      if (len < 0 || len > buf.length - pos)
        throw new IOException("DER length past the data");
      pos += len;
      // The contents are copied, so the value shares nothing with buf.
      return new DerValue(tag, Arrays.copyOfRange(buf, pos - len, pos));
    }

    /**
     * @param  startLen The expected number of elements
     * @return The elements of the next value, a SEQUENCE
     */
    public DerValue [] getSequence(int startLen) throws IOException {
      // startLen only sizes the list; the SEQUENCE may hold any number of elements.
      DerInputStream in = next(0x30).getData();
      ArrayList<DerValue> list = new ArrayList<>(startLen);
      while (in.pos < in.buf.length)
        list.add(in.getDerValue());
      return list.toArray(new DerValue[0]);
    }

    /**
     * @return The next value, an INTEGER
     */
    public BigInteger getBigInteger() throws IOException {
      byte [] data = next(0x02).getDataBytes();
      if (data.length == 0)
        throw new IOException("empty INTEGER");
      return new BigInteger(data);
    }

    private DerValue next(int tag) throws IOException {
      DerValue value = getDerValue();
      if (value.getTag() != tag)
        throw new IOException("expected tag " + tag + ", found " + value.getTag());
      return value;
    }
}
