// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

/**
 * NULL (tag 5).
 */
public class Null extends Primitive {

  public Null() {
    super((byte) 5, new byte[0]);
  }

  Null(Tlv t) {
    super(t);
  }
}
