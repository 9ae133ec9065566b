// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.util.ArrayList;
import java.util.List;

/**
 * Constructed context-specific element [n]; ContextSpecific() is [0].
 */
public class ContextSpecific extends Constructed {

  private byte number;
  private List<Quantum> items = new ArrayList<Quantum>();

  public ContextSpecific() {
    this((byte) 0);
  }

  public ContextSpecific(byte tagNumber) {
    number = tagNumber;
  }

  /** Takes over the other's tag number and children (the same child objects). */
  public ContextSpecific(ContextSpecific other) {
    number = other.number;
    items.addAll(other.items);
  }

  public ContextSpecific(byte[] data, int offset) throws Asn1Exception {
    this(Tlv.read(data, offset));
  }

  ContextSpecific(Tlv t) throws Asn1Exception {
    if ((t.type & 0xE0) != 0xA0 || (t.type & 0x1F) == 0x1F)
      throw new Asn1Exception("Неверная структура ASN.1: %1.", "tag " + t.type + " instead of a context tag");
    number = (byte) (t.type & 0x1F);
    items.addAll(t.children());
  }

  public byte getType() {
    return (byte) (0xA0 | number);
  }

  public int getNumber() {
    return number;
  }

  public int size() {
    return items.size();
  }

  public Quantum get(int index) {
    return items.get(index);
  }

  public void set(int index, Quantum q) {
    items.set(index, q);
  }

  public void add(Quantum q) {
    items.add(q);
  }
}
