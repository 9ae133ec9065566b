/*
 * Exception for malformed structures in the extended ASN.1 types; each constructor form (message,
 * cause, or message with one or two parameters) passes straight through to Asn1Exception.
 */
package com.welrelix.cipher.asn1ext;

import com.welrelix.asn1.Asn1Exception;

public class Asn1ExtException extends Asn1Exception {

  private static final long serialVersionUID = 1L;

  public Asn1ExtException(String message) {
    super(message);
  }

  public Asn1ExtException(String message, Throwable x) {
    super(message, x);
  }

  public Asn1ExtException(String message, String param) {
    super(message, param);
  }

  public Asn1ExtException(String message, String param1, String param2) {
    super(message, param1, param2);
  }
}
