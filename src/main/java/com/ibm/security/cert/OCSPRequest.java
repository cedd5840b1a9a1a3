package com.ibm.security.cert;

import com.ibm.misc.Debug;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.Extension;
import com.ibm.security.x509.GeneralName;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * OCSPRequest defines the syntax for an OCSP request as defined below in ASN.1 from RFC 2560
 * 4.1 Request Syntax: 
 *  OCSPRequest 	::= SEQUENCE { 
 *   tbsRequest 	TBSRequest,
 *   optionalSignature [0] EXPLICIT Signature OPTIONAL } 
 *  TBSRequest ::= SEQUENCE { 
 *   version [0] EXPLICIT Version DEFAULT v1, 
 *   		                requestorName [1] EXPLICIT GeneralName OPTIONAL, 
 *   		                requestList SEQUENCE OF Request, 
 *   		                requestExtensions [2] EXPLICIT Extensions OPTIONAL } 
 * Signature ::= SEQUENCE { 
 *   signatureAlgorithm AlgorithmIdentifier, 
 *   signature BIT STRING, 
 *   certs [0] EXPLICIT SEQUENCE OF Certificates OPTIONAL} 
 * Version ::= INTEGER {v1(0)} 
 * Request ::= SEQUENCE {  
 *   reqCert CertID, 
 *   singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL } 
 *  CertID ::= SEQUENCE { 
 *   hashAlgorithm AlgorithmIdentifier, 
 *                 issuerNameHash OCTET STRING, -- Hash of Issuer's DN 
 *   				   issuerKeyHash OCTEST STRING, -- Hash of Issuers public 
 *   				key 
 *    				   serialNumber CertificateSerialNumber } 
 *
 */
public class OCSPRequest {

    private GeneralName reqName = null;
    private Extension [] exts = null;
    private SingleRequest [] requests = null;
    private CertID [] certIDs = null;

    private int version = 1;
	
    private String sigAlg = "SHA-1";

    private byte [] sig = null;

    private X509Certificate [] certs = null;

    private static Debug debug = Debug.getInstance("certpath");

    /** CONSTRUCTOR1
     * The constructor for an OCSP request
     * 
     * @param  requests The requests, each holding the CertID of a certificate
     */
    public OCSPRequest(SingleRequest[] requests) {

       if (debug != null)
         System.out.println("OCSPRequest.java:" +
                            "  CONSTRUCTOR1:  OCSPRequest to be created " +
                            "minus any nonce extensions");
      
      if (requests == null) {
		  OCSPException e = new OCSPException("request is null");
		  e.printStackTrace();
	  }

      this.requests = requests;
      certIDs = new CertID [requests.length];      
      for (int i = 0; i < requests.length; i++) {
        certIDs[i] = requests[i].getCertID();
      }
    }

   /** CONSTRUCTOR2
    * The constructor for an OCSP request
    * 
    * @param  requests An array of type SingleRequest
    * @param  exts An array of extensions, which may contain a nonce
    * extension.
    */
     public OCSPRequest(SingleRequest[] requests, Extension[] exts) {

       if (debug != null) {
         if (exts == null)
           System.out.println("OCSPRequest.java:" +
                              "  CONSTRUCTOR2:  OCSPRequest to be created " +
                              "minus any nonce extensions");
         else
           System.out.println("OCSPRequest.java:" +
                              "  CONSTRUCTOR2:  OCSPRequest to be created " +
                              "with nonce extension");
       }

       if (requests == null) 			
		   new OCSPException("requests is null");
	
       this.requests = requests;   
      
       certIDs = new CertID [requests.length];
       for (int i = 0; i < requests.length; i++) {
         certIDs[i] = requests[i].getCertID(); 
       }
	
       this.exts = exts;
     }

	/** CONSTRUCTOR3
     * The constructor for an OCSP request
     * 
     * @param  requests The requests, each holding the CertID of a certificate
	 * @param  requestorName The requestor's GeneralName.
	 * @param  exts An array of extensions, which may contain a nonce extension.
	 * @param  signature The signature bytes.
     */
    public OCSPRequest(SingleRequest[] requests, GeneralName requestorName, Extension [] exts, byte [] signature) {
 
      if (debug != null) {
        if (exts == null)
          System.out.println("OCSPRequest.java:" +
                             "  CONSTRUCTOR3:  OCSPRequest created " +
                             "minus any nonce extensions");
        else
          System.out.println("OCSPRequest.java:" +
                             "  CONSTRUCTOR3:  OCSPRequest created " +
                             "with nonce extension");
      }

      if (requests == null) 			
        new OCSPException("request is null");
	 
      reqName = requestorName;

	  this.exts = exts;

      this.requests = requests;
 
      // A null requests array gives an empty certIDs array, so the loop does not run.
      certIDs = new CertID[requests == null ? 0 : requests.length];
      for (int i = 0; i < certIDs.length; i++) {
        certIDs[i] = requests[i].getCertID();
      }

      sig = signature;
    }

