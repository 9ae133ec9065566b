// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

/**
 * BOOLEAN (tag 1); DER writes TRUE as FF.
 */
public class Boolean extends Primitive {

  public Boolean(boolean value) {
    super((byte) 1, new byte[] { value ? (byte) 0xFF : 0 });
  }

  Boolean(Tlv t) {
    super(t);
  }

  public boolean isTrue() {
    return value.length > 0 && value[0] != 0;
  }

  @Override
  public String toPrintableString() {
    return String.valueOf(isTrue());
  }
}
