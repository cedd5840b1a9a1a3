/*
 * Tests OCSPRequest on two fixed encodings, one unsigned with two CertIDs and a nonce and one
 * signed with a directory-name requester. It covers parsing, the error messages for bad input,
 * encodings that read back alike, and the text form. It also tests the DER reader and writer,
 * Extension and Debug, which this code relies on.
 */
package com.ibm.security.cert;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.misc.Debug;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.Extension;
import com.ibm.security.x509.GeneralName;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class OCSPRequestTest {

    // openssl ocsp -issuer ca.pem -cert a.pem -cert b.pem -nonce -reqout req.der
    static final byte [] REQ = bytes("3081af3081ac308184303d303b300906052b0e03021a05000414bf7052c8b9c0f760c8"
        + "9123e099815eb2c039422604149ebad5da620c00529895ff35d34abde77c5df1e80202100130433041300906052b"
        + "0e03021a05000414bf7052c8b9c0f760c89123e099815eb2c039422604149ebad5da620c00529895ff35d34abde7"
        + "7c5df1e802080abc1234567890ffa2233021301f06092b060105050730010204120410a75fae206a845076898d0c"
        + "b3cc847034");

    // openssl ocsp -issuer ca.pem -sha256 -cert a.pem -signer ca.pem -signkey ca.key -no_certs
    static final byte [] SIGNED = bytes("3081f730819aa116a41430123110300e06035504030c0754657374204341305b30"
        + "593057300d0609608648016503040201050004208048479c84625e7fde383cf9d59c450e415dae47be9d15c3f75b"
        + "b6dc57aeb56204203c90655c352645ee4ef605aac868ab26455b3575710e123d55637c2ed6fee2a802021001a223"
        + "3021301f06092b06010505073001020412041006452bc04da25071331ad1d83a33f2baa0583056300a06082a8648"
        + "ce3d0403020348003045022100fda2e5d8934f91c9c4f94f47e1117232aa42fc600c17e7840158746c88b7ed4902"
        + "201a3e904be5433e28fd7fa637b06b2782eb6f3766ae76206ee7ecbce0b52001ae");

    /**
     * Tag 0x82 is the one OCSPRequestExample builds. GeneralName.toString takes 0x82 & 0x1f = 2
     * and prints "DNSName: ".
     */
    static final GeneralName DNS_NAME = new GeneralName(new DerValue((byte)0x82, "ocsp.example.com".getBytes()));

    // Each hex string here starts with a byte from 01 to 7F, so BigInteger keeps its bytes as they are.
    static byte [] bytes(String hex) {
      // A string starting with 00 would lose that byte, and one starting with 80 to FF would gain
      // a leading 00.
      return new BigInteger(hex, 16).toByteArray();
    }

    @Test
    void parsesRequest() throws IOException {
      OCSPRequest req = new OCSPRequest(REQ);
      assertEquals(2, req.getRequests().length);
      // CertID prints serials in upper-case hex, so these are hex digits.
      assertTrue(req.getCertIDs()[0].toString().endsWith("serialNumber: 1001\n"));
      assertTrue(req.getCertIDs()[1].toString().endsWith("serialNumber: ABC1234567890FF\n"));
      assertNull(req.getRequester());
      assertEquals(1, req.getExtensions().length);
      assertArrayEquals(bytes("0410a75fae206a845076898d0cb3cc847034"), req.getNonce());
      // Both constructors must give the same parse.
      assertEquals(req.toString(), new OCSPRequest(new DerValue(REQ)).toString());
    }

    @Test
    void parsesSignedRequest() throws IOException {
      OCSPRequest req = new OCSPRequest(SIGNED);
      assertEquals("DirectoryName: CN=Test CA\n", req.getRequester().toString());
      assertEquals(1, req.getCertIDs().length);
      assertArrayEquals(bytes("041006452bc04da25071331ad1d83a33f2ba"), req.getNonce());
    }

    @Test
    void rejectsBadRequests() {
      // These tests pin the exact messages OCSPRequest throws, so rewording them breaks the tests.
      assertEquals("encoded data of OCSPRequest is empty", assertThrows(IOException.class,
          () -> new OCSPRequest(bytes("3000"))).getMessage());
      assertEquals("Unsupport OCSPRequest version", assertThrows(IOException.class,
          () -> new OCSPRequest(bytes("30073005a003020101"))).getMessage());
      assertEquals("invalid tag", assertThrows(IOException.class,
          () -> new OCSPRequest(bytes("30043002a300"))).getMessage());
      // a tbsRequest that is no SEQUENCE, and data cut short
      assertThrows(IOException.class, () -> new OCSPRequest(bytes("30020400")));
      // Cut to 100 bytes, the declared lengths run past the data, and the DER reader throws
      // IOException.
      assertThrows(IOException.class, () -> new OCSPRequest(Arrays.copyOf(REQ, 100)));
    }

    @Test
    void encodesRequestThatReadsBack() throws IOException {
      OCSPRequest req = new OCSPRequest(REQ);
      OCSPRequest back = new OCSPRequest(
          new OCSPRequest(req.getRequests(), DNS_NAME, req.getExtensions(), null).encode());
      // Adding a requester only puts its block in front of the old text, so the Requests and
      // extensions survive the round trip unchanged.
      assertEquals("RequesterName\nDNSName: ocsp.example.com\n" + req, back.toString());
      assertArrayEquals(req.getNonce(), back.getNonce());
    }

    @Test
    void encodesNoEmptyExtensions() throws IOException {
      OCSPRequest req = new OCSPRequest(REQ);
      OCSPRequest plain = new OCSPRequest(req.getRequests());
      plain.setRequester(DNS_NAME);
      OCSPRequest back = new OCSPRequest(plain.encode());
      assertEquals(DNS_NAME.toString(), back.getRequester().toString());
      assertNull(back.getExtensions());
      // Neither an empty array nor a single null element may yield an extensions field when read
      // back.
      for (Extension [] exts : new Extension [][] {{}, {null}}) {
        back = new OCSPRequest(new OCSPRequest(req.getRequests(), exts).encode());
        assertNull(back.getExtensions());
        assertEquals(req.toString(), back.toString());
      }
    }

    @Test
    void describesRequest() throws IOException {
      String text = new OCSPRequest(SIGNED).toString();
      // toHexString starts each row with a newline, which is why the hash bytes begin on the line
      // after the label.
      assertTrue(text.startsWith("RequesterName\nDirectoryName: CN=Test CA\nCertID's\nCertID\n"
          + "  hashAlgorithm: 2.16.840.1.101.3.4.2.1\n  issuerNameHash:\n80 48 47 9C"), text);
      assertTrue(text.endsWith("  serialNumber: 1001\n"), text);
    }

    @Test
    void hexStringHas16BytesALine() {
      byte [] block = new byte[20];
      block[0] = -1;
      // Twenty bytes give one row of 16 and one of 4, each byte followed by a space.
      assertEquals("\nFF " + "00 ".repeat(15) + "\n" + "00 ".repeat(4), OCSPRequest.toHexString(block));
    }

    @Test
    void debugOnlyForListedOption() {
      try {
        // This assumes the property is unset when the test starts. The finally block unsets it
        // again so other tests see no debug option.
        assertNull(Debug.getInstance("certpath"));
        System.setProperty("java.security.debug", "ocsp,certpath");
        assertNotNull(Debug.getInstance("certpath"));
        System.setProperty("java.security.debug", "ocsp");
        // Options must match exactly after splitting on commas and whitespace.
        assertNull(Debug.getInstance("certpath"));
      } finally {
        System.clearProperty("java.security.debug");
      }
    }

    @Test
    void derCodecRules() throws IOException {
      byte [] encoding = new DerValue((byte)0x04, new byte[300]).toByteArray();
      // Length 300 has nine bits, so n = (39 - 23) / 8 = 2 and the length is written as 0x82 0x01
      // 0x2C.
      assertArrayEquals(bytes("0482012c"), Arrays.copyOf(encoding, 4));
      assertEquals(300, new DerValue(encoding).getDataBytes().length);
      // The length byte 0x80 gives n = 0, which the reader rejects.
      assertThrows(IOException.class, () -> new DerValue(bytes("3080")));  // indefinite length
      // an Extension with its critical flag set
      Extension ext = new Extension(new DerValue(bytes("300c06032a03040101ff04020102")));
      // getOID splits the first number v into v / 40, capped at 2, and the remainder, so 42 gives
      // "1.2".
      assertEquals("1.2.3.4", ext.getExtensionId());
      // The BOOLEAN field is skipped, so the value is read from the field after it.
      assertArrayEquals(new byte [] {1, 2}, ext.getExtensionValue());
    }
}