    /** CONSTRUCTOR4
     * The constructor for an OCSP request
     * 
     * @param  encodedData byte array conatining an OCSP request 
     */
    public OCSPRequest(byte [] encodedData) throws IOException {
      
      DerInputStream dis = new DerInputStream(encodedData);
      // The outer OCSPRequest SEQUENCE is read and only its first element, tbsRequest, is parsed;
      // an optionalSignature after it is not read, so sig and certs stay null for parsed requests.
      DerValue [] ders = dis.getSequence(1);
      if(ders.length == 0) {
        throw new IOException("encoded data of OCSPRequest is empty");
      }
      // The tbsRequest is re-read from its own encoding so that its fields can be walked as a
      // SEQUENCE.
      dis = new DerInputStream(ders[0].toByteArray());
      ders = dis.getSequence(2);

      for (int i = 0; i < ders.length; i ++) {   
        // Only the low five tag bits are kept. The context tags of version, requestorName and
        // requestExtensions (0xA0, 0xA1, 0xA2) give 0, 1 and 2. The universal SEQUENCE tag of
        // requestList gives 0x30 & 0x1f = 16, so it reaches the default branch, which checks the
        // full tag.
        int tag = ders[i].getTag() & 0x1f;
        switch(tag) {
        case 0: // version 
          // Version v1 is encoded as INTEGER 0, so any other value is refused.
          int version  = ders[i].getData().getBigInteger().intValue();
          if (version != 0)
            throw new IOException("Unsupport OCSPRequest version");
          break;
        case 1: // GeneralName  
          reqName = new GeneralName(ders[i].getData().getDerValue());
          if (debug != null)
            System.out.println("get request name: " + reqName);
          break;
        case 2:  // extensions
          DerInputStream dis2 = ders[i].getData();
          DerValue [] ders2 = dis2.getSequence(1);
          // The array length matches the number of parsed Extension entries, so an empty
          // Extensions sequence gives an empty array, not null.
          exts = new Extension[ders2.length];

          if (debug != null) {
            if (exts == null)
              System.out.println("OCSPRequest.java:" +
                                 "  CONSTRUCTOR4:  OCSPRequest to be created " +
                                 "minus any nonce extensions");
            else
              System.out.println("OCSPRequest.java:" +
                                 "  CONSTRUCTOR4:  OCSPRequest to be created " +
                                 "with nonce extension");
          }
          for (int j = 0; j < ders2.length; j ++) {
            exts[j] = new Extension(ders2[j]);
          }
          break;
        default:
          // read Request s
          if (ders[i].getTag() == 0x30) {
            // Each element of requestList becomes one SingleRequest, in encoded order.
            DerValue[ ] ders3 = new DerInputStream(ders[i].toByteArray()).getSequence(1);
		    requests = new SingleRequest[ders3.length];
            // certIDs starts null in this constructor, so it is sized from the first requestList
            // seen.
            if (certIDs == null)
              certIDs = new CertID[ders3.length];
            for(int j = 0; j < ders3.length; j ++) {
              requests[j] = new SingleRequest(ders3[j]);
              certIDs[j] = requests[j].getCertID();
            }
          }
          else {
            throw new IOException("invalid tag");
          }
        }
      }
    }

	/** CONSTRUCTOR5
     * The constructor for an OCSP request
     * 
     * @param  der the input DerValue
     */

    public OCSPRequest(DerValue der) throws IOException {
      // The value is turned back into bytes and parsed by the byte-array constructor, so both
      // accept the same input.
      this(der.toByteArray());
      if (debug != null)
        System.out.println("OCSPRequest.java:" +
                           "  CONSTRUCTOR5:  OCSPRequest created " +
                           "BUT DONT KNOW WHETHER IT CONTAINS EXTENSIONS");
    }

