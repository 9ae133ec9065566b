// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

/**
 * UTF8String (tag 12).
 */
public class UTF8String extends Asn1String {

  public UTF8String(String text) {
    super((byte) 12, text);
  }

  public UTF8String(byte[] data, int offset) throws Asn1Exception {
    this(Tlv.read(data, offset).expect(12));
  }

  UTF8String(Tlv t) {
    super(t);
  }
}
