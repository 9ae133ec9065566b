// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import org.w3c.dom.Element;

/**
 * An element whose content is its value octets.
 */
public abstract class Primitive extends AbstractQuantum {

  private final byte type;
  protected byte[] value;

  protected Primitive(byte type, byte[] value) {
    this.type = type;
    this.value = value;
  }

  protected Primitive(Primitive other) {
    this(other.type, other.value);
  }

  Primitive(Tlv t) {
    this(t.type, t.content());
  }

  public byte getType() {
    return type;
  }

  /** The content octets written after the tag and length. */
  protected byte[] content() {
    return value;
  }

  public byte[] serialize() {
    return Tlv.encode(type, content());
  }

  public void serialize(Element parent) throws Asn1Exception {
    createChild(parent, getClass().getSimpleName(), toPrintableString());
  }

  /** Hex digits of the value, without separators. */
  public String toPrintableString() {
    return bytesToHex(value);
  }
}
