// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.util.Arrays;
import java.util.HexFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Members shared by every element: tag class tests, value equality and the DOM helpers.
 */
public abstract class AbstractQuantum implements Quantum {

  public Quantum asType() {
    return this;
  }

  public boolean isContextSpecific() {
    return (getType() & 0xE0) == 0xA0;
  }

  public boolean isContextDefine() {
    return (getType() & 0xE0) == 0x80;
  }

  /**
   * Equal when the other element has the same type and the same encoding.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Quantum) || ((Quantum) o).getType() != getType())
      return false;
    try {
      return Arrays.equals(serialize(), ((Quantum) o).serialize());
    } catch (Asn1Exception x) {
      return false;
    }
  }

  @Override
  public int hashCode() {
    try {
      return Arrays.hashCode(serialize());
    } catch (Asn1Exception x) {
      return getType();
    }
  }

  protected static Element createChild(Element parent, String name, String text) {
    return child(parent, "", name, text, false);
  }

  /**
   * ns is "prefix=namespace"; without '=' the element is a plain one. A null text adds no text.
   */
  protected static Element createChildNS(Element parent, String ns, String name, String text) {
    return child(parent, ns, name, text, false);
  }

  protected static Element createCDataChildNS(Element parent, String ns, String name, String text) {
    return child(parent, ns, name, text, true);
  }

  private static Element child(Element parent, String ns, String name, String text, boolean cdata) {
    Document doc = parent.getOwnerDocument();
    int sp = ns.indexOf('=');
    Element e = sp > 0 ? doc.createElementNS(ns.substring(sp + 1), ns.substring(0, sp) + ":" + name) : doc.createElement(name);
    if (text != null)
      e.appendChild(cdata ? doc.createCDATASection(text) : doc.createTextNode(text));
    parent.appendChild(e);
    return e;
  }

  protected static String bytesToHex(byte[] bytes) {
    return bytesToHex(bytes, "");
  }

  protected static String bytesToHex(byte[] bytes, String separator) {
    return HexFormat.ofDelimiter(separator).withUpperCase().formatHex(bytes);
  }
}
