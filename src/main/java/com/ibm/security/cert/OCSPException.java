package com.ibm.security.cert;

/**
 * An error in an OCSP request or response.
 */
public class OCSPException extends Exception {

    /**
     * @param  msg The detail message
     */
    public OCSPException(String msg) {
      // Only a message is carried, with no cause attached.
      super(msg);
    }
}
