// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An element whose content is a list of elements. An empty (null) slot is not encoded.
 */
public abstract class Constructed extends AbstractQuantum {

  public abstract int size();

  public abstract Quantum get(int index);

  public byte[] serialize() throws Asn1Exception {
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    for (Quantum q : items())
      content.writeBytes(q.serialize());
    return Tlv.encode(getType(), content.toByteArray());
  }

  public void serialize(Element parent) throws Asn1Exception {
    Element e = createChild(parent, getClass().getSimpleName(), null);
    for (Quantum q : items())
      q.serialize(e);
  }

  /** The children's printable forms, separated by ", ". */
  public String toPrintableString() {
    StringBuilder b = new StringBuilder();
    for (Quantum q : items())
      b.append(b.length() > 0 ? ", " : "").append(q.toPrintableString());
    return b.toString();
  }

  public Iterator<Quantum> iterator() {
    return items().iterator();
  }

  private List<Quantum> items() {
    List<Quantum> items = new ArrayList<Quantum>();
    for (int i = 0; i < size(); i++)
      if (get(i) != null)
        items.add(get(i));
    return items;
  }
}
