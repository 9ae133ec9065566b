// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

/**
 * NumericString (tag 18).
 */
public class NumericString extends Asn1String {

  public NumericString(String text) {
    super((byte) 18, text);
  }

  NumericString(Tlv t) {
    super(t);
  }
}
