// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

/**
 * IA5String (tag 22).
 */
public class IA5String extends Asn1String {

  public IA5String(String text) {
    super((byte) 22, text);
  }

  IA5String(Tlv t) {
    super(t);
  }
}
