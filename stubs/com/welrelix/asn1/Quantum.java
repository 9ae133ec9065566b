// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import org.w3c.dom.Element;

/**
 * Any ASN.1 element.
 */
public interface Quantum {

  /** The identifier octet, e.g. 48 for SEQUENCE or -96 for constructed [0]. */
  byte getType();

  Quantum asType();

  boolean isContextSpecific();

  boolean isContextDefine();

  /** DER encoding of the whole element. */
  byte[] serialize() throws Asn1Exception;

  /** Adds an element named after the class to parent. */
  void serialize(Element parent) throws Asn1Exception;

  String toPrintableString();
}
