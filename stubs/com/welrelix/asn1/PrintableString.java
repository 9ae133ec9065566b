// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

/**
 * PrintableString (tag 19).
 */
public class PrintableString extends Asn1String {

  public PrintableString(String text) {
    super((byte) 19, text);
  }

  PrintableString(Tlv t) {
    super(t);
  }
}