    /** 
     * Encode this request
     * 
     * @return A byte array of DER-encoded OCSPRequest
     */  
    public byte[] encode( ) throws IOException {
      ArrayList alist = new ArrayList();
      DerOutputStream dos = new DerOutputStream();
      // Version v1 is written as INTEGER 0 inside [0] EXPLICIT, even though the ASN.1 gives v1 as
      // the DEFAULT.
      dos.putInteger(BigInteger.ZERO);
      DerValue der = new DerValue(DerValue.createTag (
    		    DerValue.TAG_CONTEXT, true, (byte)0x00), dos.toByteArray());
      alist.add(der);
      if(reqName != null) {
        dos = new DerOutputStream();
        reqName.encode(dos);
        DerValue der2 = new DerValue(DerValue.createTag (
              DerValue.TAG_CONTEXT, true, (byte)0x01), dos.toByteArray());
        alist.add(der2);
      }

      if (debug != null)
        System.out.println("request length: "+requests.length);

      DerOutputStream innerst = new DerOutputStream();
      for (int i = 0; i < requests.length; i++) {
	    try {
          // A request whose encode() throws only has its stack trace printed; it is left out, and
          // the other requests are still written.
          innerst.write(requests[i].encode());
        } catch (Exception ex) {
        	  ex.printStackTrace();
        }
      }

      dos = new DerOutputStream();
      // The tag 0x30 wraps the joined request encodings as the requestList SEQUENCE OF Request.
      der = new DerValue((byte)0x30, innerst.toByteArray());
      alist.add(der);

      if (exts != null) {
        DerValue [] ders3 = new DerValue[exts.length];
        for(int i = 0; i < ders3.length; i++) {
          dos = new DerOutputStream();
          if(exts[i] != null) {
        	// Print debug info if this is a nonce extension
            if(debug != null && exts[i].getExtensionId().equals(OCSPChecker.NONCE_EXTENSION_OID)) {
              byte[] nonce = exts[i].getExtensionValue();
              System.out.println("OCSPRequest.encode():  Encoding the NONCE Extension. ");
              System.out.println("                       The NONCE Extension value is: ");
              System.out.println(toHexString(nonce));
            }

            exts[i].encode(dos);
            ders3[i] = new DerValue (dos.toByteArray());
          } 
        }
        dos = new DerOutputStream();

        // If we have any Extensions to encode, do so
        if(ders3.length > 0) {
          // The [2] requestExtensions field is added only when at least one extension was encoded.
          // An empty or all-null array adds nothing.
          boolean allNull = true;
          for(int i =0; i < ders3.length; i++) {
            if (ders3[i] != null) {
              allNull = false;
              break;
            }
          }

          // If not all ders3 elements are null, encode
          if (!allNull) {
            dos.putSequence(ders3);
            DerValue der4 = new DerValue(DerValue.createTag(
                    DerValue.TAG_CONTEXT, true, (byte)0x02), dos.toByteArray());
            alist.add(der4);
          }
        }
      }

      // The list order is version, requestorName, requestList, then requestExtensions, which
      // matches the TBSRequest field order.
      DerValue [] temp = new DerValue[alist.size()];
      alist.toArray(temp);
     
      dos = new DerOutputStream();
      dos.putSequence(temp);
      DerValue value = new DerValue(dos.toByteArray());
      
      // nest
      dos = new DerOutputStream();
      // The tbsRequest is wrapped in the outer OCSPRequest SEQUENCE. No optionalSignature is
      // written, even when sig is set.
      dos.putSequence(new DerValue[] {value});
      return dos.toByteArray();
    }

    public String toString () { 
		String data = "";
		if(reqName != null) 
			data = data + "RequesterName\n" + reqName.toString();
		data = data + "CertID's\n";
		// Each CertID's own text is added in array order, with no separator between them.
		for(int c = 0; c < certIDs.length; c++) {
			data = data + certIDs[c].toString();
		}
		return data;
	}

    /** 
     * get the CertIDs of the certificates that are in the request
     *
     * @return    CertIDs are returned
     */
    public CertID [] getCertIDs() {
      // The internal array is returned itself, so changes made by the caller affect this request.
      return certIDs;
    }

	/** 
     * Set the request name 
     *
     * @param  requesterName Set value to GeneralName
     */
    public void setRequester(GeneralName requesterName) {
      reqName = requesterName;
    }

	/** 
     * Get the request name 
     *
     * @return GeneralName value of field
     */
    public GeneralName getRequester() {
      return reqName;
    }

    /*
     * @return The array of SingleRequest's in this OCSPRequest.
     */
    public SingleRequest [] getRequests() {
      return requests;
    }

    /*
	 * @return an array of Extensions, or null if this is an OCSPRequest 
	 * with no extensions.
     */
    public Extension[] getExtensions() {
      return exts;
    }
    
    /*
     * @return  An OCSP Nonce value as a byte array, or null if 
     * no nonce value exists.
     */
    byte[] getNonce() {
      /* Search for, and return a "nonce" extension value */
      if(exts != null) {
        // The first extension whose OID matches the nonce OID wins, and any later duplicates are
        // ignored.
        Iterator of = Arrays.asList(exts).iterator();
        while (of.hasNext()) {
          Extension ext = (Extension) of.next();
          if (ext.getExtensionId().equals(OCSPChecker.NONCE_EXTENSION_OID)) {
           return ext.getExtensionValue();
          }
        }
      }

      /* Didn't find a "nonce" value, so return null. */
      return null;
    }
  
    /**
       * Convert bytes to a hex string, 16 bytes per line (for debugging)
       */
    public static String toHexString(byte[] block) {
      
      // Allocate the stringBuffer to hold the hex text
      StringBuffer buf = new StringBuffer();
      
      // Convert "byte" to hex digits
      char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
          '9', 'A', 'B', 'C', 'D', 'E', 'F' };
      int len = block.length;
      int high = 0;
      int low = 0;
      for (int i = 0; i < len; i++) {
        
        // A newline comes before byte 0 and before every sixteenth byte after it, so the text
        // starts with a newline. For example, 20 bytes give one line of 16 and one line of 4.
        if (i % 16 == 0) buf.append('\n');
        
        // The masks keep the sign bit out of the nibbles, so byte -1 gives high 15 and low 15,
        // which prints as "FF ".
        high = ((block[i] & 0xf0) >> 4);
        low = (block[i] & 0x0f);
        buf.append(hexChars[high]);
        buf.append(hexChars[low]);
        // A space follows every byte, including the last one.
        buf.append(' ');
      }
      // Return as a string
      return buf.toString();
    }
}
