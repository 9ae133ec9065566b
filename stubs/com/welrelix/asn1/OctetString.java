// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

/**
 * OCTET STRING (tag 4).
 */
public class OctetString extends Primitive {

  public OctetString(byte[] content) {
    super((byte) 4, content);
  }

  public OctetString(OctetString other) {
    super(other);
  }

  public OctetString(byte[] data, int offset) throws Asn1Exception {
    this(Tlv.read(data, offset).expect(4));
  }

  OctetString(Tlv t) {
    super(t);
  }

  public byte[] getOctetString() {
    return value;
  }
}
