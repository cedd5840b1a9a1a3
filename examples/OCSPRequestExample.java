/*
 * Reads the DER request named by args[0], prints it with each extension's id and value in hex,
 * then re-encodes its Requests and extensions with a new requestor name.
 */
import com.ibm.security.cert.OCSPRequest;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.Extension;
import com.ibm.security.x509.GeneralName;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Prints the OCSP request in args[0], then writes it again to args[1] with the dNSName args[2]
 * as requestor name.
 */
public class OCSPRequestExample {

    public static void main(String [] args) throws Exception {
      OCSPRequest req = new OCSPRequest(Files.readAllBytes(Paths.get(args[0])));
      System.out.print(req);
      // getExtensions returns null when the request has none, so the loop is guarded.
      if (req.getExtensions() != null)
        for (Extension ext : req.getExtensions())
          System.out.println("Extension " + ext.getExtensionId() + ":"
              + OCSPRequest.toHexString(ext.getExtensionValue()));

      // createTag gives 0x80 | 0 | 2 = 0x82, a primitive [2] tag, holding the raw bytes of args[2]
      // in the platform default charset.
      GeneralName name = new GeneralName(new DerValue(DerValue.createTag(
          DerValue.TAG_CONTEXT, false, (byte)2), args[2].getBytes()));
      OCSPRequest out = new OCSPRequest(req.getRequests(), name, req.getExtensions(), null);
      Files.write(Paths.get(args[1]), out.encode());
    }
}
