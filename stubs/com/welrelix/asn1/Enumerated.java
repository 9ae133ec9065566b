// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

/**
 * ENUMERATED (tag 10), read as an integer.
 */
public class Enumerated extends Integer {

  public Enumerated(byte[] data, int offset) throws Asn1Exception {
    this(Tlv.read(data, offset).expect(10));
  }

  Enumerated(Tlv t) {
    super(t);
  }
}
