// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SET (tag 49). Members keep their order; add fills the first empty slot or appends.
 */
public class Set extends Constructed {

  protected List<Quantum> set = new ArrayList<Quantum>();

  public Set() {
  }

  /** Takes over the other's members: the same objects in a list of its own. */
  public Set(Set other) {
    set.addAll(other.set);
  }

  public Set(byte type, InputStream is) throws Asn1Exception, IOException {
    this(Tlv.read(is, type));
  }

  Set(Tlv t) throws Asn1Exception {
    set.addAll(t.children());
  }

  public byte getType() {
    return 49;
  }

  public int size() {
    return set.size();
  }

  public Quantum get(int index) {
    return set.get(index);
  }

  public void set(int index, Quantum q) {
    set.set(index, q);
  }

  public void add(Quantum q) {
    int i = set.indexOf(null);
    if (i < 0)
      set.add(q);
    else
      set.set(i, q);
  }
}
