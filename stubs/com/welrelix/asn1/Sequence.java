// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * SEQUENCE (tag 48). Sequence(n) reserves n empty slots: set(i, q) fills one, add fills the first
 * that is still empty or appends, and encoding skips the empty ones.
 */
public class Sequence extends Constructed {

  protected Quantum[] sequence;

  public Sequence() {
    this(0);
  }

  public Sequence(int size) {
    sequence = new Quantum[size];
  }

  /** Takes over the other's children: the same child objects in a slot array of its own. */
  public Sequence(Sequence other) {
    set(other);
  }

  public Sequence(byte[] data, int offset) throws Asn1Exception {
    this(Tlv.read(data, offset).expect(48));
  }

  public Sequence(byte type, InputStream is) throws Asn1Exception, IOException {
    this(Tlv.read(is, type));
  }

  Sequence(Tlv t) throws Asn1Exception {
    sequence = t.children().toArray(new Quantum[0]);
  }

  public byte getType() {
    return 48;
  }

  public int size() {
    return sequence.length;
  }

  public Quantum get(int index) {
    return sequence[index];
  }

  public void set(int index, Quantum q) {
    sequence[index] = q;
  }

  public void add(Quantum q) {
    int i = Arrays.asList(sequence).indexOf(null);
    if (i < 0) {
      i = sequence.length;
      sequence = Arrays.copyOf(sequence, i + 1);
    }
    sequence[i] = q;
  }

  /** Copies the other's children into this one. */
  public void set(Sequence other) {
    sequence = other.sequence.clone();
  }
}
