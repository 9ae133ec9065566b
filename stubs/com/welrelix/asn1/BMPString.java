// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

/**
 * BMPString (tag 30).
 */
public class BMPString extends Asn1String {

  public BMPString(String text) {
    super((byte) 30, text);
  }

  BMPString(Tlv t) {
    super(t);
  }
}
