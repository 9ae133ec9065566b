// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.util.Arrays;

/**
 * BIT STRING (tag 3). value holds the bits; the unused-bits count is written before them.
 */
public class BitString extends Primitive {

  private byte unusedBits = 0;

  public BitString() {
    super((byte) 3, new byte[0]);
  }

  public BitString(BitString other) {
    super(other);
    unusedBits = other.unusedBits;
  }

  public BitString(byte[] bits, byte unusedBits) {
    super((byte) 3, bits);
    this.unusedBits = unusedBits;
  }

  public BitString(byte[] data, int offset) throws Asn1Exception {
    this(Tlv.read(data, offset).expect(3));
  }

  BitString(Tlv t) throws Asn1Exception {
    super(t);
    if (value.length == 0)
      throw new Asn1Exception("Неверная структура ASN.1: %1.", "empty BIT STRING");
    unusedBits = value[0];
    value = Arrays.copyOfRange(value, 1, value.length);
  }

  public byte[] getBitString() {
    return value;
  }

  public byte getUnusedbits() {
    return unusedBits;
  }

  @Override
  protected byte[] content() {
    byte[] content = new byte[value.length + 1];
    content[0] = unusedBits;
    System.arraycopy(value, 0, content, 1, value.length);
    return content;
  }
}
