// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

/**
 * Primitive context-specific element [n]; ContextDefine(content) is [0].
 */
public class ContextDefine extends Primitive {

  public ContextDefine(byte[] content) {
    super((byte) 0x80, content);
  }

  public ContextDefine(ContextDefine other) {
    super(other);
  }

  ContextDefine(Tlv t) {
    super(t);
  }

  public byte[] getContext() {
    return value;
  }
}
