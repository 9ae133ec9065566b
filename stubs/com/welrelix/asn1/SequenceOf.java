// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

/**
 * SEQUENCE OF elements of one type.
 */
public class SequenceOf<T extends Quantum> extends Sequence {

  public SequenceOf() {
  }

  public SequenceOf(Sequence other) {
    super(other);
  }

  public void addOf(T item) {
    add(item);
  }
}
