package com.ibm.misc;

import java.util.Arrays;

/**
 * Debug switch: an option is on when the java.security.debug system property lists it.
 */
public class Debug {

    private Debug() {
    }

    /**
     * @param  option The debug option, such as "certpath"
     * @return A Debug when java.security.debug lists the option, else null
     */
    public static Debug getInstance(String option) {
      String args = System.getProperty("java.security.debug");
      // The option must match a whole entry, since the list is split on commas and whitespace:
      // "ocsp,certpath" enables "certpath", but "cert" matches nothing.
      if (args == null || !Arrays.asList(args.split("[\\s,]+")).contains(option))
        return null;
      return new Debug();
    }
}
