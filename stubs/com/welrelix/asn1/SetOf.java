// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.util.Collections;

/**
 * SET OF elements of one type. SetOf(n) reserves n empty slots for setOf.
 */
public class SetOf<T extends Quantum> extends Set {

  public SetOf() {
  }

  public SetOf(int size) {
    set.addAll(Collections.nCopies(size, null));
  }

  public SetOf(Set other) {
    super(other);
  }

  public void addOf(T item) {
    add(item);
  }

  public void setOf(int index, T item) {
    set(index, item);
  }
}
