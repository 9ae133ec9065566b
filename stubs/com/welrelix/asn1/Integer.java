// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.math.BigInteger;

/**
 * INTEGER (tag 2); the value is the two's complement content octets.
 */
public class Integer extends Primitive {

  public Integer(int value) {
    super((byte) 2, BigInteger.valueOf(value).toByteArray());
  }

  public Integer(Integer other) {
    super(other);
  }

  public Integer(byte[] data, int offset) throws Asn1Exception {
    this(Tlv.read(data, offset).expect(2));
  }

  Integer(Tlv t) {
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
