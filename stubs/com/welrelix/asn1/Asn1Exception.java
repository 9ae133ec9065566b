// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

/**
 * ASN.1 errors. The message shows the first parameter in place of %1 and the second in place of %2.
 */
public class Asn1Exception extends Exception {

  private static final long serialVersionUID = 1L;

  public Asn1Exception(String message) {
    super(message);
  }

  public Asn1Exception(String message, Throwable x) {
    super(message, x);
  }

  public Asn1Exception(String message, String param) {
    super(message.replace("%1", String.valueOf(param)));
  }

  public Asn1Exception(String message, String param1, String param2) {
    super(message.replace("%1", String.valueOf(param1)).replace("%2", String.valueOf(param2)));
  }
}
