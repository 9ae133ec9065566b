// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.math.BigInteger;

/**
 * ENUMERATED (tag 10).
 */
public class Enumerated extends Primitive {

  public Enumerated(byte[] data, int offset) throws Asn1Exception {
    this(Tlv.read(data, offset).expect(10));
  }

  Enumerated(Tlv t) {
    super(t);
  }

  public BigInteger intValue() {
    return new BigInteger(value);
  }

  /** Decimal. */
  @Override
  public String toPrintableString() {
    return intValue().toString();
  }
}
